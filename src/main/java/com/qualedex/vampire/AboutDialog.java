/*
 * Builds the settings menu as a list dialog whose entries depend on Play Services, browser
 * availability, the locked build flag, the age answer and the ad consent status, then maps each
 * clicked position back to an action on Game. The first four entries are always about, tutorial,
 * more games and reset highscore. Age verification sits at position 4 and AdChoices at 5 when
 * present. With Play Services, achievements and leaderboards are the last two entries. The
 * constructor and onItemClick must keep the same layout, tied together through menuEntries.
 */
package com.qualedex.vampire;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.ump.ConsentInformation;
import com.qualedex.game.BaseGameConstants;
import com.qualedex.gameWithAds.AppWithAds;

public class AboutDialog extends Dialog implements AdapterView.OnItemClickListener {
    private String[] settings;
    ArrayAdapter<String> arrayAdapter;
    public ListView listView;
    private Game callBack;
    /**
     * Equals the length of settings and lets onItemClick find the last two entries.
     */
    private int menuEntries = 0;

    private boolean showAgeVerification,showAdChoices;

    public AboutDialog(final Context activity, AppWithAds theApp) {
        super(activity);

        // The app passed in must be a Game, or this cast throws.
        callBack = (Game) theApp;
        setTitle(theApp.getRString(R.string.about));

        showAgeVerification = true;
        showAdChoices = true;
        // Age verification and AdChoices are offered only with a browser in a locked build.
        if (theApp.getBrowserAvailable() && BaseGameConstants.isLocked()) {
            showAgeVerification = true;
        } else {
            // no browser or not locked version: neither age verification nor AdChoices are offered
            showAgeVerification = false;
            showAdChoices = false;
        }

        if (showAgeVerification) {
            // A still-valid confirmation with a non-adult answer means the user said they are a
            // kid; an expired confirmation falls through to the consent check.
            if (theApp.ageVerification.confirmationIsValid() && !theApp.ageVerification.userIsAdult()) {
                // The user confirmed to be a kid, so AdChoices is not offered.
                showAdChoices = false;
            } else {
                // continue with the check for AdChoices
                if (theApp.consentInformation != null) {
                    // AdChoices only for consent status 3 or 2
                    if (theApp.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED
                            || theApp.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        // Any other consent status hides AdChoices.
                        showAdChoices = true;
                    } else {
                        showAdChoices = false;
                    }
                } else {
                    // consentInformation is not initialized
                    showAdChoices = false;
                }
            }
        }

        // Six possible layouts: 4, 5 or 6 entries, plus two more with Play Services. For example,
        // with Play Services, age verification and no AdChoices there are 7 entries: age
        // verification at 4, achievements at 5 and leaderboards at 6.
        if (callBack.playServicesAvailable) {
            if (!showAgeVerification) {
                settings = new String[]{
                        theApp.getRString(R.string.about),
                        theApp.getRString(R.string.tutorial),
                        theApp.getRString(R.string.moreGames),
                        theApp.getRString(R.string.resetHighscore),
                        theApp.getRString(R.string.showAchievements),
                        theApp.getRString(R.string.showLeaderboards)};
                menuEntries = 6;

            } else if (!showAdChoices) {
                settings = new String[]{
                        theApp.getRString(R.string.about),
                        theApp.getRString(R.string.tutorial),
                        theApp.getRString(R.string.moreGames),
                        theApp.getRString(R.string.resetHighscore),
                        theApp.getRString(R.string.menuAgeVerification),
                        theApp.getRString(R.string.showAchievements),
                        theApp.getRString(R.string.showLeaderboards)};
                menuEntries = 7;

            } else {
                settings = new String[]{
                        theApp.getRString(R.string.about),
                        theApp.getRString(R.string.tutorial),
                        theApp.getRString(R.string.moreGames),
                        theApp.getRString(R.string.resetHighscore),
                        theApp.getRString(R.string.menuAgeVerification),
                        theApp.getRString(R.string.menuAdChoices),
                        theApp.getRString(R.string.showAchievements),
                        theApp.getRString(R.string.showLeaderboards)};
                menuEntries = 8;
            }
        } else {
            if (!showAgeVerification) {
                settings = new String[]{
                        theApp.getRString(R.string.about),
                        theApp.getRString(R.string.tutorial),
                        theApp.getRString(R.string.moreGames),
                        theApp.getRString(R.string.resetHighscore)};
                menuEntries = 4;

            } else if (!showAdChoices) {
                settings = new String[]{
                        theApp.getRString(R.string.about),
                        theApp.getRString(R.string.tutorial),
                        theApp.getRString(R.string.moreGames),
                        theApp.getRString(R.string.resetHighscore),
                        theApp.getRString(R.string.menuAgeVerification)};
                menuEntries = 5;

            } else {
                settings = new String[]{
                        theApp.getRString(R.string.about),
                        theApp.getRString(R.string.tutorial),
                        theApp.getRString(R.string.moreGames),
                        theApp.getRString(R.string.resetHighscore),
                        theApp.getRString(R.string.menuAgeVerification),
                        theApp.getRString(R.string.menuAdChoices)};
                menuEntries = 6;

            }
        }
        listView = new ListView(activity);
        arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, settings);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With Play Services, the last two positions are tested before 4 and 5. With 6 entries,
        // position 4 is achievements and 5 is leaderboards. With 8 entries, 4 is age verification,
        // 5 is AdChoices, 6 is achievements and 7 is leaderboards.
        if (callBack.playServicesAvailable) {
            if (position == 0)  {
                callBack.innerShowAbout();
                dismiss();
            } else if (position == 1) {
                callBack.toTutorial();
                dismiss();
            } else if (position == 2) {
                callBack.showMoreGames();
                dismiss();
            } else if (position == 3) {
                callBack.showClearHighscoreDialog();
                dismiss();
            } else {
                if (position == (menuEntries - 1)) {
                    callBack.showLeaderboardDialog();
                    dismiss();
                } else if (position == (menuEntries - 2)) {
                    callBack.showAchievements();
                    dismiss();
                } else {
                    if (position == 4) {
                        // Browser availability is checked again at click time; without a browser,
                        // only a toast is shown.
                        if (callBack.getBrowserAvailable()) {
                            callBack.ageVerification.checkAge();
                        } else {
                            callBack.showToast(callBack.getRString(R.string.optionNotAvailable));
                        }
                        dismiss();
                    } else if (position == 5) {
                        callBack.loadConsentForm(true);
                        dismiss();
                    }
                }
            }
        } else {
            // Without Play Services, positions map directly, and 4 and 5 exist only when age
            // verification and AdChoices were added.
            if (position == 0)  {
                callBack.innerShowAbout();
                dismiss();
            } else if (position == 1) {
                callBack.toTutorial();
                dismiss();
            } else if (position == 2) {
                callBack.showMoreGames();
                dismiss();
            } else if (position == 3) {
                callBack.showClearHighscoreDialog();
                dismiss();
            } else if (position == 4) {
                if (callBack.getBrowserAvailable()) {
                    callBack.ageVerification.checkAge();
                } else {
                    callBack.showToast(callBack.getRString(R.string.optionNotAvailable));
                }
                dismiss();
            } else if (position == 5) {
                callBack.loadConsentForm(true);
                dismiss();
            }
        }
    }

    @Override
    public void cancel() {
        dismiss();
    }
}
