/*
 * Runs a sudoku activity as a state machine: methods such as toIntro, toLevelSelect, toGenerate,
 * toGame and toAfterGame write GameConstants.gameStatus, and dialog buttons, d-pad keys and typed
 * keys are routed by that status and by GameConstants.selectedInterface. Progress is kept in three
 * forms that must stay in step: a Bundle for the lifecycle, SharedPreferences with
 * "Story"-prefixed keys for story mode, and a JSON copy plus high scores in a Play Games snapshot
 * stamped with lastCloudSave. Finished levels feed a private score file, achievements and
 * leaderboards. Play Billing decides the lock state, and purchase_check_complete holds back ads
 * and checkAge until billing has answered.
 */
package com.qualedex.vampire;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.qualedex.framework.Highscore;
import com.qualedex.framework.LeaderboardDialog;
import com.qualedex.gameWithAds.AppWithAds;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class handles the logic of the entire game. This class forms the bridge between
 * the Activity and the GameView, which handles graphical
 * output and touch input.
 */
public class Game extends AppWithAds implements PurchasesUpdatedListener,
        BillingClientStateListener, AcknowledgePurchaseResponseListener,
        TextView.OnEditorActionListener, PurchasesResponseListener {

    //These constants are to call the leaderboard and achievement UI
    private static final int RC_LEADERBOARD_UI = 9004;
    /**
     * Request codes handed to startActivityForResult when the leaderboard, achievement and
     * saved-games screens are opened; onActivityResult does not compare them and decides by the
     * extras of the returned intent instead.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_SAVED_GAMES = 9009;

    private Snapshot snapshot;
    /**
     * Payload shared by the cloud methods: cloudSave fills it right before saveSnapshot writes it,
     * and loadSnapshot parses the opened save into it before cloudRestore reads it back, so both
     * paths work on this one object.
     */
    private JSONObject json;
    /**
     * Separate parse target for getSnapshotTime, set to null at the start of every check so that
     * any failure to read leaves it null and becomes a lastCloudSaveAvailable of -1; keeping it
     * apart from json means a time check never replaces a payload in use.
     */
    JSONObject innerjson;
    /**
     * Name passed to every snapshot open; onActivityResult replaces it with the unique name of a
     * save picked in the saved-games screen and sets it back to this default when a new save is
     * requested there.
     */
    private String mCurrentSaveName = "VampireSudokuStatus";

    //flag to show interstitial ads
    private boolean shouldDisplayInterstitial;

    private LeaderboardDialog leaderboardDialog;
    private String playerID;

    //Game objects and state
    public Playfield playfield;
    public NumberPad numberPad;
    public Highscore highscore;
    public AboutDialog aboutDialog;
    public MenuDialog menuDialog;
    public Tutorial tutorial;
    public Story story;
    /**
     * Timer fields in milliseconds. A solve time is gameStopTime - gameStartTime, and
     * gameElapsedTime holds the time already played so that a resume can move gameStartTime back
     * by it: 90000 elapsed, resumed at time T, gives a start of T - 90000, and the clock continues
     * at 90 seconds.
     */
    public long gameStartTime;
    public long gameStopTime;
    public long gameElapsedTime;
    public boolean playServicesAvailable;
    /**
     * Set when the solve button reveals the solution; toAfterGame then takes the try-again path
     * without any score, and toGame clears it for every new or resumed game.
     */
    public boolean solvePushed;
    /**
     * Guards the training high score check: toAfterGame runs checkForHighscore only while this is
     * false, and each path of that check ends with it set to true (the name entry path once
     * setPlayerName runs), so a finished level is scored once.
     */
    public boolean nameEntered;
    /**
     * Position returned by Highscore.storeScore for the last stored name; reset to -1 whenever a
     * level is finished or revealed.
     */
    public int lastHighscorePosition;
    /**
     * Help switches. helpMode is on when at least one of the three detail flags is chosen in the
     * help dialog; helpModeUsed latches true once help ends up on and keeps the level off the high
     * score table, unless cheat mode is set, until toGame starts a new game with newGame true.
     */
    public boolean helpMode = false;
    public boolean helpModeUsed = false;
    public boolean helpModeShowConflict = false;
    public boolean helpModePencilIn = false;
    public boolean helpModeShowWrongMoves = false;
    /**
     * Set by the first d-pad or enter key press in actionKeyCode; saved in and restored from the
     * state Bundle.
     */
    public boolean dPadUsed = false;
    private String playerName;
    /**
     * Name field of the current name entry dialog, created anew by each showTextEntryDialog call;
     * onEditorAction and onClick read the typed name from it.
     */
    private EditText textEntryLine;
    /**
     * Becomes true once billing has answered (purchase query, purchase update or failed setup) or
     * the app was unlocked; okToShowAds and checkAge wait for it, so neither acts while the lock
     * state is still unknown.
     */
    private boolean purchase_check_complete = false;

    //Dialogs
    public Dialog resumeDialog;
    /**
     * Dialogs are kept in fields because onClick tells them apart by reference. Most are built
     * once on first use and reused; the unlock, confirmation, clear-score and notification dialogs
     * are rebuilt on every show, and the field then points to the newest instance.
     */
    public Dialog enableSave;
    public Dialog disableSave;
    public Dialog overwriteSave;
    public Dialog newerSave;
    public Dialog tutorialDialog;
    public Dialog noPlayServicesDialog;
    public Dialog unlock;
    /**
     * Shared by all billing message dialogs; each has only a negative OK button, and since no
     * negative case in onClick matches it, the click goes to the parent's handler.
     */
    Dialog notificationDialog;

    public Dialog textEntryDialog;
    public Dialog settingsDialog;
    public Dialog sureToDeleteHighscore;
    public Dialog gameComplete;

    /* Billing */
    BillingClient billingClient;
    /**
     * Built by getProductDetails from the first product detail returned; startBillingProcess
     * refuses to start a purchase while it is still null.
     */
    BillingFlowParams billingFlowParams;

    QueryProductDetailsParams.Builder params;

    /**
     * Connection bookkeeping for billing. restartCounter counts reconnect attempts and is reset to
     * 0 only when setup succeeds, which limits onBillingServiceDisconnected to five attempts in a
     * row.
     */
    boolean billingInitialized = false;
    boolean billingDisconnected = false;
    int restartCounter = 0;

    /*
     * Accepts the entered name when the enter key is pressed in the name entry line.
     */
    @Override
    public boolean onEditorAction(@NonNull TextView v, int actionId, KeyEvent event) {
        // Only the key-down event of the enter key accepts the name; key-up, other keys and
        // soft-keyboard actions without an event return false and stay with the EditText. The null
        // check comes first because editor actions from the soft keyboard may arrive without a
        // KeyEvent.
        if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Keyboardlistener on EditText
            Log.i("V-SUDOKU", "Editor Text Entry - Enter key pressed");
            String inputText = textEntryLine.getText().toString();
            setPlayerName(inputText);
            // Needed because this path bypasses the dialog's O.K. button, which would otherwise
            // close the dialog on its own.
            textEntryDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Writes all preferences with commit, which returns only once they are stored, and then, when
     * cloud saving is on, starts a time check with saveGame true that either uploads the progress
     * or asks before replacing a newer cloud save.
     */
    private void saveGame() {
        //Save Playfield to Preferences
        SharedPreferences.Editor prefEditor = getPreferences(Context.MODE_PRIVATE).edit();
        savePreferences(prefEditor);
        prefEditor.commit();
        if (GameConstants.cloudSaveEnabled) {
            Log.i("V-SUDOKU", "toAfterGame() called - calling getSnapshotTime to save the game progress");
            getSnapshotTime(true);
        }
    }

    /*
     * Handles the buttons of all alert dialogs of the game.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialogs are matched by reference against the fields, so a rebuilt dialog is only
        // recognised while its field still holds that instance; buttons of dialogs not listed here
        // are passed on to the parent's handler.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (dialog == textEntryDialog) {
                String inputText = textEntryLine.getText().toString();
                setPlayerName(inputText);
            } else if (dialog == enableSave) {
                // Turning cloud saving on starts a time check with saveGame true, which uploads at
                // once unless the cloud copy carries a newer lastCloudSave than the local one.
                GameConstants.cloudSaveEnabled = true;
                getSnapshotTime(true);
            } else if (dialog == disableSave) {
                GameConstants.cloudSaveEnabled = false;
            } else if ((dialog == newerSave) || (dialog == overwriteSave)) {
                //Display the Start-Screen and load the cloud save
                toIntro();
                // The cloud copy wins here: once the snapshot is read, cloudRestore replaces the
                // local high scores and preferences and reloads them into the game.
                loadSnapshot();
            } else if (dialog == sureToDeleteHighscore) {
                if (highscore != null) {
                    highscore.reset();
                }
                //Nothing is saved while the app is locked, so only a failed write is reported
                showToast(getRString(saveHighscores() || GameConstants.isLocked()
                        ? R.string.highscoresWereReset : R.string.highscoresNotSaved));
            } else if (dialog == resumeDialog) {
                // Moves the start time back by the time already played so the timer continues
                // where it stopped; with gameElapsedTime 90000 the new start lies 90 seconds
                // before now.
                gameStartTime = System.currentTimeMillis() - gameElapsedTime;
                // newGame false keeps the help flags and the adjusted start time; the playfield
                // restored by toLevelSelect is the one played.
                toGame(false, GameConstants.IN_GAME);
            } else if (dialog == tutorialDialog) {
                toTutorial();
            } else if (dialog == confirm) {
                // Leaving a level through the confirmation saves first, so the level can be
                // resumed later from level select. When the app is locked, the intro is reached
                // through the interstitial by way of desiredGameStatus instead of directly.
                saveGame();
                if (GameConstants.isLocked()) {
                    GameConstants.desiredGameStatus = GameConstants.IN_INTRO;
                    displayInterstitial();
                } else {
                    toIntro();
                }
            } else if (dialog == unlock) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    startBillingProcess();
                } else {
                    dialog.dismiss();
                }
            } else {
                super.onClick(dialog, which);
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (dialog == resumeDialog) {
                // Declining to resume keeps the level select screen; only its title changes, and
                // the stored level stays valid for a later offer.
                setText(getRString(R.string.levelSelect));
            } else if (dialog == tutorialDialog) {
                // Declining the tutorial marks it as shown so toLevelSelect stops offering it;
                // savePreferences stores this flag under tutorialWasShown.
                tutorial.tutorialWasShown = true;
                toLevelSelect();
            } else if ((dialog == newerSave) || (dialog == enableSave)) {
                // Refusing a newer cloud save and refusing to enable saving both end with cloud
                // saving turned off.
                GameConstants.cloudSaveEnabled = false;
            } else if (dialog == overwriteSave) {
                // Save local data into cloud instead
                saveSnapshot();
            } else if (dialog == tutorialDialog) {
                tutorial.tutorialWasShown = true;
            } else {
                super.onClick(dialog, which);
            }
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            // Neutral on the overwrite question turns cloud saving off without loading or
            // uploading anything.
            if (dialog == overwriteSave) {
                GameConstants.cloudSaveEnabled = false;
            }
        } else {
            super.onClick(dialog, which);
        }
    }

    /*
     * Handles the buttons of the about dialog and the help dialog.
     */
    @Override
    public void onClick(View v) {
        // The about dialog's OK goes to the parent; every other view click arrives from the help
        // dialog's yes or no button.
        if (v.getId() == R.id.button_about_ok) {
            super.onClick(v);
        } else {
            if (v.getId() == R.id.buttonHelpNo) {
                helpMode = false;
            } else if (v.getId() == R.id.buttonHelpYes) {
                // The checkboxes are read only on yes. helpMode follows them: only the second box
                // checked gives helpMode true with pencil-in as the sole aid, while no box checked
                // turns help off just as the no button does.
                helpModeShowConflict = ((CheckBox) settingsDialog.findViewById(R.id.checkBoxHelp1)).isChecked();
                helpModePencilIn = ((CheckBox) settingsDialog.findViewById(R.id.checkBoxHelp2)).isChecked();
                helpModeShowWrongMoves = ((CheckBox) settingsDialog.findViewById(R.id.checkBoxHelp3)).isChecked();
                helpMode = helpModeShowConflict || helpModePencilIn || helpModeShowWrongMoves;

                //Apply changes. Some Cells may need to be marked.
                checkIfSolved();
            }
            // helpModeUsed is set whenever help ends up on, and nothing here clears it, so turning
            // help off again does not put the level back on the high score table.
            if (helpMode) {
                showToast(getRString(R.string.helpEnabled));
                helpModeUsed = true;
            } else {
                showToast(getRString(R.string.helpDisabled));
            }
            if (settingsDialog.isShowing()) {
                settingsDialog.dismiss();
            }
        }
    }

    /*
     * Displays a dialog through which the player can enter his or her name to
     * be displayed on the leader board
     */
    private void showTextEntryDialog(@NonNull String Message, long elapsedTime) {
        // The name filter runs before the length filter, so a line break submits the name and a
        // space or control character rejects the insert before any length cut is applied.
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new NameInputFilter();
        FilterArray[1] = new InputFilter.LengthFilter(GameConstants.MAX_HIGHSCORE_NAME_LENGTH);//Filters the string and limits the length to 12 characters

        // A new EditText is made for each dialog, so onEditorAction and onClick always read the
        // field of the dialog currently shown.
        textEntryLine = new EditText(this);
        textEntryLine.setFilters(FilterArray);
        textEntryLine.setMaxLines(1);
        textEntryLine.setIncludeFontPadding(true);
        textEntryLine.setFocusable(true);
        textEntryLine.setClickable(true);
        // Pre-filled with the text passed in, which checkForHighscore passes as the last player
        // name; select-all on focus lets typing replace it at once.
        textEntryLine.setText(Message);
        textEntryLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        textEntryLine.setPadding(getGc().padding, getGc().padding, getGc().padding, getGc().padding);
        textEntryLine.setGravity(Gravity.START);
        textEntryLine.setOnEditorActionListener(this);
        textEntryLine.setSelectAllOnFocus(true);

        // Not cancelable, so the only ways out are O.K. or enter, and both store the score through
        // setPlayerName.
        textEntryDialog = new AlertDialog.Builder(this)
                .setTitle(GameConstants.timeToString(elapsedTime) + "! " + getRString(R.string.greatTime))
                .setPositiveButton("O.K.", this)
                .setCancelable(false)
                .setMessage(getRString(R.string.enterYourName))
                .setView(textEntryLine)
                .create();
        // While the activity is finishing the dialog is not shown, and nameEntered stays false
        // because setPlayerName is never reached.
        if (!isFinishing()) {
            textEntryDialog.show();
        }
        textEntryLine.requestFocus();
    }

    /*
     * This method will be called once the player enters his or her name for the leader board
     */
    public void setPlayerName(@NonNull String name) {
        // Stores the score under the given name at the real difficulty, with the time gameStopTime
        // - gameStartTime, saves the table (which writes nothing while locked) and moves on to the
        // after-game, through the interstitial when the app is locked.
        playerName = name;
        lastHighscorePosition = highscore.storeScore(playfield.realDifficulty, (gameStopTime - gameStartTime), name);
        nameEntered = true;
        saveHighscores();
        getGameView().getGameThread().requestFullPaint = true;
        // The target state is stored before branching so that, when the interstitial path is
        // taken, switchToDesiredGameStatus knows which state to enter.
        GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME;
        if (GameConstants.isLocked()) {
            displayInterstitial();
        } else {
            innerToAfterGame();
        }
    }

    /*
     * If a level has been solved, this method will be called to determine if the game can
     * go into the high score table. If yes, the player will be able to enter his or her name.
     */
    public void checkForHighscore() {
        // Runs after gameStopTime was set, so the solve time is gameStopTime - gameStartTime in
        // milliseconds. There are three outcomes: help used without cheat mode gives no
        // achievements and no leaderboard entry; a time fit for the local table gives
        // achievements, leaderboard and name entry; any other time gives achievements and
        // leaderboard only.
        Log.i("V-SUDOKU", "Checking for highscore: " + String.valueOf(gameStopTime - gameStartTime));

        if (helpModeUsed && !GameConstants.cheatMode) {
            //Player used the help mode and is not allowed to be added to the leader board.
            setText(getRString(R.string.congratulations));
            getSc().playSound[getSc().WON_SOUND] = true;
            nameEntered = true;
            Log.i("V-SUDOKU", "Highscore Check - Playfield was in Cheat-Mode");
            GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME;
            // The interstitial is requested here without the isLocked check that setPlayerName
            // makes; desiredGameStatus already holds the after-game target.
            displayInterstitial();
        } else if (highscore.isHighscore(playfield.realDifficulty, (gameStopTime - gameStartTime))) {
            //Player achieved a high score and is allowed to enter a name
            updateCompletionAchievements();
            updateTimeAchievements();
            // The Play Games leaderboard receives the time in both non-help branches, whether or
            // not it makes the local table.
            updateLeaderboard(playfield.realDifficulty, (gameStopTime - gameStartTime));

            Log.i("V-SUDOKU", "Highscore! Showing Text-Entry");
            getSc().playSound[getSc().CHEER_SOUND] = true;
            // Portrait and locked layouts put the solve time in the title; the remaining layout
            // shows a greeting instead.
            if (getGc().portrait_mode || GameConstants.isLocked()) {
                setText(GameConstants.longTimeToString((gameStopTime - gameStartTime)));
            } else {
                setText(getRString(R.string.greatTime));
            }
            // The flow continues in setPlayerName once the name is confirmed, which stores the
            // score and leaves for the after-game.
            showTextEntryDialog(playerName, (gameStopTime - gameStartTime));
        } else {
            //No high score
            updateCompletionAchievements();
            updateTimeAchievements();
            updateLeaderboard(playfield.realDifficulty, (gameStopTime - gameStartTime));
            if (getGc().portrait_mode) {
                setText(GameConstants.longTimeToString((gameStopTime - gameStartTime)));
            } else {
                setText(getRString(R.string.sorry));
            }
            getSc().playSound[getSc().WON_SOUND] = true;
            Log.i("V-SUDOKU", "No Highscore. Proceeding to Aftergame");
            nameEntered = true;
            GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME;
            displayInterstitial();
        }
    }

    /*
     * Saves all high scores into a file on the flash memory
     * Nothing is saved while the app is locked
     */
    public boolean saveHighscores() {
        // Returns true only when the local file was written. While locked nothing is written and
        // false is returned, which is why unlockApp saves again after unlocking. The cloud step
        // starts whether or not the local write worked.
        boolean saveSuccess = false;
        if (!GameConstants.isLocked()) {
            //Save Highscores to Flash
            try (FileOutputStream outputStream = openFileOutput("qualedex_vsudoku_highscores.txt", Context.MODE_PRIVATE)) {
                OutputStreamWriter out = new OutputStreamWriter(outputStream, "UTF-8");
                out.write(highscore.toString());
                out.close();
                outputStream.close();
                saveSuccess = true;
            } catch (Exception e) {
                Log.e("V-SUDOKU", "Error while saving the highscores.", e);
            }
            //Save Highscores to cloud
            if (GameConstants.cloudSaveEnabled) {
                Log.i("V-SUDOKU", "saveHighscores() called - calling getSnapshotTime to save the game progress");
                // Each saved table also triggers a snapshot time check, so the scores are uploaded
                // or the overwrite question is asked.
                getSnapshotTime(true);
            }
        }
        return saveSuccess;
    }

    /*
     * Loads the high score from a file in the flash memory into the game engine when starting
     * the game
     */
    public boolean loadHighscores() {
        // Reads only the first line and hands it to highscore.fromString. Any failure, including
        // the exception openFileInput throws for a file that does not exist yet, leaves the table
        // as it was and returns false.
        boolean loadSuccess = false;
        try (FileInputStream inputStream = openFileInput("qualedex_vsudoku_highscores.txt")) {
            InputStreamReader inStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inStreamReader);
            String readString = reader.readLine();
            //Forward string to handler
            highscore.fromString(readString);
            inStreamReader.close();
            inputStream.close();
            loadSuccess = true;
        } catch (Exception e) {
            //ignore
        }
        return loadSuccess;
    }

    /*
     * Determines whether the key entered by the player on a physical keyboard is valid
     */
    private boolean isValidKey(int keyCode) {
        // Accepted keys per playfield.type: type 1 takes 1 to 4, types 2 and 3 take 1 to 9, and
        // type 3 also takes letters A to G; the numeric keypad digits follow the same ranges.
        // Example: KEYCODE_C passes only for type 3, and KEYCODE_5 fails for type 1 but passes for
        // types 2 and 3.
        if ((playfield.type == 1) && (keyCode >= KeyEvent.KEYCODE_1)
                && (keyCode <= KeyEvent.KEYCODE_4)) {
            return true;
        } else if (((playfield.type == 2) || (playfield.type == 3))
                && (keyCode >= KeyEvent.KEYCODE_1) && (keyCode <= KeyEvent.KEYCODE_9)) {
            return true;
        } else if ((playfield.type == 3) && (keyCode >= KeyEvent.KEYCODE_A)
                && (keyCode <= KeyEvent.KEYCODE_G)) {
            return true;
        } else if ((playfield.type == 1) && (keyCode >= KeyEvent.KEYCODE_NUMPAD_1)
                && (keyCode <= KeyEvent.KEYCODE_NUMPAD_4)) {
            return true;
        } else
            return (((playfield.type == 2) || (playfield.type == 3))
                    && (keyCode >= KeyEvent.KEYCODE_NUMPAD_1) && (keyCode <= KeyEvent.KEYCODE_NUMPAD_9));
    }

    /*
     * Tells the activity what to do in case the player presses the back arrow button on his device
     */
    @Override
    public boolean back() {
        // In a game the back key steps focus outward: from a pad to the playfield, from the
        // playfield to the button pad, and only from there to the leave confirmation. With
        // getBrowserAvailable true it goes straight to the confirmation. Only the intro returns
        // false and leaves the key to the caller.
        if ((GameConstants.gameStatus == GameConstants.IN_GAME)
                || (GameConstants.gameStatus == GameConstants.IN_STORY_GAME)) {
            if (!getBrowserAvailable()) {
                if ((GameConstants.selectedInterface == GameConstants.NUMBER_PAD)
                        || (GameConstants.selectedInterface == GameConstants.NUMBER_PAD_BUTTONS)) {
                    GameConstants.selectedInterface = GameConstants.PLAYFIELD;
                } else if (GameConstants.selectedInterface == GameConstants.PLAYFIELD) {
                    // The button pad's starting button depends on the cursor's half of the grid:
                    // rows above maxY / 2 select HELP, the others UNDO. With a maxY of 9 the
                    // integer half is 4, so row 3 gets HELP and row 4 gets UNDO.
                    if (playfield.selectedFieldY < playfield.maxY / 2) {
                        getGc().buttonPad.selectedButton = ButtonPad.HELP;
                    } else {
                        getGc().buttonPad.selectedButton = ButtonPad.UNDO;
                    }
                    GameConstants.selectedInterface = GameConstants.BUTTON_PAD;
                } else {
                    // Training and story games both reach the same confirmation; showConfirmation
                    // chooses the story or training text by itself.
                    if (GameConstants.gameStatus == GameConstants.IN_GAME) {
                        showConfirmation();
                    } else if (GameConstants.gameStatus == GameConstants.IN_STORY_GAME) {
                        showConfirmation();
                    } else {
                        toIntro();
                    }
                }
            } else {
                if (GameConstants.gameStatus == GameConstants.IN_GAME) {
                    showConfirmation();
                } else if (GameConstants.gameStatus == GameConstants.IN_STORY_GAME) {
                    showConfirmation();
                } else {
                    toIntro();
                }
            }
            return true;
        } else if ((GameConstants.gameStatus == GameConstants.IN_GENERATION)
                || (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME)) {
            if (GameConstants.gameStatus == GameConstants.IN_GENERATION) {
                // Leaving generation raises playfield.emergencyBreak; toGenerate, toGame,
                // toTutorial, toStory and the restore transitions lower it again.
                playfield.emergencyBreak = true;
            }
            toLevelSelect();
            return true;
        } else if (GameConstants.gameStatus == GameConstants.IN_STORY_AFTER_GAME) {
            toIntro();
            return true;
        } else if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
            // The intro does not consume the key, so the caller handles it.
            return false;
        } else {
            toIntro();
            return true;
        }
    }

    /*
     * Processes the output from the d-pad center button or the enter key from physical keyboard
     */
    private boolean handleGameKeyCode(int keyCode) {
        // Dispatches on the element named by GameConstants.selectedInterface. Arrow keys move that
        // element's cursor and return its result; center or enter acts on it. On the playfield any
        // other key returns false, while the number pad and button pad consume every key.
        if (GameConstants.selectedInterface == GameConstants.PLAYFIELD) {
            //Processing keypresses if focus is on the playfield
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return playfield.moveCursor(-1, 0);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return playfield.moveCursor(1, 0);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return playfield.moveCursor(0, -1);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return playfield.moveCursor(0, 1);
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // A preset cell keeps focus on the playfield and plays the conflict sound; only an
                // editable cell hands focus to the number pad. numberPad.select() runs in both
                // cases, and a missing current field skips all of it.
                if (playfield.getCurrentField() != null) {
                    if (playfield.getCurrentField().isPreSet()) {
                        getSc().playSound[getSc().CONFLICT_SOUND] = true;
                    } else {
                        GameConstants.selectedInterface = GameConstants.NUMBER_PAD;
                    }
                    numberPad.select();
                }
                return true;
            }
        } else if (GameConstants.selectedInterface == GameConstants.NUMBER_PAD) {
            //Processing keypresses if focus is on the numberpad
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return numberPad.moveCursor(-1, 0);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return numberPad.moveCursor(1, 0);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return numberPad.moveCursor(0, -1);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return numberPad.moveCursor(0, 1);
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                //Fill cell
                playfield.fillSelectedField(numberPad.getSelectedNumber());
                //get focus from numberpad
                numberPad.push();
                //If penciled in is still pressed, still use number pad
                if (!getGc().buttonPad.pencilInPressed()) {
                    // Focus returns to the playfield only when pencil-in is off, so several pencil
                    // marks can be entered in a row. The solved check also runs only then, and
                    // never in the tutorials, where the tutorial itself drives progress.
                    GameConstants.selectedInterface = GameConstants.PLAYFIELD;
                    if ((GameConstants.gameStatus != GameConstants.IN_TUTORIAL)
                            && (GameConstants.gameStatus != GameConstants.IN_STORY_TUTORIAL)) {
                        checkIfSolved();
                    }
                }
                //Inform the tutorial about the fact that a field was set.
                if ((GameConstants.gameStatus == GameConstants.IN_TUTORIAL)
                        || (GameConstants.gameStatus == GameConstants.IN_STORY_TUTORIAL)) {
                    // The tutorial advances after every number entered, whether pencil-in is held
                    // or not.
                    tutorial.next(this);
                }
            }
            return true;
        } else if ((GameConstants.selectedInterface == GameConstants.NUMBER_PAD_BUTTONS)
                || (GameConstants.selectedInterface == GameConstants.BUTTON_PAD)) {
            //Processing keypresses if focus is on the button-pad
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return getGc().buttonPad.moveCursor(this, -1, 0);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return getGc().buttonPad.moveCursor(this, 1, 0);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return getGc().buttonPad.moveCursor(this, 0, -1);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return getGc().buttonPad.moveCursor(this, 0, 1);
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Each button handler calls push() to release the pressed button, except LOCK and
                // BUY, which only open a screen or a dialog.
                if (getGc().buttonPad.selectedButton == ButtonPad.CLEAR) {
                    //Clear the selected cell
                    playfield.clearSelectedField();
                    playfield.clearHighlights();
                    numberPad.requestFullPaint();
                    // After clearing, focus returns to the playfield and the number pad is
                    // repainted.
                    GameConstants.selectedInterface = GameConstants.PLAYFIELD;
                    //Visualize status
                    getGc().buttonPad.push();
                } else if (getGc().buttonPad.selectedButton == ButtonPad.PENCIL_IN) {
                    getGc().buttonPad.push();
                } else if (getGc().buttonPad.selectedButton == ButtonPad.SOLVE) {
                    if (getGc().portrait_mode) {
                        //In the portrait mode this button opens the menu
                        getGc().buttonPad.push();
                        showMenuDialog();
                    } else {
                        // In a story game the solve button is refused while story.wasSolved() is
                        // false; the toast and the sound replace the reveal.
                        if ((GameConstants.gameStatus == GameConstants.IN_STORY_GAME) && (!story.wasSolved())) {
                            getGc().buttonPad.push();
                            showToast(getRString(R.string.notInStoryMode));
                            getSc().playMusic[6] = true;
                        } else {
                            //If the button is pushed, the solution is shown
                            playfield.showSolution();
                            // Revealing sets solvePushed, so toAfterGame takes the try-again path
                            // and stores no score; nameEntered and lastHighscorePosition are reset
                            // first, as for a normal finish.
                            solvePushed = true;
                            //Release button
                            getGc().buttonPad.push();
                            nameEntered = false;
                            lastHighscorePosition = -1;
                            toAfterGame();
                        }
                    }
                } else if (getGc().buttonPad.selectedButton == ButtonPad.HELP) {
                    //Display help dialog
                    showHelpDialog();
                    //Release button
                    getGc().buttonPad.push();
                } else if (getGc().buttonPad.selectedButton == ButtonPad.RESET) {
                    //Reset playfield
                    playfield.resetPlayfield();
                    //Release button
                    getGc().buttonPad.push();
                } else if (getGc().buttonPad.selectedButton == ButtonPad.UNDO) {
                    //Undo
                    if (!playfield.undo()) {
                        showToast(getRString(R.string.noUndo));
                    }
                    //Release button
                    getGc().buttonPad.push();
                } else if (getGc().buttonPad.selectedButton == ButtonPad.LOCK) {
                    //Display Achievements or Leaderboard
                    if (GameConstants.inStoryGameMode()) {
                        // LOCK opens the achievements in story mode, the unlock offer while
                        // locked, and otherwise the leaderboard of the current real difficulty.
                        showAchievements();
                    } else if (GameConstants.isLocked()) {
                        showUnlockDialog();
                    } else {
                        showLeaderboard(playfield.realDifficulty);
                    }
                } else if (getGc().buttonPad.selectedButton == ButtonPad.BUY) {
                    //Display unlock or More Apps Dialog
                    if ((GameConstants.gameStatus == GameConstants.IN_STORY_GAME)) {
                        // BUY acts only in a story game; in training the press is consumed without
                        // effect.
                        if (GameConstants.isLocked()) {
                            showUnlockDialog();
                        } else {
                            showMoreGames();
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /*
     * Processes the output from the d-pad center button or the enter key from physical keyboard
     * after the player has finished the level
     */
    private boolean handleAfterGameKeyCode(int keyCode) {
        // Buttons in After Game
        // 9) Leaderboard
        // 10) Generate Next-Field screen
        // 11) Level selection screen
        // 12) More Games
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Arrow keys return the button pad's result; center or enter starts the chosen action
            // and then falls through to false, as do keys not listed here.
            return getGc().buttonPad.moveCursor(this, -1, 0);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return getGc().buttonPad.moveCursor(this, 1, 0);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return getGc().buttonPad.moveCursor(this, 0, -1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return getGc().buttonPad.moveCursor(this, 0, 1);
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (getGc().buttonPad.selectedButton == ButtonPad.NEW_GAME) {
                // The next level is generated at the difficulty already set on the playfield;
                // nothing here changes it.
                toGenerate();
            } else if (getGc().buttonPad.selectedButton == ButtonPad.LEVEL_SELECT) {
                toLevelSelect();
            } else if (getGc().buttonPad.selectedButton == ButtonPad.MORE_GAMES) {
                //Display More Games
                showMoreGames();
                getGc().buttonPad.push();
            } else if (getGc().buttonPad.selectedButton == ButtonPad.LOCK) {
                //Display Leaderboard
                if (GameConstants.isLocked()) {
                    showUnlockDialog();
                } else {
                    showLeaderboard(playfield.realDifficulty);
                }
            }
        }
        return false;
    }

    /*
     * Handles key presses on a physical keyboard
     */
    @Override
    public boolean actionKeyCode(int keyCode) {
        // Back is handled before the image check so it works even before drawing is ready; every
        // other key is swallowed by returning true until getGc().imagesCreated is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return back();
        }
        if (!getGc().imagesCreated) {
            // Don't handle Keypresses before the queued ones are drawn.
            return true;
        }
        // D-pad keys and enter drive menus and focus according to the game state; any other key
        // counts as typing and only matters in a game or the tutorial.
        if (isDPadKey(keyCode)) {
            // regular game interaction with control pad, buttons touchfield
            dPadUsed = true;
            if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return getGc().introLayout.moveCursor(-1, 0, getGc());
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return getGc().introLayout.moveCursor(1, 0, getGc());
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return getGc().introLayout.moveCursor(0, -1, getGc());
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return getGc().introLayout.moveCursor(0, 1, getGc());
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (getGc().introLayout.getCursorPos(getGc().portrait_mode) == IntroLayout.BUTTON_SOUND) {
                        //Sound toggle
                        toggleSound();
                    } else if (getGc().introLayout.getCursorPos(getGc().portrait_mode) == IntroLayout.BUTTON_STORY) {
                        //Story Button
                        toStory();
                    } else if (getGc().introLayout.getCursorPos(getGc().portrait_mode) == IntroLayout.BUTTON_TRAINING) {
                        //Training Button
                        toLevelSelect();
                    } else if (getGc().introLayout.getCursorPos(getGc().portrait_mode) == IntroLayout.BUTTON_OPTIONS) {
                        //Help Button
                        showAboutDialog();
                    } else if (getGc().introLayout.getCursorPos(getGc().portrait_mode) == IntroLayout.BUTTON_NO_ADS) {
                        //Unlock App Button
                        showUnlockDialog();
                    } else if (getGc().introLayout.getCursorPos(getGc().portrait_mode) == IntroLayout.BUTTON_CLOUD) {
                        //Cloud Save Button
                        cloudSynch();
                    }
                    return true;
                }
            } else if (GameConstants.gameStatus == GameConstants.IN_STORY) {
                // In the story text screen any d-pad key or enter advances the story, not only the
                // center key; the result falls through to false.
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)
                        || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                        || (keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    story.next();
                }
            } else if (GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return getGc().levelSelectLayout.moveCursor(-1, 0);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return getGc().levelSelectLayout.moveCursor(1, 0);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return getGc().levelSelectLayout.moveCursor(0, -1);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return getGc().levelSelectLayout.moveCursor(0, 1);
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // While locked, levels 2, 4 and 6 open the unlock offer instead of starting.
                    // For level 3 the playfield difficulty becomes 3, playfield and number pad
                    // adapt, and generation starts.
                    if ((GameConstants.isLocked()) && ((getGc().levelSelectLayout.getLevel() == 2) ||
                            (getGc().levelSelectLayout.getLevel() == 4) ||
                            (getGc().levelSelectLayout.getLevel() == 6))) {
                        showUnlockDialog();
                    } else {
                        playfield.setDifficulty(getGc().levelSelectLayout.getLevel());
                        actionDifficulty();
                        toGenerate();
                    }
                    return true;
                }
            } else if ((GameConstants.gameStatus == GameConstants.IN_GAME) ||
                    (GameConstants.gameStatus == GameConstants.IN_STORY_GAME)) {
                return handleGameKeyCode(keyCode);
            } else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
                return handleAfterGameKeyCode(keyCode);
            } else if (GameConstants.gameStatus == GameConstants.IN_TUTORIAL) {
                //Tutorial
                if (tutorial.isActionStep()) {
                    // Action steps hand the key to the game controls; other steps advance on any
                    // d-pad key, and when next reports no further step the player goes to level
                    // select.
                    return handleGameKeyCode(keyCode);
                }
                if (!tutorial.next(this)) {
                    toLevelSelect();
                }
                return true;
            } else if (GameConstants.gameStatus == GameConstants.IN_STORY_TUTORIAL) {
                //Story Tutorial
                if (tutorial.isActionStep()) {
                    return handleGameKeyCode(keyCode);
                }
                if (!tutorial.next(this)) {
                    // The story tutorial ends in the story game through toStoryGameAfterRestore,
                    // which keeps playfield and timer as they are.
                    toStoryGameAfterRestore();
                }
                return true;
            } else if (GameConstants.gameStatus == GameConstants.IN_STORY_AFTER_GAME) {
                // Any d-pad key in the story after-game continues the story; the method then
                // returns false.
                toStory();
            }
        } else {
            //Keyboard Interaction
            if ((GameConstants.gameStatus == GameConstants.IN_GAME) ||
                    (GameConstants.gameStatus == GameConstants.IN_STORY_GAME)) {
                // Typed digits or letters fill the selected cell unless it is preset; the solved
                // check then runs, as after a number pad entry.
                if (isValidKey(keyCode)) {
                    //Enter numbers / Alphabet Keys
                    if ((playfield.getCurrentField().isPreSet())) {
                        getSc().playSound[getSc().CONFLICT_SOUND] = true;
                    } else {
                        playfield.fillSelectedFieldFromKeycode(keyCode);
                        checkIfSolved();
                    }
                    return true;
                } else if (isDeleteKey(keyCode)) {
                    // clearSelectedField reports whether a value was cleared: a click sound on
                    // success, the conflict sound otherwise.
                    if (playfield.clearSelectedField()) {
                        getSc().playSound[getSc().CLICK_SOUND] = true;
                    } else {
                        getSc().playSound[getSc().CONFLICT_SOUND] = true;
                    }
                    return true;
                }
                Log.i("V-SUDOKU", "Unknown Key Pressed in Game. KeyCode=" + String.valueOf(keyCode));
            } else if (GameConstants.gameStatus == GameConstants.IN_TUTORIAL) {
                //This enables keyboard input in the tutorial
                if ((tutorial.isActionStep())) {
                    // In the tutorial typing counts only during action steps, and each entry
                    // advances the tutorial instead of running the solved check.
                    if (isValidKey(keyCode)) {
                        //Enter numbers / Alphabet Keys
                        if ((playfield.getCurrentField().isPreSet())) {
                            getSc().playSound[getSc().CONFLICT_SOUND] = true;
                        } else {
                            playfield.fillSelectedFieldFromKeycode(keyCode);
                            tutorial.next(this);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*
     * Sets the text in the title display of the game screen
     */
    public void setText(@NonNull String message) {
        getGc().titleText.setText(message);
    }

    /*
     * Whenever the difficulty of the game is changed, this method makes changes in the playfield
     * and the numberpad to correctly display visual elements
     */
    public void actionDifficulty() {
        playfield.actionDifficulty();
        numberPad.actionDifficulty();
    }

    /*
     * This method will be called whenever the action button for turning sound on or off is
     * pressed.
     */
    public void toggleSound() {
        // Music follows the effects flag, so one button switches both: playSFX true becomes false,
        // playMusic false and all sounds stop; switching on restarts the welcome music only in the
        // intro.
        GameConstants.playSFX = !GameConstants.playSFX;
        GameConstants.playMusic = GameConstants.playSFX;
        if (!GameConstants.playSFX) {
            stopSounds();
        } else {
            if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
                getSc().playMusic[getSc().WELCOME_SOUND] = true;
            }
        }
    }

    public void showMenuDialog() {
        if (menuDialog == null) {
            menuDialog = new MenuDialog(this, this);
        }
        menuDialog.show();
    }

    /*
     * Displays a dialog to leave the game
     */
    @Override
    public void showConfirmation() {
        // Rebuilt on every call because the text depends on story or training mode; it is stored
        // in the inherited confirm field that onClick compares with. pauseGame is empty in this
        // class.
        pauseGame();
        if (GameConstants.inStoryGameMode()) {
            confirm = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.confirm))
                    .setPositiveButton(R.string.confirmYes, this)
                    .setNegativeButton(R.string.confirmNo, this)
                    .setCancelable(false)
                    .setMessage(getRString(R.string.confirmTextStory))
                    .create();
        } else {
            confirm = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.confirm))
                    .setPositiveButton(R.string.confirmYes, this)
                    .setNegativeButton(R.string.confirmNo, this)
                    .setCancelable(false)
                    .setMessage(getRString(R.string.confirmText))
                    .create();
        }

        if (!isFinishing()) {
            confirm.show();
        }
    }

    public void showClearHighscoreDialog() {
        // Rebuilt on every call; yes resets the table and saves it through onClick, no is passed
        // to the parent's handler.
        sureToDeleteHighscore = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.resetHighscore))
                .setPositiveButton(getRString(R.string.yes), this)
                .setNegativeButton(getRString(R.string.no), this)
                .setMessage(getRString(R.string.reallyResetHighscores))
                .create();
        sureToDeleteHighscore.show();
    }

    /*
     * Displays a help dialog in which the player can turn the help functions on or off
     * Help "on" means that cells which violate the sudoku rules will be highlighted and that
     * actions will not be saved to the leader board which was used in the game.
     */
    public void showHelpDialog() {
        // Help is refused in a story game while story.wasSolved() is false, just like the solve
        // button.
        if ((GameConstants.inStoryGameMode()) && (!story.wasSolved())) {
            showToast(getRString(R.string.notInStoryMode));
            getSc().playMusic[6] = true;
        } else {
            if (settingsDialog == null) {
                settingsDialog = new Dialog(this, R.style.TitleDialog);
            }
            // The layout is set again on every show, so the listeners go onto fresh views and the
            // checkboxes start from the current flags, not from the last unconfirmed clicks.
            settingsDialog.setContentView(R.layout.help_dialog);
            settingsDialog.setCancelable(true);
            settingsDialog.setCanceledOnTouchOutside(true);
            settingsDialog.findViewById(R.id.buttonHelpNo).setOnClickListener(this);
            settingsDialog.findViewById(R.id.buttonHelpYes).setOnClickListener(this);
            ((CheckBox) settingsDialog.findViewById(R.id.checkBoxHelp1)).setChecked(helpModeShowConflict);
            ((CheckBox) settingsDialog.findViewById(R.id.checkBoxHelp2)).setChecked(helpModePencilIn);
            ((CheckBox) settingsDialog.findViewById(R.id.checkBoxHelp3)).setChecked(helpModeShowWrongMoves);
            settingsDialog.show();
        }
    }

    public void showGameCompleteDialog() {
        // Built once; its O.K. click is matched by no case in onClick and goes to the parent's
        // handler.
        if (gameComplete == null) {
            gameComplete = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.gameComplete))
                    .setPositiveButton(R.string.ok, this)
                    .setCancelable(true)
                    .setMessage(getRString(R.string.gameCompleteText))
                    .create();
        }

        if (!isFinishing()) {
            gameComplete.show();
        }
    }

    public void showEnableSave() {
        // Shown by cloudSynch while saving is off; yes turns saving on and uploads, no keeps it
        // off.
        if (enableSave == null) {
            enableSave = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.enableSave))
                    .setPositiveButton(R.string.enableSaveYes, this)
                    .setNegativeButton(R.string.enableSaveNo, this)
                    .setCancelable(true)
                    .setMessage(getRString(R.string.enableSaveText))
                    .create();
        }

        if (!isFinishing()) {
            enableSave.show();
        }
    }

    public void showDisableSave() {
        // Shown by cloudSynch while saving is on; yes turns it off, and no is passed to the
        // parent's handler, leaving saving on.
        if (disableSave == null) {
            disableSave = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.disableSave))
                    .setPositiveButton(R.string.disableSaveYes, this)
                    .setNegativeButton(R.string.disableSaveNo, this)
                    .setCancelable(true)
                    .setMessage(getRString(R.string.disableSaveText))
                    .create();
        }

        if (!isFinishing()) {
            disableSave.show();
        }
    }

    public void showNoPlayServicesAvailable() {
        // Shown by cloudSynch while playServicesAvailable is false, that is until initPlayServices
        // has confirmed a signed-in player.
        if (noPlayServicesDialog == null) {
            noPlayServicesDialog = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.noPlayServices))
                    .setPositiveButton(R.string.ok, this)
                    .setCancelable(true)
                    .setMessage(getRString(R.string.noPlayServicesText))
                    .create();
        }

        if (!isFinishing()) {
            noPlayServicesDialog.show();
        }
    }

    public void showNewerSaveAvailable() {
        // Shown by getSnapshotTime when the cloud copy is newer and saving is off; it cannot be
        // cancelled, so the player either loads it (yes) or turns saving off (no).
        if (newerSave == null) {
            newerSave = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.newerSave))
                    .setPositiveButton(R.string.newerSaveYes, this)
                    .setNegativeButton(R.string.newerSaveNo, this)
                    .setCancelable(false)
                    .setMessage(getRString(R.string.newerSaveText))
                    .create();
        }

        if (!isFinishing()) {
            newerSave.show();
        }
    }

    public void showOverwriteSave() {
        // Three-way choice when the cloud copy is newer than the local lastCloudSave: yes loads
        // the cloud copy, no uploads the local data over it, neutral turns cloud saving off.
        if (overwriteSave == null) {
            overwriteSave = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.overwriteSave))
                    .setPositiveButton(R.string.overwriteSaveYes, this)
                    .setNeutralButton(R.string.overwriteSaveNeutral, this)
                    .setNegativeButton(R.string.overwriteSaveNo, this)
                    .setCancelable(false)
                    .setMessage(getRString(R.string.overwriteSaveText))
                    .create();
        }

        if (!isFinishing()) {
            overwriteSave.show();
        }
    }

    /*
     * Displays an alert dialog asking if the player wants to resume the game he or she was playing
     * before exiting the game
     */
    public void showResumeDialog() {
        // Shown by toLevelSelect while the stored training playfield is still valid; yes resumes
        // with the timer continued, no stays on level select.
        if (resumeDialog == null) {
            resumeDialog = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.resumeGame))
                    .setPositiveButton(R.string.confirmYes, this)
                    .setNegativeButton(R.string.confirmNo, this)
                    .setCancelable(false)
                    .setMessage(getRString(R.string.resumeText))
                    .create();
        }

        if (!isFinishing()) {
            resumeDialog.show();
        }
    }

    /*
     * Displays a dialog asking if the player wants to restart the tutorial
     */
    public void showTutorialDialog() {
        // Offered by toLevelSelect until tutorialWasShown is set; yes starts the tutorial, no
        // marks it as shown, and cancelling leaves the flag as it is.
        if (tutorialDialog == null) {
            tutorialDialog = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.showTutorial))
                    .setPositiveButton(R.string.confirmYes, this)
                    .setNegativeButton(R.string.confirmNo, this)
                    .setCancelable(true)
                    .setMessage(getRString(R.string.showTutorialText))
                    .create();
        }

        if (!isFinishing()) {
            tutorialDialog.show();
        }
    }

    /*
     * ----------------------------------------- INNER CLASSES -----------------------------------------
     */
    public class NameInputFilter implements InputFilter {

        /**
         * Checks the whole inserted text: a line break submits the current name through onClick
         * and closes the dialog; otherwise any character below '!' (a space or a control
         * character) rejects the whole insert by returning an empty string, and null keeps the
         * text as typed. Example: "Ann" passes, "A n" is dropped completely, and a pasted "Ann\n"
         * submits what the field held before the paste.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            boolean lineBreakFound = false;
            boolean charValid = true;
            for (int x = 0; x < source.length(); x++) {
                if (source.charAt(x) == '\n') lineBreakFound = true;
                // A line break is below '!' too, but lineBreakFound is tested first, so it submits
                // instead of being rejected.
                if (source.charAt(x) < '!') {
                    charValid = false;
                }
            }
            //A line break accepts the entered name
            if (lineBreakFound) {
                onClick(textEntryDialog, AlertDialog.BUTTON_POSITIVE);
                textEntryDialog.dismiss();
                return null;
            }
            return charValid ? null : "";
        }
    }

    /*
     * Narrows the types returned by the parent class
     */
    @Override
    public GameView getGameView() {
        // The casts rely on createGameView and createConstants, which create a GameView, a
        // SoundConstants and a GraphicsConstants.
        return (GameView) super.getGameView();
    }

    @Override
    public GraphicsConstants getGc() {
        return (GraphicsConstants) super.getGc();
    }

    @Override
    public SoundConstants getSc() {
        return (SoundConstants) super.getSc();
    }

    /*
     * ----------------------------------------- OVERWRITTEN METHODS -----------------------------------------
     */
    @Override
    public void switchToDesiredGameStatus() {
        // Does nothing when already in the wanted state; otherwise enters it and then copies the
        // reached gameStatus into desiredGameStatus, so a repeated call is a no-op. States without
        // a case fall back to the intro.
        Log.i("V-SUDOKU", "Switch to desired game status: " + String.valueOf((GameConstants.desiredGameStatus)));
        if (GameConstants.desiredGameStatus != GameConstants.gameStatus) {
            if (GameConstants.desiredGameStatus == GameConstants.IN_INTRO) {
                toIntro();
            } else if (GameConstants.desiredGameStatus == GameConstants.IN_GAME) {
                toGame(true, GameConstants.IN_GAME);
            } else if (GameConstants.desiredGameStatus == GameConstants.IN_STORY_GAME) {
                toGame(true, GameConstants.IN_STORY_GAME);
            } else if (GameConstants.desiredGameStatus == GameConstants.IN_STORY) {
                toStory();
            } else if (GameConstants.desiredGameStatus == GameConstants.IN_AFTER_GAME) {
                innerToAfterGame();
            } else if (GameConstants.desiredGameStatus == GameConstants.IN_STORY_AFTER_GAME) {
                // Setting the status first makes innerToAfterGame keep the story after-game state
                // and skip stopping the sounds, whatever state the game came from.
                GameConstants.gameStatus = GameConstants.IN_STORY_AFTER_GAME;
                innerToAfterGame();
            } else {
                toIntro();
            }
            GameConstants.desiredGameStatus = GameConstants.gameStatus;
        }
    }

    /**
     * Reads the keys that saveState writes, with defaults for missing ones such as the intro
     * state, a locked app and a gameElapsedTime of -1. Only after every value is set is the screen
     * for the restored gameStatus entered, and some of those transitions read preferences again.
     */
    @Override
    public void restoreState(@NonNull Bundle btl) {
        //Retrieve the super-class
        super.restoreState(btl.getBundle("super"));

        //Retrieve the tutorial
        tutorial.restoreState(btl.getBundle("tutorial"));

        GameConstants.cloudSaveEnabled = btl.getBoolean("cloudSaveEnabled", false);
        GameConstants.lastCloudSave = btl.getLong("lastCloudSave", 0L);

        //Retrieve the constants
        GameConstants.gameStatus = btl.getInt("gameStatus", GameConstants.IN_INTRO);
        GameConstants.selectedInterface = btl.getInt("selectedInterface", GameConstants.PLAYFIELD);
        GameConstants.playMusic = btl.getBoolean("playMusic", true);
        GameConstants.playSFX = btl.getBoolean("playSFX", true);
        GameConstants.rateCounter = btl.getInt("rateCounter2", 0);
        GameConstants.rateDialogShown = btl.getBoolean("rateDialogShown2", false);

        //Retrieve the classes
        highscore.restoreState(btl.getBundle("highscore"));
        playfield.restoreState(btl.getBundle("playfield"));
        numberPad.restoreState(btl.getBundle("numberPad"));
        getGc().buttonPad.selectedButton = btl.getInt("buttonPad.selectedButton", 0);
        getGc().titleText.setText(btl.getString("titleText", ""));
        gameStartTime = btl.getLong("gameStartTime", System.currentTimeMillis());
        gameStopTime = btl.getLong("gameStopTime", System.currentTimeMillis());
        gameElapsedTime = btl.getLong("gameElapsedTime", -1);
        solvePushed = btl.getBoolean("solvePushed", false);
        playerName = btl.getString("playerName", "");
        nameEntered = btl.getBoolean("nameEntered", false);
        dPadUsed = btl.getBoolean("dPadUsed", false);
        lastHighscorePosition = btl.getInt("lastHighscorePosition", -1);
        helpModeShowConflict = btl.getBoolean("helpModeShowConflict", false);
        helpModePencilIn = btl.getBoolean("helpModePencilIn", false);
        helpModeShowWrongMoves = btl.getBoolean("helpModeShowWrongMoves", false);
        helpMode = btl.getBoolean("helpMode", false);
        helpModeUsed = btl.getBoolean("helpModeUsed", false);
        // A missing flag counts as locked.
        GameConstants.IS_LOCKED = btl.getBoolean("IS_LOCKED", true);
        story.restoreState(btl.getBundle("story"));

        Log.i("V-SUDOKU", "Restore State - Game Status: " + String.valueOf(GameConstants.gameStatus));
        if (GameConstants.gameStatus == GameConstants.IN_GAME) {
            //Update the game timer
            gameStartTime = System.currentTimeMillis() - gameElapsedTime;
            toGameAfterRestore();
        } else if ((GameConstants.gameStatus == GameConstants.IN_STORY_GAME)
                || (GameConstants.gameStatus == GameConstants.IN_STORY_TUTORIAL)) {
            //Update the game timer
            gameStartTime = System.currentTimeMillis() - gameElapsedTime;
            setText(getRString(R.string.vampireRiddle) + " " + (story.getStep() + 1)
                    + "/" + Story.STORY_STEPS);
            toStoryGameAfterRestore();
        } else if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
            toIntro();
        } else if (GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT) {
            // Show tutorial if not done so
            toLevelSelect();
        } else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
            toAfterGame();
        } else if ((GameConstants.gameStatus == GameConstants.IN_STORY) ||
                (GameConstants.gameStatus == GameConstants.IN_STORY_AFTER_GAME)) {
            toStory();
        } else if (GameConstants.gameStatus == GameConstants.IN_STORY_GAME) {
            restorePlayfieldFromPreferences(GameConstants.IN_STORY_GAME);
            toGame(false, GameConstants.IN_STORY_GAME);
        } else if (GameConstants.gameStatus == GameConstants.IN_GENERATION) {
            toGenerate();
        } else {
            toIntro();
        }
    }

    public void showCloudDialog() {
        Log.i("V-SUDOKU", "in showCloudDialog");
        showSavedGamesUI();
    }

    /*
     * Displays an alert dialog asking if the player wants to cloud save or not
     */
    public void cloudSynch() {
        // Picks one of three dialogs: no Play Games sign-in, turn saving off when it is on, or
        // turn it on when it is off.
        if (!playServicesAvailable) {
            showNoPlayServicesAvailable();
        } else if (GameConstants.cloudSaveEnabled) {
            showDisableSave();
        } else {
            showEnableSave();
        }
    }

    private void showSavedGamesUI() {
        // Opens the Play Games saved-games picker with the add and delete buttons allowed and at
        // most five saves listed; the choice comes back in onActivityResult.
        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(this);
        Task<Intent> intentTask = snapshotsClient.getSelectSnapshotIntent(
                "See My Saves", true, true, 5);

        intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                startActivityForResult(intent, RC_SAVED_GAMES);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Decides by the returned extras, not by the request code: a chosen save becomes
        // mCurrentSaveName and is loaded, and the new-save button uploads the local state under
        // the default name. A null intent does nothing.
        if (data != null) {
            if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                // Load a snapshot.
                SnapshotMetadata snapshotMetadata = data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                mCurrentSaveName = snapshotMetadata.getUniqueName();
                //Restore the game state from the snapshot
                loadSnapshot();
            } else if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
                // Creating a new snapshot
                mCurrentSaveName = "VampireSudokuStatus"; //default name
                Log.i("V-SUDOKU", "creating a new Snapshot");
                saveSnapshot();
            }
        }
    }

    /**
     * Opens or creates the save named mCurrentSaveName, builds a fresh payload with cloudSave and
     * commits it. Only a successful commit turns cloud saving on and stores lastCloudSave and
     * cloudSaveEnabled in preferences, so the next time check compares against the time just
     * uploaded.
     */
    private void saveSnapshot() {
        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(this);
        snapshotsClient.open(mCurrentSaveName, true).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.e("V-SUDOKU", "Error while opening Snapshot.", task.getException());
                showToast(getRString(R.string.cloudSynchFailed));
                return;
            }
            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
            Snapshot snapshot = result.getData();
            // getData is null when the open reports an unresolved conflict; then nothing is
            // written and no message is shown.
            if (snapshot != null) {
                try {
                    cloudSave();
                    // The payload is the JSON text as UTF-8 bytes; writeSnapshot adds the cover
                    // image and the description.
                    writeSnapshot(snapshot, json.toString().getBytes("utf-8"), "VampireSudoku Game Synch")
                            .addOnCompleteListener(writeTask -> {
                                if (writeTask.isSuccessful()) {
                                    GameConstants.cloudSaveEnabled = true;
                                    //Save Preferences
                                    SharedPreferences.Editor prefEditor = getPreferences(Context.MODE_PRIVATE).edit();
                                    prefEditor.putLong("lastCloudSave", GameConstants.lastCloudSave);
                                    prefEditor.putBoolean("cloudSaveEnabled", GameConstants.cloudSaveEnabled);
                                    prefEditor.commit();
                                    Log.i("V-SUDOKU", "saveSnapshot() succeeded. lastCloudSave=" + String.valueOf(GameConstants.lastCloudSave));
                                    showToast(getRString(R.string.cloudSynchComplete));
                                } else {
                                    Log.e("ERR", writeTask.getException() + "");
                                    showToast(getRString(R.string.cloudSynchFailed));
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("V-SUDOKU", "Error while saving Snapshot.", e);
                    showToast(getRString(R.string.cloudSynchFailed));
                }
            }
        });
    }

    /**
     * Replaces the snapshot contents with the given bytes, sets the cover image from the story
     * layout bitmap and the description, and commits; commitAndClose also closes the snapshot, so
     * it cannot be written again afterwards.
     */
    private Task<SnapshotMetadata> writeSnapshot(@NonNull Snapshot snapshot,
                                                 byte[] data,
                                                 String Desc) {
        // Set the data payload for the snapshot.
        snapshot.getSnapshotContents().writeBytes(data);
        // Create the change operation
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setCoverImage(getGc().storyLayout.gfxBitmap)
                .setDescription(Desc)
                .build();
        // Commit the operation
        return PlayGames.getSnapshotsClient(this).commitAndClose(snapshot, metadataChange);
    }

    /**
     * Opens the current save, letting Play Games resolve any conflict in favour of the most
     * recently modified version, parses its contents into json and, only when that worked, applies
     * it with cloudRestore. Read or parse errors show the failure toast and yield null, which the
     * completion step skips.
     */
    Task<byte[]> loadSnapshot() {
        final SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(this);
        return snapshotsClient.open(mCurrentSaveName, /* createIfNotFound = */ true,
                        SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                //The failure Listener
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.e("V-SUDOKU", "Error while opening Snapshot.", exception);
                        showToast(getRString(R.string.cloudSynchFailed));
                    }
                })
                //The "in-between level" processing
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    //Snapshot was opened
                    @Override
                    public byte[] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                            throws Exception {
                        Snapshot snapshot = task.getResult().getData();
                        try {
                            // Parsing before returning the bytes means a malformed save is caught
                            // here and reaches the completion step as null instead of reaching
                            // cloudRestore.
                            json = new JSONObject(new String(snapshot.getSnapshotContents().readFully()));
                            return snapshot.getSnapshotContents().readFully();
                        } catch (IOException | JSONException e) {
                            Log.e("V-SUDOKU", "Error while reading Snapshot.", e);
                            showToast(getRString(R.string.cloudSynchFailed));
                            return null;
                        }
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<byte[]>() {
                    @Override
                    public void onComplete(@NonNull Task<byte[]> task) {
                        //Read JSON into fields
                        //only from a save that was opened and read; a failure has shown its message
                        if (task.isSuccessful() && task.getResult() != null) {
                            Log.i("V-SUDOKU", "JSONObject read from Play file");
                            cloudRestore();
                            showToast(getRString(R.string.cloudSynchComplete));
                        }
                    }
                });
    }

    /**
     * Reads only the lastCloudSave time of the cloud copy and compares it with the local one. With
     * saveGame true it uploads unless the cloud copy is newer, in which case it asks; with false
     * it only speaks up when the cloud is newer. Example: local 1000 and cloud 2000 with saveGame
     * true show the overwrite question, while cloud 500 uploads at once.
     */
    private void getSnapshotTime(boolean saveGame) {
        // Cleared first so that any failure to read leaves null, which the completion step turns
        // into -1.
        innerjson = null;
        // Two Outcomes:
        // 1. Trying to save / overwrite the game. Then the overwrite option should be displayed.
        // 2. Trying to download something from the cloud
        final SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(this);
        // Same conflict policy as loadSnapshot, so the time compared here belongs to the version
        // loadSnapshot would read.
        snapshotsClient.open(mCurrentSaveName, /* createIfNotFound = */ true,
                        SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                //The failure Listener
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.e("V-SUDOKU", "getSnapshotTime() - Error while opening Snapshot", exception);
                        Log.e("V-SUDOKU", "getSnapshotTime() - Error while opening Snapshot - statusCode=" + String.valueOf(((ApiException) exception).getStatusCode()));
                        showToast(getRString(R.string.cloudSynchFailed));
                    }
                })
                //The "in-between level" processing
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    //Snapshot was opened
                    @Override
                    public byte[] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                            throws Exception {
                        Snapshot snapshot = task.getResult().getData();
                        try {
                            // Only IOException is caught here; a JSONException fails this task, as
                            // does a failed open through getResult, and the completion step then
                            // finds innerjson still null.
                            innerjson = new JSONObject(new String(snapshot.getSnapshotContents().readFully()));
                            Log.i("V-SUDOKU", "JSONObject read from Play file - continueWith");
                        } catch (IOException e) {
                            Log.e("V-SUDOKU", "Error while reading Snapshot.", e);
                            showToast(getRString(R.string.cloudSynchFailed));
                        }
                        return null;
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<byte[]>() {
                    @Override
                    public void onComplete(@NonNull Task<byte[]> task) {
                        Log.i("V-SUDOKU", "JSONObject read from Play file");
                        //Two options. Either the file can't be read.
                        //innerjson=null.
                        //In this case, cloudSaveAvailable=-1.
                        //Or the json contains a date.
                        if (innerjson == null) {
                            Log.i("V-SUDOKU", "JSONObject read from Play file - innerjson=null");
                            // -1 means no usable cloud time was found.
                            GameConstants.lastCloudSaveAvailable = -1;
                        } else {
                            try {
                                GameConstants.lastCloudSaveAvailable = innerjson.getLong("lastCloudSave");
                                Log.i("V-SUDOKU", "getSnapshotTime" + " lastCloudSaveAvailable=" +
                                        String.valueOf(GameConstants.lastCloudSaveAvailable) +
                                        " vs lastCloudSave="
                                        + String.valueOf(GameConstants.lastCloudSave));
                                //Compare whether the available game is older
                                if (saveGame) {
                                    Log.i("V-SUDOKU", "getSnapshotDate saveGame=true - Checking for save or overwrite");
                                    // Only a strictly newer cloud time leads to the question;
                                    // equal times upload directly.
                                    if (GameConstants.lastCloudSaveAvailable > GameConstants.lastCloudSave) {
                                        //Display overwrite option
                                        showOverwriteSave();
                                    } else {
                                        //Save game into cloud.
                                        saveSnapshot();
                                    }
                                } else {
                                    //Notify download only if currently possible
                                    if (GameConstants.lastCloudSaveAvailable > GameConstants.lastCloudSave) {
                                        // At start-up (saveGame false) nothing is uploaded: with
                                        // saving on the player may overwrite either side, with
                                        // saving off only a load is offered.
                                        if (GameConstants.cloudSaveEnabled) {
                                            //Display overwrite option
                                            showOverwriteSave();
                                        } else {
                                            //Display newer save option
                                            showNewerSaveAvailable();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("V-SUDOKU", e.getMessage());
                                e.printStackTrace();
                                GameConstants.lastCloudSaveAvailable = -1L;
                                Log.i("V-SUDOKU", "Error in getSnapshotTime" + " lastCloudSaveAvailable=" +
                                        String.valueOf(GameConstants.lastCloudSaveAvailable) +
                                        " vs lastCloudSave="
                                        + String.valueOf(GameConstants.lastCloudSave));
                            }
                        }
                        // When no cloud time could be read, a save request uploads straight away,
                        // so a first upload or an unreadable save is replaced by the local data.
                        if ((saveGame) && (GameConstants.lastCloudSaveAvailable == -1)) {
                            Log.i("V-SUDOKU", "getSnapshotDate saveGame=true - failed to retrieve snapshotTime. Saving now directly");
                            saveSnapshot();
                        }
                    }
                });
    }

    /**
     * Builds a new payload in order: high scores, the preference copy, then a fresh lastCloudSave
     * time. The time is set in GameConstants before the upload starts, so saveSnapshot stores this
     * same value in preferences after a successful commit.
     */
    private void cloudSave() {
        //Add high scores
        json = new JSONObject();
        highscore.cloudSave(json);

        //Rearrange preferences into JSON
        savePreferencesToJSON(getPreferences(Context.MODE_PRIVATE));
        //Add time-stamp
        GameConstants.lastCloudSave = System.currentTimeMillis();
        try {
            json.put("lastCloudSave", GameConstants.lastCloudSave);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("V-SUDOKU", "cloudSave() error in putting the lastCloudSaveDate");
        }
        Log.i("V-SUDOKU", "cloudSave() executed");
    }

    /**
     * Applies json in order: timestamp, high scores, preferences into the editor, commit, then
     * retrievePreferences to load them into the running game. If the timestamp is missing,
     * lastCloudSaveAvailable keeps its earlier value, which the end of this method copies into
     * lastCloudSave.
     */
    private void cloudRestore() {
        //Read the time-stamp
        try {
            GameConstants.lastCloudSave = json.getLong("lastCloudSave");
            GameConstants.lastCloudSaveAvailable = GameConstants.lastCloudSave;
            GameConstants.cloudSaveEnabled = true;
        } catch (Exception e) {
            GameConstants.cloudSaveEnabled = false;
            e.printStackTrace();
            Log.e("V-SUDOKU", "cloudRestore() error in retrieving the lastCloudSaveDate");
        }
        // Read JSON and reapply
        highscore.cloudRestore(json);
        SharedPreferences.Editor prefEditor = getPreferences(Context.MODE_PRIVATE).edit();
        retrievePreferencesFromJSON(prefEditor);
        prefEditor.commit();
        retrievePreferences(getPreferences(Context.MODE_PRIVATE));
        // retrievePreferences has just re-read cloudSaveEnabled and lastCloudSave from
        // preferences, and the keys written by retrievePreferencesFromJSON here do not include
        // them, so the cloud values are set again afterwards.
        GameConstants.cloudSaveEnabled = true;
        GameConstants.lastCloudSave = GameConstants.lastCloudSaveAvailable;
        Log.i("V-SUDOKU", "cloudRestore() executed - lastCloudSave=" + String.valueOf(GameConstants.lastCloudSave));
    }

    /*
     * Saves game information and the status of the game into a bundle
     */
    @Override
    public Bundle saveState() {
        // Writes the keys restoreState reads. The elapsed time is recomputed as now minus
        // gameStartTime, so restoreState can rebuild the start time without counting the time the
        // activity was away.
        Bundle btl = new Bundle();

        //Save super class
        btl.putBundle("super", super.saveState());
        //Save tutorial
        btl.putBundle("tutorial", tutorial.saveState());

        btl.putBoolean("cloudSaveEnabled", GameConstants.cloudSaveEnabled);
        btl.putLong("lastCloudSave", GameConstants.lastCloudSave);

        //Save constants
        btl.putInt("gameStatus", GameConstants.gameStatus);
        btl.putInt("selectedInterface", GameConstants.selectedInterface);
        btl.putBoolean("playMusic", GameConstants.playMusic);
        btl.putBoolean("playSFX", GameConstants.playSFX);
        btl.putInt("rateCounter2", GameConstants.rateCounter);
        btl.putBoolean("rateDialogShown2", GameConstants.rateDialogShown);

        //Save classes
        btl.putBundle("highscore", highscore.saveState());
        btl.putBundle("playfield", playfield.saveState());
        btl.putBundle("numberPad", numberPad.saveState());
        btl.putInt("buttonPad.selectedButton", getGc().buttonPad.selectedButton);
        btl.putString("titleText", getGc().titleText.getText());
        btl.putLong("gameStartTime", gameStartTime);
        btl.putLong("gameStopTime", gameStopTime);
        gameElapsedTime = System.currentTimeMillis() - gameStartTime;
        btl.putLong("gameElapsedTime", gameElapsedTime);
        btl.putBoolean("solvePushed", solvePushed);
        btl.putString("playerName", playerName);
        btl.putBoolean("nameEntered", nameEntered);
        btl.putBoolean("dPadUsed", dPadUsed);
        btl.putInt("lastHighscorePosition", lastHighscorePosition);
        btl.putBoolean("helpModeShowConflict", helpModeShowConflict);
        btl.putBoolean("helpModePencilIn", helpModePencilIn);
        btl.putBoolean("helpModeShowWrongMoves", helpModeShowWrongMoves);
        btl.putBoolean("helpMode", helpMode);
        btl.putBoolean("helpModeUsed", helpModeUsed);
        btl.putBoolean("IS_LOCKED", GameConstants.IS_LOCKED);

        btl.putBundle("story", story.saveState());

        Log.i("V-SUDOKU", "saveState() - Game Status: " + String.valueOf(GameConstants.gameStatus));
        return btl;
    }

    /*
     * Stops all sound effects
     */
    private void stopSounds() {
        getSc().stopSounds();
    }

    @Override
    public boolean shouldDisplayAd() {
        // Ads only in the intro and only in portrait.
        return (GameConstants.gameStatus == GameConstants.IN_INTRO) && getGc().portrait_mode;
    }

    @Override
    public GameView createGameView() {
        return new GameView(this, this);
    }

    @Override
    public void toIntro() {
        // Enters the intro and counts visits: rateCounter grows on each visit until it exceeds 10,
        // then the rate dialog shows once. From 0, visits 1 to 11 raise it to 11 and visit 12
        // shows the dialog; rateDialogShown then stops both the dialog and further counting.
        stopSounds();
        Log.i("V-SUDOKU", "Sounds stopped");
        stopSounds();
        GameConstants.gameStatus = GameConstants.IN_INTRO;
        getSc().playMusic[getSc().WELCOME_SOUND] = true;
        setText(getRString(R.string.welcome));
        getGameView().getGameThread().resetTime();
        //Show the rate dialog
        if ((GameConstants.rateCounter > 10) && (!GameConstants.rateDialogShown)) {
            GameConstants.rateDialogShown = true;
            showRateDialog();
        } else {
            GameConstants.rateCounter++;
        }
        handleStatusChange();
        Log.i("V-SUDOKU", "toIntro() executed");
    }

    /*
     * Checks if the level which needs to be solved has been solved.
     * If yes, it directs the game into the high score screen. If
     * no, it checks if there are errors or mistakes and displays them if needed.
     */
    public void checkIfSolved() {
        // Clears old highlights, then either finishes the level or marks conflicts, and finally
        // applies the help aids. Conflicts are marked once the grid is full, or at any time while
        // conflict help is on. The help aids also run after a solve, on the finished grid.
        Log.i("V-SUDOKU", "checkIfSolved()");
        playfield.clearHighlights();
        //Check whether the game was solved
        if (playfield.isSolved()) {
            // The stop time is taken here, before any dialog opens, so time spent typing a name is
            // not counted.
            gameStopTime = System.currentTimeMillis();
            Log.i("V-SUDOKU", "checkIfSolved() - game was solved. Going to Aftergame");
            nameEntered = false;
            lastHighscorePosition = -1;
            toAfterGame();
        } else {
            //If the game wasn't solved, the playfield will be checked for errors.
            if ((playfield.isFilled()) || ((helpMode) && (helpModeShowConflict))) {
                playfield.consistencyCheck(true, false);
                Log.i("V-SUDOKU", "checkIfSolved() - game not solved. Showing conflicts");
            }
        }
        if (helpMode) {
            if (helpModeShowWrongMoves) {
                if (playfield.markWrongEntries()) {
                    getSc().playSound[getSc().BUZZ_SOUND] = true;
                }
                Log.i("V-SUDOKU", "checkIfSolved() - Wrong entries marked");
            }
            if (helpModePencilIn) {
                playfield.autoPencilIn();
                Log.i("V-SUDOKU", "checkIfSolved() - Auto pencil in applied");
            }
        }
    }

    /**
     * Handles Updates of achievements when story was completed
     */
    private void updateStoryAchievements() {
        // Runs on every after-game; Play Games ignores an unlock of an achievement that is already
        // unlocked, so no record of earlier unlocks is needed.
        if (story.firstRiddleSolved()) {
            PlayGames.getAchievementsClient(this)
                    .unlock(getString(R.string.achievement_story_starter));
        }
        if (story.lastRiddleSolved()) {
            PlayGames.getAchievementsClient(this)
                    .unlock(getString(R.string.achievement_story_finisher));
        }
    }

    /**
     * Handles Updates of achievements when a level is completed
     */
    private void updateCompletionAchievements() {
        //Solved the first level achievement
        if (playfield.realDifficulty == 1) {
            // Difficulties 1 to 6 each unlock their own achievement; any other value unlocks none
            // but still counts toward the totals below.
            PlayGames.getAchievementsClient(this)
                    .unlock(getString(R.string.achievement_solve_4x4));
        } else if (playfield.realDifficulty == 2) {
            PlayGames.getAchievementsClient(this)
                    .unlock(getString(R.string.achievement_solve_easy_9x9));
        } else if (playfield.realDifficulty == 3) {
            PlayGames.getAchievementsClient(this)
                    .unlock(getString(R.string.achievement_solve_medium_9x9));
        } else if (playfield.realDifficulty == 4) {
            PlayGames.getAchievementsClient(this)
                    .unlock(getString(R.string.achievement_solve_hard_9x9));
        } else if (playfield.realDifficulty == 5) {
            PlayGames.getAchievementsClient(this)
                    .unlock(getString(R.string.achievement_solve_guru_16x16));
        } else if (playfield.realDifficulty == 6) {
            PlayGames.getAchievementsClient(this)
                    .unlock(getString(R.string.achievement_solve_insane_16x16));
        }

        //Incremental achievements
        PlayGames.getAchievementsClient(this)
                .increment(getString(R.string.achievement_solve_10_games), 1);
        // Every finished level adds one step to each count-based achievement at once.
        PlayGames.getAchievementsClient(this)
                .increment(getString(R.string.achievement_solve_20_games), 1);
        PlayGames.getAchievementsClient(this)
                .increment(getString(R.string.achievement_solve_50_games), 1);
        PlayGames.getAchievementsClient(this)
                .increment(getString(R.string.achievement_solve_100_games), 1);
        PlayGames.getAchievementsClient(this)
                .increment(getString(R.string.achievement_solve_500_games), 1);
    }

    /**
     * This method updates achievements on time performance
     */
    private void updateTimeAchievements() {
        // achievedTime is in milliseconds, so the limits are 41, 301, 601, 1201, 3601 and 7201
        // seconds. Example: a difficulty 2 level solved in 300000 ms is below 301000 and unlocks;
        // 301000 exactly does not.
        long achievedTime = gameStopTime - gameStartTime;
        //Solved time-challenge levels
        if (playfield.realDifficulty == 1) {
            if (achievedTime < 41000L) {
                PlayGames.getAchievementsClient(this)
                        .unlock(getString(R.string.achievement_time_challenge_4x4));
            }
        } else if (playfield.realDifficulty == 2) {
            if (achievedTime < 301000L) {
                PlayGames.getAchievementsClient(this)
                        .unlock(getString(R.string.achievement_time_challenge_easy_9x9));
            }
        } else if (playfield.realDifficulty == 3) {
            if (achievedTime < 601000L) {
                PlayGames.getAchievementsClient(this)
                        .unlock(getString(R.string.achievement_time_challenge_medium_9x9));
            }
        } else if (playfield.realDifficulty == 4) {
            if (achievedTime < 1201000L) {
                PlayGames.getAchievementsClient(this)
                        .unlock(getString(R.string.achievement_time_challenge_hard_9x9));
            }
        } else if (playfield.realDifficulty == 5) {
            if (achievedTime < 3601000L) {
                PlayGames.getAchievementsClient(this)
                        .unlock(getString(R.string.achievement_solve_guru_16x16));
            }
        } else if (playfield.realDifficulty == 6) {
            if (achievedTime < 7201000L) {
                PlayGames.getAchievementsClient(this)
                        .unlock(getString(R.string.achievement_time_challenge_insane_16x16));
            }
        }
    }

    /**
     * This method returns the id defined by google of the leaderboard for
     * a specific difficulty level of sudoku
     *
     * @param difficulty the difficulty level of the sudoku game
     * @return the leaderboard id associated with the difficulty
     */
    private String getLeaderboardId(int difficulty) {
        // Any value other than 1 to 5, such as 0 or 7, falls through to the last board.
        if (difficulty == 1) {
            return getString(R.string.leaderboard_4x4_sudoku_leaderboard);
        } else if (difficulty == 2) {
            return getString(R.string.leaderboard_9x9_easy_sudoku_leaderboard);
        } else if (difficulty == 3) {
            return getString(R.string.leaderboard_9x9_medium_sudoku_leaderboard);
        } else if (difficulty == 4) {
            return getString(R.string.leaderboard_9x9_hard_sudoku_leaderboard);
        } else if (difficulty == 5) {
            return getString(R.string.leaderboard_16x16_guru_sudoku_leaderboard);
        } else {
            return getString(R.string.leaderboard_16x16_insane_sudoku_leaderboard);
        }
    }

    /**
     * This method handles the leaderboard update after the completion of a sudoku game
     *
     * @param difficulty the difficulty level of the game
     * @param time       the time it took the player to complete the game
     */
    private void updateLeaderboard(int difficulty, long time) {
        // Submit the score to the leaderboard associated with difficulty
        PlayGames.getLeaderboardsClient(this).
                submitScore(getLeaderboardId(difficulty), time);
    }

    /**
     * This method will display the game achievements screen
     */
    public void showAchievements() {
        PlayGames.getAchievementsClient(this)
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    /**
     * This method will display the leaderboard screen
     *
     * @param difficulty the difficulty level of the last game played
     */
    public void showLeaderboard(int difficulty) {
        PlayGames.getLeaderboardsClient(this)
                .getLeaderboardIntent(getLeaderboardId(difficulty))
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    /**
     * This method will display the entire leaderboard screen
     * with all levels
     */
    public void showLeaderboardDialog() {
        // Lists every leaderboard and reuses the leaderboard request code.
        PlayGames.getLeaderboardsClient(this)
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    public void toAfterGame() {
        // Marks the playfield invalid before saving, so the stored training level is no longer
        // offered for resume by toLevelSelect. Story levels advance the story and go to the story
        // after-game; training levels show try-again after the solve button, or run the high score
        // check once.
        playfield.isValid = false;

        //Save Playfield to Preferences
        SharedPreferences.Editor prefEditor = getPreferences(Context.MODE_PRIVATE).edit();
        savePreferences(prefEditor);
        prefEditor.commit();

        if (GameConstants.gameStatus == GameConstants.IN_STORY_GAME) {
            // Read as (no solve button and no help) or cheat mode; with cheatMode set, even a
            // level solved with help counts.
            if ((!solvePushed) && (!helpModeUsed) || (GameConstants.cheatMode)) {
                updateCompletionAchievements();
            }
            //Default direction is next step without highscore entry
            story.next();
            //get a new snapshot here
            if (GameConstants.cloudSaveEnabled) {
                // The story step just advanced is uploaded, or the overwrite question asked, when
                // cloud saving is on.
                Log.i("V-SUDOKU", "toAfterGame() called from a story level - calling getSnapshotTime to save the game progress");
                getSnapshotTime(true);
            }
            GameConstants.desiredGameStatus = GameConstants.IN_STORY_AFTER_GAME;
            if (GameConstants.isLocked()) {
                displayInterstitial();
            } else {
                innerToAfterGame();
            }
        } else {
            Log.i("V-SUDOKU", "toAfterGame. nameEntered=" + String.valueOf(nameEntered));
            if (solvePushed) {
                setText(getRString(R.string.tryAgain));
                getSc().playSound[getSc().BOMB_SOUND] = true;
                innerToAfterGame();
            } else if (!nameEntered) {
                // Finishing a training level marks the tutorial as shown, so toLevelSelect stops
                // offering it.
                tutorial.tutorialWasShown = true;
                checkForHighscore();
                innerToAfterGame();
            }
        }

        //Hey Garbage Collector, can you do me a favor?
        System.gc();
    }

    public void innerToAfterGame() {
        // Sounds stop only when entering from outside the after-game states, so a second call does
        // not stop them again. A story game maps to the story after-game, and every other state
        // except that one to the training after-game.
        if ((GameConstants.gameStatus != GameConstants.IN_AFTER_GAME) &&
                (GameConstants.gameStatus != GameConstants.IN_STORY_AFTER_GAME)) {
            stopSounds();
        }
        if (GameConstants.gameStatus == GameConstants.IN_STORY_GAME) {
            GameConstants.gameStatus = GameConstants.IN_STORY_AFTER_GAME;
        } else if (GameConstants.gameStatus != GameConstants.IN_STORY_AFTER_GAME) {
            GameConstants.gameStatus = GameConstants.IN_AFTER_GAME;
        }
        getSc().playMusic[getSc().GAME_OVER_SOUND] = true;
        getGc().buttonPad.adjustSelectedButton();
        System.gc();
        // Story achievements are checked on every after-game, training ones included.
        updateStoryAchievements();
        handleStatusChange();
    }

    /**
     * This method restores the playfield from the preferences
     * with respect to difficulty and gameStatus.
     */
    private void restorePlayfieldFromPreferences(int gameSt) {
        // gameSt picks the key set: story states use the keys prefixed with "Story", all others
        // the plain training keys. The playfield reads its own part first; elapsed time and help
        // flags default to -1 and false when absent.
        Log.i("V-SUDOKU", "restorePlayfieldFromPreferences() called");
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if (pref != null) {
            playfield.restoreStateFromPreferences(pref, gameSt);
            if (GameConstants.isStoryGameMode(gameSt)) {
                //Restore Story State
                gameElapsedTime = pref.getLong("StorygameElapsedTime", -1L);
                helpMode = pref.getBoolean("StoryhelpMode", false);
                helpModeUsed = pref.getBoolean("StoryhelpModeUsed", false);
                helpModePencilIn = pref.getBoolean("StoryhelpModePencilIn", false);
                helpModeShowWrongMoves = pref.getBoolean("StoryhelpModeShowWrongMoves", false);
                helpModeShowConflict = pref.getBoolean("StoryhelpModeShowConflict", false);
            } else {
                //Retrieve Training Data
                gameElapsedTime = pref.getLong("gameElapsedTime", -1L);
                helpMode = pref.getBoolean("helpMode", false);
                helpModeUsed = pref.getBoolean("helpModeUsed", false);
                helpModePencilIn = pref.getBoolean("helpModePencilIn", false);
                helpModeShowWrongMoves = pref.getBoolean("helpModeShowWrongMoves", false);
                helpModeShowConflict = pref.getBoolean("helpModeShowConflict", false);
            }
        }
    }

    /**
     * In the Training mode, the player can decide the difficulty of the next level
     */
    public void toLevelSelect() {
        //Stop the music
        stopSounds();
        // The training playfield is reloaded from preferences on every visit, so the resume offer
        // reflects the last save rather than what is in memory.
        GameConstants.gameStatus = GameConstants.IN_LEVEL_SELECT;

        //Restore current Playfield
        restorePlayfieldFromPreferences(GameConstants.IN_GAME);

        //Show hint explaining the continue capability
        if (playfield.isValid) {
            setText(getRString(R.string.resumeGame));
            showResumeDialog();
        } else if (!tutorial.tutorialWasShown) {
            setText(getRString(R.string.welcome));
            showTutorialDialog();
        } else {
            setText(getRString(R.string.levelSelect));
        }

        //Hey Garbage Collector, can do me a favor?
        System.gc();

        handleStatusChange();
    }

    public void toGenerate() {
        // Only sets flags and the screen: GameConstants.startGeneration is raised for the
        // playfield, and emergencyBreak is lowered after back() may have raised it.
        stopSounds();
        GameConstants.gameStatus = GameConstants.IN_GENERATION;
        getSc().playMusic[getSc().GENERATING_SOUND] = true;
        setText(getRString(R.string.generatingField));
        //this flag will be noted inside the playfield class
        GameConstants.startGeneration = true;
        playfield.emergencyBreak = false;

        //Hey Garbage Collector, can do me a favor?
        System.gc();

        handleStatusChange();
    }

    /**
     * directive is the state to enter: training, story game or story tutorial. newGame restarts
     * the timer and clears help; a resumed game keeps the start time the caller set. solvePushed
     * is cleared either way, and focus goes to the playfield at cell 0,0.
     */
    public void toGame(boolean newGame, int directive) {
        //Hey Garbage Collector, can do me a favor?
        System.gc();

        playfield.emergencyBreak = false;
        stopSounds();
        GameConstants.gameStatus = directive;
        numberPad.actionDifficulty();
        playfield.selectField(0, 0);
        //Avoid interaction with button pad from before
        getGc().buttonPad.reset();

        if (newGame) {
            gameStartTime = System.currentTimeMillis();
            //Reset help
            helpMode = false;
            helpModeUsed = false;
        }
        solvePushed = false;
        //Put focus on playfield
        GameConstants.selectedInterface = GameConstants.PLAYFIELD;
        if (GameConstants.gameStatus == GameConstants.IN_GAME) {
            setText(getRString(R.string.welcome) + " " + getRString(R.string.levelShort) + " "
                    + playfield.difficultyText());
        } else if (GameConstants.inStoryGameMode()) {
            // Riddle numbers are shown counting from 1: index 0 appears as 1 of
            // Story.STORY_RIDDLES.
            setText(getRString(R.string.vampireRiddle) + " " + (story.getRiddle() + 1)
                    + "/" + Story.STORY_RIDDLES);
        }

        getGameView().startGame();

        // The story tutorial shares the setup above and then resets the tutorial and retitles the
        // screen.
        if (directive == GameConstants.IN_STORY_TUTORIAL) {
            //Special Case - Tutorial section within the story game
            tutorial.reset();
            setText(getRString(R.string.tutorial));
            //move cursor to a non-prefilled field
            playfield.moveCursor(1, 7);
        }
        handleStatusChange();
    }

    @Override
    public synchronized void toTutorial() {
        // Loads a fixed layout at difficulty 3 and marks the playfield invalid, so level select
        // never offers to resume the tutorial. synchronized like onDestroy, so both take the same
        // lock on this activity and never run at the same time.
        playfield.emergencyBreak = false;
        stopSounds();
        GameConstants.gameStatus = GameConstants.IN_TUTORIAL;

        //Set invalid to disable direct resume
        playfield.isValid = false;
        playfield.setDifficulty(3);
        actionDifficulty();
        //get a tutorial level for the playfield
        playfield.fromString("300000h0000b0a0i000i0hfe00000000000bh0ag0be0f00c000000dci0d0g0000ge000c00f00000000", true);
        playfield.selectField(0, 0);
        //Put Focus on Playfield
        GameConstants.selectedInterface = GameConstants.PLAYFIELD;

        //Avoid interaction with button pad from before
        getGc().buttonPad.reset();

        tutorial.reset();
        setText(getRString(R.string.tutorial));

        //Hey Garbage Collector, can do me a favor?
        System.gc();

        handleStatusChange();
    }

    public void toStoryGameAfterRestore() {
        // Re-enters the story game without touching playfield or timer, which the callers have
        // already set.
        stopSounds();
        GameConstants.gameStatus = GameConstants.IN_STORY_GAME;
        getGc().buttonPad.adjustSelectedButton();
        playfield.emergencyBreak = false;
        setText(getRString(R.string.vampireRiddle) + " " + (story.getRiddle() + 1)
                + "/" + Story.STORY_RIDDLES);
        handleStatusChange();
    }

    /*
     * This method calls the game screen
     */
    public void toGameAfterRestore() {
        // Leaves timer and playfield as restored; only the state, the button pad selection and the
        // screen change.
        stopSounds();
        playfield.emergencyBreak = false;
        GameConstants.gameStatus = GameConstants.IN_GAME;
        getGc().buttonPad.adjustSelectedButton();
        handleStatusChange();
    }

    public void toStory() {
        // Always reloads the story playfield from preferences. If the story's current step is an
        // action step, the game starts without restarting the timer; otherwise the story text
        // screen is shown.
        stopSounds();
        playfield.emergencyBreak = false;
        //Restore the story playfield
        restorePlayfieldFromPreferences(GameConstants.IN_STORY_GAME);

        if (story.isActionStep()) {
            //Actually, the story game is launched.
            toGame(false, GameConstants.IN_STORY_GAME);
        } else {
            //only text is displayed on the screen
            GameConstants.gameStatus = GameConstants.IN_STORY;
        }

        handleStatusChange();
    }

    /**
     * Copies preference values into json under the same key names, so retrievePreferencesFromJSON
     * can write them back one to one. Missing preferences are copied as their defaults (-1, false,
     * 0 or an empty string), and the story part goes first. An exception ends the copy early and
     * leaves the keys already put.
     */
    private void savePreferencesToJSON(@NonNull SharedPreferences pref) {
        try {
            // - The Training Playfield State
            // - The Training Playfield Undos
            // - Name
            // - Tutorial
            // - Training Help Data
            // - Training game elapsed time
            // - The Story Playfield State
            // - The Story Playfield Undos
            // - Story Help Data
            // - Story game elapsed time
            story.savePreferencesToJSON(json, pref);

            // The player name falls back to the one in memory when preferences hold none.
            json.put("playerName", pref.getString("playerName", playerName));
            // - Story Data
            json.put("StorygameElapsedTime", pref.getLong("StorygameElapsedTime", -1L));
            json.put("StoryhelpMode", pref.getBoolean("StoryhelpMode", false));
            json.put("StoryhelpModeUsed", pref.getBoolean("StoryhelpModeUsed", false));
            json.put("StoryhelpModePencilIn", pref.getBoolean("StoryhelpModePencilIn", false));
            json.put("StoryhelpModeShowWrongMoves", pref.getBoolean("StoryhelpModeShowWrongMoves", false));
            json.put("StoryhelpModeShowConflict", pref.getBoolean("StoryhelpModeShowConflict", false));
            //Training Data
            json.put("gameElapsedTime", pref.getLong("gameElapsedTime", -1L));
            json.put("helpMode", pref.getBoolean("helpMode", false));
            json.put("helpModeUsed", pref.getBoolean("helpModeUsed", false));
            json.put("helpModePencilIn", pref.getBoolean("helpModePencilIn", false));
            json.put("helpModeShowWrongMoves", pref.getBoolean("helpModeShowWrongMoves", false));
            json.put("helpModeShowConflict", pref.getBoolean("helpModeShowConflict", false));
            json.put("tutorialWasShown", pref.getBoolean("tutorialWasShown", false));

            //Playfield Data
            json.put("Storyfields", pref.getString("Storyfields", ""));
            json.put("StorysetDifficulty", pref.getInt("StorysetDifficulty", 0));
            json.put("StoryrealDifficulty", pref.getInt("StoryrealDifficulty", 0));
            json.put("StoryfieldNumber", pref.getInt("StoryfieldNumber", 0));
            json.put("Storyexcludes", pref.getString("Storyexcludes", ""));
            json.put("StorysolutionString", pref.getString("StorysolutionString", ""));
            json.put("StoryisValid", pref.getBoolean("StoryisValid", false));
            json.put("fields", pref.getString("fields", ""));
            json.put("setDifficulty", pref.getInt("setDifficulty", 0));
            json.put("realDifficulty", pref.getInt("realDifficulty", 0));
            json.put("fieldNumber", pref.getInt("fieldNumber", 0));
            json.put("excludes", pref.getString("excludes", ""));
            json.put("solutionString", pref.getString("solutionString", ""));
            json.put("isValid", pref.getBoolean("isValid", false));
            json.put("StorycurrentUndo", pref.getInt("StorycurrentUndo", 0));
            json.put("StoryundosStored", pref.getInt("StoryundosStored", 0));
            //Undo Data
            json.put("currentUndo", pref.getInt("currentUndo", 0));
            json.put("undosStored", pref.getInt("undosStored", 0));
            // For each undo slot x from 0 to Undo.MAX_UNDO - 1 four keys are copied; x = 0 gives
            // StoryundoField0, StoryundoExcludes0, undoField0 and undoExcludes0.
            for (int x = 0; x < Undo.MAX_UNDO; x++) {
                json.put("StoryundoField" + String.valueOf(x), pref.getString("StoryundoField" + String.valueOf(x), ""));
                json.put("StoryundoExcludes" + String.valueOf(x), pref.getString("StoryundoExcludes" + String.valueOf(x), ""));
                json.put("undoField" + String.valueOf(x), pref.getString("undoField" + String.valueOf(x), ""));
                json.put("undoExcludes" + String.valueOf(x), pref.getString("undoExcludes" + String.valueOf(x), ""));
            }
        } catch (Exception e) {
            Log.e("V-SUDOKU", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reverse of savePreferencesToJSON. The JSON getters throw on a missing key, so a payload
     * without, say, helpModeUsed stops there: keys before it stay in the editor and are committed
     * by cloudRestore, and the rest keep their old preference values.
     */
    private void retrievePreferencesFromJSON(@NonNull SharedPreferences.Editor editor) {
        try {
            // - The Training Playfield State
            // - The Training Playfield Undos
            // - Name
            // - Tutorial
            // - Training Help Data
            // - Training game elapsed time
            // - The Story Playfield State
            // - The Story Playfield Undos
            // - Story Help Data
            // - Story game elapsed time
            story.retrievePreferencesFromJSON(json, editor);

            editor.putString("playerName", json.getString("playerName"));
            // - Story Data
            editor.putLong("StorygameElapsedTime", json.getLong("StorygameElapsedTime"));
            editor.putBoolean("StoryhelpMode", json.getBoolean("StoryhelpMode"));
            editor.putBoolean("StoryhelpModeUsed", json.getBoolean("StoryhelpModeUsed"));
            editor.putBoolean("StoryhelpModePencilIn", json.getBoolean("StoryhelpModePencilIn"));
            editor.putBoolean("StoryhelpModeShowWrongMoves", json.getBoolean("StoryhelpModeShowWrongMoves"));
            editor.putBoolean("StoryhelpModeShowConflict", json.getBoolean("StoryhelpModeShowConflict"));
            //Retrieve Training Data
            editor.putLong("gameElapsedTime", json.getLong("gameElapsedTime"));
            editor.putBoolean("helpMode", json.getBoolean("helpMode"));
            editor.putBoolean("helpModeUsed", json.getBoolean("helpModeUsed"));
            editor.putBoolean("helpModePencilIn", json.getBoolean("helpModePencilIn"));
            editor.putBoolean("helpModeShowWrongMoves", json.getBoolean("helpModeShowWrongMoves"));
            editor.putBoolean("helpModeShowConflict", json.getBoolean("helpModeShowConflict"));
            editor.putBoolean("tutorialWasShown", json.getBoolean("tutorialWasShown"));

            //Playfield Data
            editor.putString("Storyfields", json.getString("Storyfields"));
            editor.putInt("StorysetDifficulty", json.getInt("StorysetDifficulty"));
            editor.putInt("StoryrealDifficulty", json.getInt("StoryrealDifficulty"));
            editor.putInt("StoryfieldNumber", json.getInt("StoryfieldNumber"));
            editor.putString("Storyexcludes", json.getString("Storyexcludes"));
            editor.putString("StorysolutionString", json.getString("StorysolutionString"));
            editor.putBoolean("StoryisValid", json.getBoolean("StoryisValid"));
            editor.putString("fields", json.getString("fields"));
            editor.putInt("setDifficulty", json.getInt("setDifficulty"));
            editor.putInt("realDifficulty", json.getInt("realDifficulty"));
            editor.putInt("fieldNumber", json.getInt("fieldNumber"));
            editor.putString("excludes", json.getString("excludes"));
            editor.putString("solutionString", json.getString("solutionString"));
            editor.putBoolean("isValid", json.getBoolean("isValid"));
            editor.putInt("StorycurrentUndo", json.getInt("StorycurrentUndo"));
            editor.putInt("StoryundosStored", json.getInt("StoryundosStored"));
            //Undo Data
            editor.putInt("currentUndo", json.getInt("currentUndo"));
            editor.putInt("undosStored", json.getInt("undosStored"));
            for (int x = 0; x < Undo.MAX_UNDO; x++) {
                editor.putString("StoryundoField" + String.valueOf(x), json.getString("StoryundoField" + String.valueOf(x)));
                editor.putString("StoryundoExcludes" + String.valueOf(x), json.getString("StoryundoExcludes" + String.valueOf(x)));
                editor.putString("undoField" + String.valueOf(x), json.getString("undoField" + String.valueOf(x)));
                editor.putString("undoExcludes" + String.valueOf(x), json.getString("undoExcludes" + String.valueOf(x)));
            }
        } catch (Exception e) {
            Log.e("V-SUDOKU", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * This method will be called whenever the game is restored. The preferences which
     * were stored before exiting the game are retrieved and used to restore the last
     * training session.
     */
    @Override
    public void retrievePreferences(SharedPreferences pref) {
        // The training playfield is always restored here; whether the story or the training help
        // set and elapsed time are loaded depends on GameConstants.inStoryGameMode() at this
        // moment. With null preferences only sound and the name are reset.
        super.retrievePreferences(pref);
        if (pref != null) {
            Log.i("V-SUDOKU", "Retrieved Preferences - Preferences were not null - playerName="
                    + pref.getString("playerName", "XXXX"));
            GameConstants.cloudSaveEnabled = pref.getBoolean("cloudSaveEnabled", false);
            GameConstants.lastCloudSave = pref.getLong("lastCloudSave", 0L);
            GameConstants.playMusic = pref.getBoolean("playMusic", true);
            GameConstants.playSFX = pref.getBoolean("playSFX", true);
            playerName = pref.getString("playerName", "");
            //Restore the training Playfield
            playfield.restoreStateFromPreferences(pref, GameConstants.IN_GAME);

            if (GameConstants.inStoryGameMode()) {
                Log.i("V-SUDOKU", "Retrieve Preferences - Retrieving Story Data");
                //Retrieve Story Data
                gameElapsedTime = pref.getLong("StorygameElapsedTime", -1L);
                helpMode = pref.getBoolean("StoryhelpMode", false);
                helpModeUsed = pref.getBoolean("StoryhelpModeUsed", false);
                helpModePencilIn = pref.getBoolean("StoryhelpModePencilIn", false);
                helpModeShowWrongMoves = pref.getBoolean("StoryhelpModeShowWrongMoves", false);
                helpModeShowConflict = pref.getBoolean("StoryhelpModeShowConflict", false);
            } else {
                Log.i("V-SUDOKU", "Retrieve Preferences - Retrieving Training Data");
                //Retrieve Training Data
                gameElapsedTime = pref.getLong("gameElapsedTime", -1L);
                helpMode = pref.getBoolean("helpMode", false);
                helpModeUsed = pref.getBoolean("helpModeUsed", false);
                helpModePencilIn = pref.getBoolean("helpModePencilIn", false);
                helpModeShowWrongMoves = pref.getBoolean("helpModeShowWrongMoves", false);
                helpModeShowConflict = pref.getBoolean("helpModeShowConflict", false);
            }
            tutorial.tutorialWasShown = pref.getBoolean("tutorialWasShown", false);

            //Restore Story
            story.restoreStateFromPreferences(pref);

        } else {
            Log.i("V-SUDOKU", "Retrieved Preferences - Preferences were null");
            GameConstants.playMusic = true;
            GameConstants.playSFX = true;
            playerName = "";
        }
        Log.i("V-SUDOKU", "Retrieved Preferences");
    }

    @Override
    public void initPlayServices() {
        // playServicesAvailable stays false until sign-in is confirmed and the current-player
        // request completes; that listener sets it whatever the request's result. A time check
        // with saveGame false then looks for a newer cloud save.
        playServicesAvailable = false;

        // PlayGamesSdk.initialize has to run before any PlayGames client is requested below.
        PlayGamesSdk.initialize(this);

        // Initialize rate dialog
        initialitzeRateDialog();

        // Only an already authenticated player enables the Play Games features; otherwise only a
        // log entry is made and cloudSynch keeps showing the no-services dialog.
        PlayGames.getGamesSignInClient(this).isAuthenticated().addOnCompleteListener(authTask -> {
            if (authTask.isSuccessful() && authTask.getResult().isAuthenticated()) {
                // Continue with Sign-in flow
                PlayGames.getPlayersClient(this)
                        .getCurrentPlayer()
                        .addOnCompleteListener(task -> {
                            Log.i("V-SUDOKU", "Google Play Services Authentication succeeded");
                            playServicesAvailable = true;
                            getSnapshotTime(false);
                        });
            } else {
                Log.i("V-SUDOKU", "Google Play Services Authentication failed");
            }
        });
    }

    /**
     * Builds everything in dependency order: sounds and graphics first, because the number pad,
     * tutorial and story take getGc(); the high score table must exist before loadHighscores fills
     * it; billing starts last.
     */
    @Override
    public void createConstants() {
        //Initialize resources
        setSc(new SoundConstants());
        getSc().init(this);
        Log.i("V-SUDOKU", "SoundConstants Initiated");
        setGc(new GraphicsConstants());
        // Portrait mode is decided once, from the configuration at creation.
        getGc().init(this, getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        Log.i("V-SUDOKU", "GraphicsConstants Initiated");

        playfield = new Playfield(this);
        numberPad = new NumberPad(playfield, getGc(), this, getGc().area[6]);
        //Maximum difficulty, highscore positions
        highscore = new Highscore(GameConstants.MAX_LEVEL, GameConstants.NUMBER_OF_HIGHSCORES);
        loadHighscores();
        //Initiate the tutorial
        tutorial = new Tutorial(this, getGc(), getBrowserAvailable());
        //Initiate the story
        story = new Story(this, getGc(), this);
        initBilling();
    }

    @Override
    public void savePreferences(SharedPreferences.Editor editor) {
        // Writes general settings, then the playfield under the key set of the current gameStatus,
        // then help flags and elapsed time under "Story"-prefixed keys in story mode or plain keys
        // otherwise, and finally the story. As a side effect gameElapsedTime becomes now minus
        // gameStartTime.
        Log.i("V-SUDOKU", "game.savePreferences() called");
        //1. Save general settings
        super.savePreferences(editor);
        //2. Save  Game Mechanic Settings
        // - Cloud Save Settings
        // - Sounds
        // - Name
        // - Tutorial
        // - Help Data
        // - Story Data
        editor.putBoolean("cloudSaveEnabled", GameConstants.cloudSaveEnabled);
        editor.putLong("lastCloudSave", GameConstants.lastCloudSave);
        editor.putBoolean("playMusic", GameConstants.playMusic);
        editor.putBoolean("playSFX", GameConstants.playSFX);
        editor.putString("playerName", playerName);
        editor.putBoolean("tutorialWasShown", tutorial.tutorialWasShown);
        //3. Save the playfield - playfield mode stored in Preferences
        playfield.saveStateToPreferences(editor, GameConstants.gameStatus);
        if (GameConstants.inStoryGameMode()) {
            //Save Story Data
            Log.i("V-SUDOKU", "game.savePreferences() saving Story Playfield");
            //Save Help Data and the elapsed time
            gameElapsedTime = System.currentTimeMillis() - gameStartTime;
            editor.putLong("StorygameElapsedTime", gameElapsedTime);
            editor.putBoolean("StoryhelpMode", helpMode);
            editor.putBoolean("StoryhelpModeUsed", helpModeUsed);
            editor.putBoolean("StoryhelpModeShowWrongMoves", helpModeShowWrongMoves);
            editor.putBoolean("StoryhelpModePencilIn", helpModePencilIn);
            editor.putBoolean("StoryhelpModeShowConflict", helpModeShowConflict);
        } else {
            //Save Training Data
            Log.i("V-SUDOKU", "game.savePreferences() saving Training Playfield");
            //Save Help Data and the elapsed time
            gameElapsedTime = System.currentTimeMillis() - gameStartTime;
            editor.putLong("gameElapsedTime", gameElapsedTime);
            editor.putBoolean("helpMode", helpMode);
            editor.putBoolean("helpModeUsed", helpModeUsed);
            editor.putBoolean("helpModeShowWrongMoves", helpModeShowWrongMoves);
            editor.putBoolean("helpModePencilIn", helpModePencilIn);
            editor.putBoolean("helpModeShowConflict", helpModeShowConflict);
        }
        story.saveStateToPreferences(editor);
    }

    /*
     * Makes sure the billing client is connected when the activity resumes
     */
    @Override
    public void onResume() {
        // Brings billing back to a usable state: builds a client when none exists, re-queries
        // product and purchases when ready, retries a dropped connection, and rebuilds a closed
        // client. A client that is still connecting is left alone.
        super.onResume();
        if (billingClient == null) {
            Log.i("V-SUDOKU", "onResume() - initBilling()");
            initBilling();
        } else if (billingClient.isReady()) {
            Log.i("V-SUDOKU", "onResume() - getProductDetails()");
            getProductDetails();
            confirmIfUnlockPurchased();
        } else if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            Log.i("V-SUDOKU", "onResume() - onBillingServiceDisconnected()");
            onBillingServiceDisconnected();
        } else if (billingClient.getConnectionState() == BillingClient.ConnectionState.CLOSED) {
            //The billing-client has been closed. Reopen.
            Log.i("V-SUDOKU", "onResume() - closed billing client - initBilling()");
            initBilling();
        }
    }

    /*
     * Releases the resources of the game
     */
    @Override
    protected synchronized void onDestroy() {
        // The playfield and number pad are released after the parent's teardown; changeStatus is
        // an inherited field cleared here.
        super.onDestroy();
        //Free up Resources of the Playfield Objects
        playfield.destroy();
        numberPad.destroy();

        //Release everything
        changeStatus = null;
        Log.i("V-SUDOKU", "********************************");
        Log.i("V-SUDOKU", "*** Vampire Sudoku DESTROYED ***");
        Log.i("V-SUDOKU", "********************************");
    }

    @Override
    public boolean okToShowAds() {
        return super.okToShowAds() && (purchase_check_complete);
    }

    @Override
    public void checkAge() {
        // The age check waits for the purchase answer; the billing callbacks that set the flag
        // call checkAge again afterwards.
        if (purchase_check_complete) {
            super.checkAge();
        }
    }

    /**
     * Empty, so pausing has no effect in this class; showConfirmation still calls it.
     */
    @Override
    public void pauseGame() {
    }

    /**
     * showConfirmation shows the purchase dialog for a fresh purchase. The scores are saved again
     * because saveHighscores writes nothing while locked; IS_LOCKED is cleared first so that save
     * goes through.
     */
    public void unlockApp(boolean showConfirmation) {
        if (showConfirmation) {
            showPurchaseConfirmation();
        }
        GameConstants.IS_LOCKED = false;
        getGameView().getGameThread().requestFullPaint = true;
        saveHighscores();
        Log.i("V-SUDOKU", "App unlocked - purchase_check_complete set to true");
        purchase_check_complete = true;
    }

    /**
     * Changes only the flag and requests a repaint; purchase_check_complete is left as it is.
     */
    public void lockApp() {
        GameConstants.IS_LOCKED = true;
        getGameView().getGameThread().requestFullPaint = true;
        Log.i("V-SUDOKU", "App locked");
    }

    /**
     * Only a success is logged; on any other result the purchase stays unacknowledged, and
     * handlePurchase tries again whenever a later query finds it.
     */
    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i("V-SUDOKU", "Purchase successfully acknowledged");
        }
    }

    /**
     * Returns true only for a completed purchase of complete_unlock. displayNotification picks how
     * the unlock is announced: a dialog for a fresh purchase, a toast for one found by a query. A
     * pending unlock purchase locks the app and says so; every other case returns false.
     */
    public boolean handlePurchase(Purchase purchase, boolean displayNotification) {
        Log.i("V-SUDOKU", "handlePurchase - purchase=" + purchase.toString());
        Log.i("V-SUDOKU", "handlePurchase - purchase.getSkus()=" + purchase.getProducts());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (purchase.getProducts().contains("complete_unlock")) {
                unlockApp(displayNotification);
                if (!displayNotification) {
                    showToast(getRString(R.string.tasksAreUnlocked));
                }
                // Completed purchases must be acknowledged or Google Play refunds them; this runs
                // on every check that still finds the purchase unacknowledged.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    //Asynchronous call
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
                }
                return true;
            } else {
                if (displayNotification) {
                    showUnknownSKU();
                }
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            if (purchase.getProducts().contains("complete_unlock")) {
                lockApp();
                showPurchasePending();
            }
        }
        return false;
    }

    /**
     * Returns true once any purchase unlocked the app; after that the short-circuit skips
     * handlePurchase for the rest. For [other, complete_unlock, third] the first is handled
     * (possibly with the unknown product dialog), the second unlocks and the third is never
     * handled. A null list returns false.
     */
    public boolean handlePurchasesList(List<Purchase> purchases, boolean displayNotification) {
        boolean purchasesHandled = false;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                //processing of further Purchases is only relevant in case purchase was not handled
                if ((purchasesHandled) || (handlePurchase(purchase, displayNotification))) {
                    purchasesHandled = true;
                }
                Log.i("V-SUDOKU","handlePurchasesList - purchases size=" + String.valueOf(purchases.size()));
            }
        } else {
            Log.i("V-SUDOKU", "handlePurchasesList - purchases size was null");
        }

        return purchasesHandled;
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // OK without an unlock purchase locks the app; user-cancelled does the same and says so.
        // Other results change nothing. Every answer ends the purchase check and runs checkAge.
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                && (purchases != null)) {
            if (!handlePurchasesList(purchases, false)) {
                lockApp();
            }

            Log.i("V-SUDOKU", "confirmIfUnlockPurchased() - Purchase list size=" + String.valueOf(purchases.size()));
            Log.i("V-SUDOKU", "confirmIfUnlockPurchased() - Purchases processed");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (!handlePurchasesList(purchases, false)) {
                lockApp();
                showUserCancelled();
            }
        } else {
            Log.i("V-SUDOKU", "confirmIfUnlockPurchased() - purchases==null" +
                    String.valueOf(purchases == null));
        }
        Log.i("V-SUDOKU", "Query Purchase Response received - purchase_check_complete set to true");
        purchase_check_complete = true;
        checkAge();
    }

    /**
     * Queries only one-time products; the answer arrives in onQueryPurchasesResponse. If the
     * client is not ready nothing is queried and purchase_check_complete stays as it is.
     */
    public void confirmIfUnlockPurchased() {
        if (billingClient.isReady()) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),this);
        } else {
            Log.i("V-SUDOKU", "confirmIfUnlockPurchased() - billing Client not ready");
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Called after a purchase flow. ITEM_ALREADY_OWNED unlocks through the list when one is
        // given and then explains; the remaining error codes only show a message and leave the
        // lock as it is. Every answer ends the purchase check.
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                && (purchases != null)) {
            if (!handlePurchasesList(purchases, true)) {
                lockApp();
            }
            Log.i("V-SUDOKU", "onPurchasesUpdatedListener - purchases size=" + String.valueOf(purchases.size()));
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            if (!handlePurchasesList(purchases, false)) {
                showUserCancelled();
                lockApp();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //Unlock App and display correct message
            if (!handlePurchasesList(purchases, false)) {
                lockApp();
            } else {
                showItemAlreadyOwned();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            showBillingUnavailable();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            showItemUnavailable();
        } else {
            showBillingFailure();
        }
        Log.i("V-SUDOKU", "Purchases Updated - purchase_check_complete set to true");
        purchase_check_complete = true;
        checkAge();
    }

    /**
     * Asks for the complete_unlock product; the first detail returned becomes billingFlowParams.
     * An empty list or an error leaves billingFlowParams unchanged, so startBillingProcess keeps
     * reporting billing unavailable if it was never set.
     */
    public void getProductDetails() {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                List.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId("complete_unlock")
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()))
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<ProductDetails> productDetailsList) {
                        //productDetailsList should be a list with one item.
                        // check billingResult
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //product details query was successful, next handle the found details
                            if ((productDetailsList != null) && (productDetailsList.size() > 0)) {
                                Log.i("V-SUDOKU", "productDetailsList.size()=" + String.valueOf(productDetailsList.size()));
                                billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(
                                                List.of(
                                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                .setProductDetails(productDetailsList.get(0))
                                                                .build()))
                                        .build();
                                Log.i("V-SUDOKU", "productDetailsList: " + productDetailsList.toString());
                            } else {
                                Log.i("V-SUDOKU", "Purchase Item not Found");
                            }
                        } else {
                            Log.i("V-SUDOKU", "BillingResult: " + billingResult.getDebugMessage());
                        }
                    }
                });
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // On success the retry counter is reset and product and purchase queries start; on failure
        // the purchase check ends at once so ads and the age check are not held back, with the
        // lock state left as it is.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i("V-SUDOKU", "Billing Client Setup finished");
            billingInitialized = true;
            billingDisconnected = false;
            restartCounter = 0;
            // Query in-app purchase history
            Log.i("V-SUDOKU", "Querying SKU Details");
            getProductDetails();
            Log.i("V-SUDOKU", "Confirm if the unlock was already purchased");
            confirmIfUnlockPurchased();
        } else {
            Log.i("V-SUDOKU", "Billing Client Setup failed - purchase_check_complete set to true - BillingResult=" + String.valueOf(billingResult.getResponseCode()));
            purchase_check_complete = true;
            checkAge();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        //Try to restart the connection, at most five times
        billingDisconnected = true;
        restartCounter++;
        if (restartCounter <= 5) {
            billingClient.startConnection(this);
        }
    }

    /**
     * Replaces any previous client. enablePendingPurchases lets pending purchases through to
     * handlePurchase; purchase results arrive in onPurchasesUpdated and the connection result in
     * onBillingSetupFinished.
     */
    public void initBilling() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(this);
        Log.i("V-SUDOKU", "billingClientInitialized");
    }

    /**
     * Needs a ready client and product details from getProductDetails, otherwise the
     * billing-unavailable dialog is shown. When Play reports the item as already owned, purchases
     * are queried again so onQueryPurchasesResponse applies the unlock.
     */
    public void startBillingProcess() {
        if ((!billingClient.isReady()) || (billingFlowParams == null)) {
            //Billing client not ready or product details not retrieved
            showBillingUnavailable();
        } else {
            BillingResult billingResult =
                    billingClient.launchBillingFlow(this, billingFlowParams);
            Log.i("V-SUDOKU", "startBillingProcess() - billingResult: " + billingResult.getResponseCode());
            Log.i("V-SUDOKU", "startBillingProcess() - billingDebugMessage: " + billingResult.getDebugMessage());

            if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                //need to send confirmation manually here.
                confirmIfUnlockPurchased();
            }
        }
    }

    /***************************************************************************************/
    /* In-App Review API related methods                                                   */
    /***************************************************************************************/
    private ReviewManager manager;
    private ReviewInfo reviewInfo;

    /**
     * Requests the review information early so showRateDialog has it later; on failure reviewInfo
     * stays null and the parent's rate dialog is used instead.
     */
    private void initialitzeRateDialog() {
        manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                reviewInfo = task.getResult();
            } else {
                // There was some problem, continue regardless of the result.
                reviewInfo = null;
            }
        });
    }

    @Override
    public void showRateDialog() {
        // The in-app review runs only with a browser available and review information ready;
        // otherwise the parent's rate dialog is shown, unless the activity is finishing.
        if ((!isFinishing()) && (getBrowserAvailable()) && (manager != null) && (reviewInfo != null)) {
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> {
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
            });
        } else if (!isFinishing()) {
            super.showRateDialog();
        }
    }

    public void showUnlockDialog() {
        // Rebuilt on every call; yes starts the purchase through startBillingProcess.
        unlock = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.unlockApp))
                .setPositiveButton(getRString(R.string.unlockNow), this)
                .setNegativeButton(getRString(R.string.noUnlock), this)
                .setCancelable(true)
                .setMessage(getRString(R.string.whyUnlock))
                .create();
        if (!isFinishing()) {
            unlock.show();
        }
    }

    public void showUserCancelled() {
        // The billing message dialogs below share one pattern: a new dialog with a single OK
        // button, stored in notificationDialog and shown only while the activity is not finishing.
        // This one follows a cancel when no unlock purchase was found.
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.userCancelled))
                .setNegativeButton(getRString(R.string.ok), this)
                .setCancelable(true)
                .setMessage(getRString(R.string.userCancelledText))
                .create();
        if (!isFinishing()) {
            notificationDialog.show();
        }
    }

    public void showItemAlreadyOwned() {
        // Shown after ITEM_ALREADY_OWNED once the purchases list has unlocked the app.
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.itemAlreadyOwned))
                .setNegativeButton(getRString(R.string.ok), this)
                .setCancelable(true)
                .setMessage(getRString(R.string.itemAlreadyOwnedText))
                .create();
        if (!isFinishing()) {
            notificationDialog.show();
        }
    }

    public void showPurchaseConfirmation() {
        // Shown by unlockApp for a purchase completed in a purchase flow.
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.purchaseConfirmation))
                .setNegativeButton(getRString(R.string.ok), this)
                .setCancelable(true)
                .setMessage(getRString(R.string.purchaseConfirmationText))
                .create();
        if (!isFinishing()) {
            notificationDialog.show();
        }
    }

    public void showBillingUnavailable() {
        // Shown when the client is not ready, product details are missing, or Play reports billing
        // as unavailable.
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.billingUnavailable))
                .setNegativeButton(getRString(R.string.ok), this)
                .setCancelable(true)
                .setMessage(getRString(R.string.billingUnavailableText))
                .create();
        if (!isFinishing()) {
            notificationDialog.show();
        }
    }

    public void showItemUnavailable() {
        // Shown for ITEM_UNAVAILABLE from a purchase flow.
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.itemUnavailable))
                .setNegativeButton(getRString(R.string.ok), this)
                .setCancelable(true)
                .setMessage(getRString(R.string.itemUnavailableText))
                .create();
        if (!isFinishing()) {
            notificationDialog.show();
        }
    }

    public void showBillingFailure() {
        // Shown for any purchase flow result without its own case in onPurchasesUpdated.
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.billingFailure))
                .setNegativeButton(getRString(R.string.ok), this)
                .setCancelable(true)
                .setMessage(getRString(R.string.billingFailureText))
                .create();
        if (!isFinishing()) {
            notificationDialog.show();
        }
    }

    public void showPurchasePending() {
        // Shown while the unlock purchase is pending; the app stays locked until a later check
        // finds it completed.
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.purchasePending))
                .setNegativeButton(getRString(R.string.ok), this)
                .setCancelable(true)
                .setMessage(getRString(R.string.purchasePendingText))
                .create();
        if (!isFinishing()) {
            notificationDialog.show();
        }
    }

    public void showUnknownSKU() {
        // Shown when a purchase flow returns a completed purchase of a product other than
        // complete_unlock.
        notificationDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.unknownSKU))
                .setNegativeButton(getRString(R.string.ok), this)
                .setCancelable(true)
                .setMessage(getRString(R.string.unknownSKUText))
                .create();
        if (!isFinishing()) {
            notificationDialog.show();
        }
    }

    /**
     * Enter counts as a d-pad key, so a keyboard enter follows the same menu and focus paths as
     * the d-pad center.
     */
    private boolean isDPadKey(int keyCode) {
        return ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                || (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                || (keyCode == KeyEvent.KEYCODE_ENTER));
    }

    /**
     * The digit 0, on the number row or the keypad, counts as delete because isValidKey accepts
     * digits only from 1; clear, backspace and forward delete do the same.
     */
    private boolean isDeleteKey(int keyCode) {
        return ((keyCode == KeyEvent.KEYCODE_CLEAR)
                || (keyCode == KeyEvent.KEYCODE_0)
                || (keyCode == KeyEvent.KEYCODE_DEL)
                || (keyCode == KeyEvent.KEYCODE_NUMPAD_0)
                || (keyCode == KeyEvent.KEYCODE_FORWARD_DEL));
    }
}
