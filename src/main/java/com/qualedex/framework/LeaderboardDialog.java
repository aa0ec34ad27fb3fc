/*
 * Shows a titled dialog listing one leaderboard entry per level, six in all, built from strings
 * the Game supplies. Tapping an entry asks the Game to show that level's leaderboard and closes
 * the dialog; cancelling just closes it.
 */
package com.qualedex.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualedex.vampire.Game;
import com.qualedex.vampire.R;

public class LeaderboardDialog extends Dialog implements AdapterView.OnItemClickListener
{
	private Game callBack;
	private String[] settings;
	public ListView listView;
	ArrayAdapter<String> arrayAdapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Use the position to figure out what action to take
		callBack.showLeaderboard(position+1);
		dismiss();
	}

	@Override
	public void cancel()
	{
		// Dismisses without the base cancel, so no cancel listener is called from here.
		dismiss();
	}

	public LeaderboardDialog(final Context context, Game callBack)
	{
		super(context, R.style.TitleDialog);

		this.callBack = callBack;

		setTitle(callBack.getRString(R.string.showLeaderboards));

		// Each label joins the leaderboard word, the level word and the level's name with spaces;
		// the array order fixes which level each position maps to in onItemClick.
		settings = new String[]{callBack.getRString(R.string.leaderboard) + " " + callBack.getRString(R.string.level) + " " + callBack.getRString(R.string.level1),
            callBack.getRString(R.string.leaderboard) + " " + callBack.getRString(R.string.level) + " " + callBack.getRString(R.string.level2),
            callBack.getRString(R.string.leaderboard) + " " + callBack.getRString(R.string.level) + " " + callBack.getRString(R.string.level3),
            callBack.getRString(R.string.leaderboard) + " " + callBack.getRString(R.string.level) + " " + callBack.getRString(R.string.level4),
            callBack.getRString(R.string.leaderboard) + " " + callBack.getRString(R.string.level) + " " + callBack.getRString(R.string.level5),
            callBack.getRString(R.string.leaderboard) + " " + callBack.getRString(R.string.level) + " " + callBack.getRString(R.string.level6)};

		listView = new ListView(context);

		arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, settings)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				TextView textView = (TextView) super.getView(position, convertView, parent);

				// Each row's text colour is picked from whether the Game reports a browser
				// available, choosing between two colour resources.
				if(LeaderboardDialog.this.callBack.getBrowserAvailable()) textView.setTextColor(context.getResources().getColor(R.color.about_dialog_textcolor));
				else textView.setTextColor(context.getResources().getColor(R.color.about_dialog_textcolor_tv));

				return textView;
			}
			};

		listView.setAdapter(arrayAdapter);

		listView.setOnItemClickListener(this);

		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
