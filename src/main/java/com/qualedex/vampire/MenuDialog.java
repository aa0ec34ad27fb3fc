/*
 * Shows an in-game menu dialog listing four actions: solve, help, restart and undo. A tap is
 * handled by onItemClick, which maps the list position to an action on the Game and then dismisses
 * the dialog. The entries' order in settings must match the positions tested there. cancel is
 * overridden so that cancelling also goes through dismiss.
 */
package com.qualedex.vampire;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualedex.gameWithAds.AppWithAds;

public class MenuDialog extends Dialog implements android.widget.AdapterView.OnItemClickListener
{
	private Game callBack;
	public ListView listView;
	ArrayAdapter<String> arrayAdapter;
	private String[] settings;
	
	public MenuDialog(Context context, AppWithAds app)
	{
		super(context);
		// The app is cast to Game, so this dialog only works when the app passed in is a Game.
		callBack=(Game)(app);

		setTitle(app.getRString(R.string.inGameMenu));
		settings = new String[] { 	app.getRString(R.string.solve),
									app.getRString(R.string.help),
									app.getRString(R.string.restart),
									app.getRString(R.string.undo)};
		listView = new ListView(context);
        arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, settings);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Solve is refused in a story game until the story has been solved; then only a toast is
		// shown and playMusic slot 6 is set.
		if(position == 0) {
			if(GameConstants.gameStatus == GameConstants.IN_STORY_GAME && !callBack.story.wasSolved()) { //story mode
				callBack.showToast(callBack.getRString(R.string.notInStoryMode));
				callBack.getSc().playMusic[6]=true;
			} else {
				// Solving shows the solution, clears the highscore name and position state, and
				// moves on to the after-game stage.
				callBack.playfield.showSolution();
				callBack.solvePushed = true;
				callBack.nameEntered = false;
				callBack.lastHighscorePosition = -1;
				callBack.toAfterGame();
			}
			dismiss();
		} else if(position == 1) {
			callBack.showHelpDialog();
			dismiss();
		} else if(position == 2) {
			callBack.playfield.resetPlayfield();
			dismiss();
		} else if(position == 3) {
			// undo reports whether anything was undone, and the toast tells the player which case
			// happened.
			boolean undoDone = callBack.playfield.undo();
			if(undoDone) {
				callBack.showToast(callBack.getRString(R.string.undoDone));
			} else {
				callBack.showToast(callBack.getRString(R.string.noUndo));
			}
			dismiss();
		} 
	}
	
	@Override
	public void cancel()
	{
	    dismiss();
	}
}
