package com.qualedex.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualedex.framework.Storage;
import com.qualedex.vampire.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

@SuppressWarnings("deprecation")
public abstract class App extends Activity implements DialogInterface.OnClickListener, View.OnKeyListener, View.OnClickListener {
    /**
     * The whole inserted chunk is dropped if any character in it is below code 33, which covers
     * space and the control characters, so valid characters typed or pasted with it are discarded
     * too.
     */
    public class QualedexInputFilter implements InputFilter {

        // Rejects input containing spaces or control characters
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Returning null tells the text view to accept the edit unchanged; returning ""
            // replaces the inserted text with nothing.
            boolean keepOriginal = true;
            for(int i = 0; i < source.length(); i++) {
                if(source.charAt(i) < 33) {
                    keepOriginal = false;
                }
            }
            if(keepOriginal) {
                return null;
            }
            else {
                return "";
            }
        }
    }

    // Runnable to update the game status
    public class ChangeStatus implements Runnable {
        /**
         * One instance is created in onResume and reused. It runs switchToDesiredGameStatus on
         * whatever thread executes it, for example the UI thread when it is queued through
         * layoutPost.
         */
        public void run() {
            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME, "ChangeStatus posted");
            }
            switchToDesiredGameStatus();
        }
    }

    public abstract void createConstants();
    public abstract BaseGameView createGameView();
    public abstract void pauseGame();
    public abstract void switchToDesiredGameStatus();

    public abstract void toIntro();
    public abstract void toTutorial();


    public BaseGameView getGameView() {
        return gameView;
    }

    public BaseGraphicsConstants getGc() {
        return gc;
    }

    public BaseSoundConstants getSc() {
        return sc;
    }

    public void setGameView(BaseGameView gameView) {
        this.gameView = gameView;
    }

    public void setSc(BaseSoundConstants sc) {
        this.sc = sc;
    }

    public void setGc(BaseGraphicsConstants gc) {
        this.gc = gc;
    }

    ////////////////////////////////////////////////////////////////////////
    // Methods to handle the BACK button
    ////////////////////////////////////////////////////////////////////////

    // back
    public boolean back() {

        // In game?
        if (BaseGameConstants.gameStatus == BaseGameConstants.IN_GAME) {

            // In game, back opens the confirmation dialog and leaves the game running behind it;
            // only its positive button returns to the intro.
            showConfirmation();
            return true;
        }

        // not in intro?
        else if (BaseGameConstants.gameStatus != BaseGameConstants.IN_INTRO) {
            // go into introduction mode, that's it
            toIntro();
            // Any other screen except the intro goes back to the intro, and the key counts as
            // handled.
            return true;
        }
        // In the intro the key is not consumed, so onKeyDown hands it to the default handling,
        // which closes the activity.
        return false;
    }

    public boolean actionKeyCode(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return back();
        }
        return false;
    }

    // onKeyDown()
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only ACTION_DOWN is checked; keys that are not handled fall through to the activity's
        // default handling.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (actionKeyCode(keyCode)) return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    public void outerShowEula() {
        showEula();
    }

    /**
     * The dialog is built only once and shown only while eulaAccepted is false. It cannot be
     * cancelled, so the user must pick a button, and declining finishes the activity.
     */
    public void showEula() {
        // Check if EULA has been accepted before
        if(!eulaAccepted) {
            // Create the dialog only once
            if(eula == null) {
                TextView randomDataText = new TextView(this);
                // decide which version of the eula text to use
                if(browserAvailable) {
                    // Without a browser, a text variant is used. On a TV no browser is assumed.
                    randomDataText.setText(R.string.eula_text);
                }
                else {
                    // no browser available
                    randomDataText.setText(R.string.eula_text_noBrowser);
                }

                // Without a movement method, links in the text would not respond to taps.
                randomDataText.setMovementMethod(LinkMovementMethod.getInstance());
                // Construct eula.
                eula = new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_launcher_round)
                        .setTitle(getRString(R.string.eula))
                        .setPositiveButton(getRString(R.string.accept), this)
                        .setNegativeButton(getRString(R.string.no_accept), this)
                        .setCancelable(false)
                        .setView(randomDataText)
                        .create();
            }

            // Show eula.
            if (!isFinishing()) {
                // Showing a dialog on an activity that is already finishing can throw a window
                // token error, so it is skipped then. The same guard is used before every dialog.
                eula.show();
            }
        }
    }

    // More Games
    public void showMoreGames() {
        // Any failure to start the intent, such as no app handling the URI, ends in a toast
        // instead of a crash.
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // Falls back to the storage default when no publisher is set.
            if (storage.publisher == null) {
                intent.setData(Uri.parse(storage.getDefaultPublisher()));
            } else {
                intent.setData(Uri.parse(storage.publisher));
            }
            startActivity(intent);
        } catch (Exception e) {
            // optionNotAvailable -> Option Not available!
            showToast(getRString(R.string.optionNotAvailable));
        }
    }

    // update
    public void showUpdateDialog() {
        // The game pauses on every call, even when the dialog has already been shown.
        pauseGame();
        // Update Dialog should be shown
        if(!updateDialogShown) {
            // The flag is set before showing, so the dialog appears at most once per App instance.
            // The flag is not saved in state or preferences.
            updateDialogShown = true;
            // Construct update dialog.
            update = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.update))
                    .setPositiveButton(getRString(R.string.updateNow), this)
                    .setNegativeButton(getRString(R.string.noUpdate), this)
                    .setCancelable(true)
                    .setMessage(getRString(R.string.updateText))
                    .create();
            // Show update dialog.
            if (!isFinishing()) {
                update.show();
            }
        }
    }

    // rate
    public void showRateDialog() {

        // Construct rate dialog.
        rate = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.rateTheGame))
                .setPositiveButton(getRString(R.string.rateNow), this)
                .setNegativeButton(getRString(R.string.noRate), this)
                .setCancelable(true)
                .setMessage(getRString(R.string.whyRate))
                .create();
        // Show rate dialog.
        if (!isFinishing()) {
            // A new dialog replaces the field on every call. Clicks are matched by reference, so
            // only the latest rate dialog is recognised in onClick.
            rate.show();
        }
    }

    /**
     * Does not pause the game. showAbout pauses it first.
     */
    public void innerShowAbout() {
        // Create the dialog only once
        if(about == null) {
            // The plain variant's OK button has no listener and just dismisses. The full variant's
            // OK button goes through onClick(View).
            if (!browserAvailable) {
                // no browser available -> simple replacement of aboutDialog
                about = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.about))
                .setPositiveButton("OK", null)
                .setMessage(getRString(R.string.aboutTextNoBrowser))
                .create();
            }
            else {
                // browser available -> full dialog
                about = new Dialog(this, R.style.TitleDialog);
                // The layout must be set before the findViewById calls below, or they return null.
                about.setContentView(R.layout.about_dialog);
                about.setCanceledOnTouchOutside(true);
                about.setCancelable(true);
                // Set content views of about.
                about.setTitle(R.string.about);
                TextView tw = (TextView) about.findViewById(R.id.aboutDialogContent);
                tw.setMovementMethod(LinkMovementMethod.getInstance());
                // Set Click Listeners of about.
                about.findViewById(R.id.button_about_ok).setOnClickListener(this);
            }
        }

        // Show about.
        if (!isFinishing()) {
            about.show();
        }
    }

    // about
    public void showAbout() {
        pauseGame();
        innerShowAbout();
    }

    public void showinDevelopment() {
        pauseGame();
        // Built once and reused. Its OK button has no listener, so it never reaches onClick.
        if(inDevelopment == null) {
            inDevelopment = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.inDevelopment))
                    .setPositiveButton("OK", null)
                    .setMessage(getRString(R.string.inDevelopmentText))
                    .create();
        }

        // Show in development dialog.
        if (!isFinishing()) {
            inDevelopment.show();
        }
    }

    // confirmation
    public void showConfirmation() {
        pauseGame();
        // Built once. It cannot be cancelled, so back cannot close it; only Yes (to the intro) or
        // No (dismiss) can.
        if (confirm == null) {
            // Construct confirmation.
            confirm = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.confirm)).setPositiveButton(R.string.confirmYes, this)
                    .setNegativeButton(R.string.confirmNo, this)
                    .setCancelable(false)
                    .setMessage(getRString(R.string.confirmText))
                    .create();
        }

        // Show confirmation.
        if (!isFinishing()) {
            confirm.show();
        }
    }

    // onClick that only deals with button_about_ok View object
    public void onClick(View v) {
        // About dialog is showing, and button_about_ok was pressed -> get rid of the dialog
        if ( (about != null && about.isShowing()) && (v.getId() == R.id.button_about_ok) ) {
            // The check applies only to the full about dialog; the plain variant never routes
            // here.
            about.dismiss();
        }
    }

    // onClick that only deals with Dialog
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialogs are told apart by reference, so a field replaced by a new dialog no longer
        // matches the old one. Every other button code, not only negative, takes the else branch.
        if (which == DialogInterface.BUTTON_POSITIVE) { // Button Positive (Yes)
            if (dialog == eula) {
                // The dialog closes itself after a positive click. The acceptance is stored when
                // preferences are saved in onPause.
                eulaAccepted = true;
            }
            else if (dialog == confirm) {
                if (BaseGameConstants.SHOW_LOG) {
                    Log.i (BaseGameConstants.LOG_NAME, "Confirmation Dialog - Positive Button Pressed");
                }
                toIntro();
            }
            else if (dialog == update || dialog == rate) {
                // Try the store link first; if that fails, open the web URL instead.
                try {
                    // The first attempt uses the packageName string as a URI. If no activity can
                    // handle it, the exception selects the web URL below.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getRString(R.string.packageName)));
                    startActivity(intent);
                } catch(Exception e) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (dialog == update) {
                            intent.setData(Uri.parse(getRString(R.string.updateURL)));
                        } else { // rate dialog
                            intent.setData(Uri.parse(getRString(R.string.rateURL)));
                        }
                        startActivity(intent);
                    } catch (Exception x) {
                        // optionNotAvailable -> Option Not available!
                        showToast(getRString(R.string.optionNotAvailable));
                    }

                }
            }
        }
        else { // Button Negative (Cancel)
            // Declining the EULA closes the whole activity.
            if (dialog == eula) { // Eula dialog still showing
                finish();
            }
            else { // Press No -> go back (most likely from Confirmation Dialog)
                // Covers No on the confirmation, update and rate dialogs.
                dialog.dismiss();
            }
        }
    }

    /**
     * The order matters. The window feature must be requested before setContentView, or the
     * platform throws. Play Services and browser checks run before Storage, which receives both
     * flags. Storage must exist before retrievePreferences and restoreState, which call into it.
     * The EULA check runs last, so a restored eulaAccepted is respected.
     */
    @Override
    public void onCreate (Bundle icicle) {
        super.onCreate (icicle);
        // Log application is starting
        Log.i (BaseGameConstants.LOG_NAME, "***************************");
        Log.i (BaseGameConstants.LOG_NAME, "*** QUALEDEX APP - START ***");
        Log.i (BaseGameConstants.LOG_NAME, "***************************");

        // No title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // initialize Play Services
        initPlayServices();

        // now check for browser availability
        setBrowserAvailable();

        // Create Storage Object and pass this activity as parameter.
        storage = new Storage(this, checkPlayServices(), getBrowserAvailable());
        if (BaseGameConstants.SHOW_LOG) {
            Log.i (BaseGameConstants.LOG_NAME, "Browser available = " + getBrowserAvailable());
        }

        // Check for update
        checkUpdate = (icicle == null);

        // initialize Ad Objects
        initAds();

        // create Game specific constants - Graphics, Sound, ....
        createConstants();

        // Get preferences
        retrievePreferences(getPreferences(MODE_PRIVATE));

        // Create the Layout.
        doLayout();

        // Only relevant for Api26 and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setDefaultFocusHighlightEnabled exists only from API 26 on.
            FocusHelper.setFocusHighlight(getGameView(), false);
        }

        Log.i (BaseGameConstants.LOG_NAME, "Layout Completed");

        // Register the layout as the main screen view.
        this.setContentView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The surface flag starts false after the view is attached.
        getGameView().getGameThread().gotSurface = false;

        // we need focus for key events
        getGameView().requestFocus();

        // restore the game in case Android killed the app before
        if (icicle == null) {
            getGameView().getGameThread().resetTime();
            // introduction
            toIntro();
        } else {
            // Time is reset on both paths, fresh start and restore.
            getGameView().getGameThread().resetTime();
            Bundle myBundle = icicle.getBundle(BaseGameConstants.GAME_NAME);
            // If the bundle lacks this game's key, the game starts fresh at the intro instead of
            // restoring.
            if (myBundle != null) {
                restoreState(myBundle);
                Log.i (BaseGameConstants.LOG_NAME, "State Restored");
            }
            else {
                // introduction
                toIntro();
            }
        }

        Log.i (BaseGameConstants.LOG_NAME, "Restore Passed");
        // show EULA
        outerShowEula();
        Log.i (BaseGameConstants.LOG_NAME, "onCreate() completed");
    }

    // createLayout
    public void doLayout() {

        // Construct RelativeLayout
        relativeLayout = new RelativeLayout(this);
        // Both orientation branches apply the same top rule; only the log line differs.
        relativeParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Align to the top in both orientations
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (BaseGameConstants.SHOW_LOG) {
                Log.i (BaseGameConstants.LOG_NAME, "AdView in Portrait Orientation");
            }
        }
        else { // Landscape
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (BaseGameConstants.SHOW_LOG) {
                Log.i (BaseGameConstants.LOG_NAME, "AdView in Landscape Orientation");
            }
        }
        // These parameters are set on relativeLayout itself, not on its children.
        relativeLayout.setLayoutParams(relativeParams);

        // Create the ad
        outerCreateAd();

        // Construct the game specific GameView.
        setGameView(createGameView());

        getGameView().setVisibility(View.VISIBLE);
        // onDraw is skipped for this view; drawing is left to the game view's threads.
        getGameView().setWillNotDraw(true);
        // Focus is required for key events to reach the view and its onKey listener.
        getGameView().setFocusable(true);
        getGameView().setFocusableInTouchMode(true);
        // onKey returns false, so keys pass on to the activity's onKeyDown.
        getGameView().setOnKeyListener(this);
        getGameView().setClickable(false);
        getGameView().setKeepScreenOn(true);

        // The game view is added before the ad view, so the ad view is drawn on top of it.
        Log.i (BaseGameConstants.LOG_NAME, "GameView Created");

        // Add GameView to the RelativeLayout.
        relativeLayout.addView(getGameView());
        // Add the View containing the advertisement
        addAdViewToLayout();
    }

    /**
     * Sounds and threads are stopped before graphics and sound resources are released, so no
     * thread is still using them when they are freed. Dialogs still showing are closed with the
     * activity, whose window they belong to.
     */
    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        for (Dialog dialog : new Dialog[] {eula, confirm, about, update, rate}) {
            if (dialog != null) dialog.dismiss();
        }

        // Release all sound resources and graphics resources and memory used by the activity
        getSc().stopSounds();
        getGameView().stopThreads();

        getGc().releaseAll();
        getSc().releaseAll(true);
        System.gc();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i (BaseGameConstants.LOG_NAME, "onStop() called");
        // The game view can be null here if onCreate did not get as far as doLayout.
        if (getGameView() != null) {
            getGameView().stopThreads();
        }
        Log.i (BaseGameConstants.LOG_NAME, "onStop() Threads stopped");
    }

    @Override
    protected void onPause() {
        if (BaseGameConstants.SHOW_LOG) {
            Log.i (BaseGameConstants.LOG_NAME, "onPause() called");
        }
        // stop the thread and wait for it to finish
        // Thread handles the update and drawing routines
        gameView.stopThreads();

        // pause game
        pauseGame();
        if (BaseGameConstants.SHOW_LOG) {
            Log.i (BaseGameConstants.LOG_NAME, "onPause() Theads stopped");
        }

        // super first ... then release sound resources
        super.onPause();
        if (BaseGameConstants.SHOW_LOG) {
            Log.i (BaseGameConstants.LOG_NAME, "super.onPause() completed");
        }

        // This runs after super.onPause(), and after the threads have stopped, so no thread is
        // still playing sound while resources are released.
        getSc().stopSounds();
        getSc().releaseAll(false);

        // save preferences
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        savePreferences(editor);
        // commit() writes synchronously, so the preferences are stored before onPause returns.
        editor.commit();
    }

    // onResume()
    @Override
    public void onResume() {
        super.onResume();
        Log.i (BaseGameConstants.LOG_NAME, "onResume()");
        // assign runnable for later posting
        if (changeStatus == null) {
            // Created once per instance and kept across pause and resume.
            changeStatus = new ChangeStatus();
        }

        // restart the game threads
        getGameView().startThreads(this);

        // Threads are started again on every resume because onPause and onStop stop them.
        if (getGameView().getSoundThread() != null) {
            getGameView().getSoundThread().onResume();
        }
        Log.i (BaseGameConstants.LOG_NAME, "onResume() - Thread started");
    }

    // onSaveInstanceState
    protected synchronized void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // stops the Thread, waits for it to finish, save instance state
        getGameView().stopThreads();
        // Threads are stopped first so the game state does not change while it is being saved.
        Bundle bundle = saveState();

        // save the bundle
        outState.putBundle(BaseGameConstants.GAME_NAME, bundle);
    }

    // restoreState
    public void restoreState(Bundle icicle) {
        if (icicle != null) {
            // The keys and defaults must match saveState and savePreferences. The static
            // rateDialogShown is shared across the process.
            BaseGameConstants.rateCounter = icicle.getInt("rateCounter2", 0);
            BaseGameConstants.rateDialogShown = icicle.getBoolean("rateDialogShown2", false);
            eulaAccepted = icicle.getBoolean("eulaAccepted", false);

            // restore the game view and the storage object
            getGameView().restoreState(icicle.getBundle("gameView"));
            // Storage is restored last, after the game view.
            storage.restoreState(icicle.getBundle("storage"));
        }
    }

    // saveState
    public Bundle saveState() {
        // Stored under GAME_NAME by onSaveInstanceState and read back with that key in onCreate.
        Bundle map = new Bundle();

        map.putInt("rateCounter2", BaseGameConstants.rateCounter);
        map.putBoolean("rateDialogShown2", BaseGameConstants.rateDialogShown);

        // save view
        map.putBundle("gameView", getGameView().saveState());

        map.putBoolean("eulaAccepted", eulaAccepted);
        map.putBundle("storage", storage.saveState());

        return map;
    }

    // savePreferences
    public void savePreferences(SharedPreferences.Editor editor) {
        // These keys are the same as the Bundle keys in saveState, so both paths restore the same
        // fields.
        editor.putBoolean("eulaAccepted", eulaAccepted);
        editor.putBoolean("rateDialogShown2", BaseGameConstants.rateDialogShown);
        editor.putInt("rateCounter2", BaseGameConstants.rateCounter);

        storage.storePreferences(editor);
    }

    // retrievePreferences
    public void retrievePreferences(SharedPreferences prefs) {
        if (prefs != null) {
            // A missing key reads as false for eulaAccepted, so a new user is shown the EULA until
            // accepting it.
            eulaAccepted = prefs.getBoolean("eulaAccepted", false);
            BaseGameConstants.rateCounter = prefs.getInt("rateCounter2", 0);
            BaseGameConstants.rateDialogShown = prefs.getBoolean("rateDialogShown2", false);
            storage.retrievePreferences(prefs);
        }
        else {
            // With null prefs, storage is not asked to read preferences.
            eulaAccepted = false;
            BaseGameConstants.rateCounter = 0;
            BaseGameConstants.rateDialogShown = false;
        }

        Log.i (BaseGameConstants.LOG_NAME, "Retrieved Preferences");
    }

    // getRString
    public String getRString(int id) {
        return super.getString(id);
    }

    // showToast
    public void showToast(String s) {
        // Any exception from creating or showing the toast is swallowed.
        try {
            Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        } catch (Exception e) {
            // ignore if the toast cannot be shown
        }
    }

    public boolean checkPlayServices() {
        boolean playServicesAvailable = true;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

        // Any result other than SUCCESS counts as unavailable, including states the user could
        // resolve.
        if (resultCode != ConnectionResult.SUCCESS) {
            playServicesAvailable = false;
            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME, "Google Play Services are NOT available");
            }
        }
        else {
            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME, "Google Play Services are available");
            }
        }

        return playServicesAvailable;
    }

    public void setBrowserAvailable() {
        UiModeManager manager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // if true -> exclude browser functionality
        if(manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME, "App is running on a TV set");
            }
            // In TV mode only, browser features are turned off; every other UI mode counts as
            // having a browser.
            browserAvailable = false;
        }
        else {
            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME, "App is not running on a TV set");
            }
            browserAvailable = true;
        }
    }
    public boolean getBrowserAvailable() {
        return browserAvailable;
    }
    public boolean getEulaAccepted() {
        return eulaAccepted;
    }

    /**
     * Returns false, and drops the action, before doLayout has created the layout.
     */
    public boolean layoutPost(Runnable action) {
        if (relativeLayout != null) {
            relativeLayout.post(action);
            return true;
        }
        return false;
    }

    // dummy on key for view
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves key handling to onKeyDown.
        return false;
    }


    // Load the internal ad - dummy in base class
    public void outerLoadInternalAd() {
        // do nothing in base class
    }

    // Create ad dummy
    public void outerCreateAd() {
        // dummy function filled in inheriting classes
    }

    // Initialize ads dummy
    public void initAds( ) {
        // dummy function for ads
    }

    // Initialize Play Services - dummy in base class
    public void initPlayServices() {

    }

    // Add Ad view to layout
    public void addAdViewToLayout() {

    }

    // Member variables of App
    public boolean checkUpdate;
    private boolean eulaAccepted;
    public boolean updateDialogShown = false;
    private boolean browserAvailable;

    // Dialogs
    public Dialog about;
    public ChangeStatus changeStatus;
    public Dialog confirm;
    private Dialog eula;
    private Dialog rate;
    private Dialog update;
    private Dialog inDevelopment;

    // Layout
    public RelativeLayout relativeLayout;
    public RelativeLayout.LayoutParams relativeParams;

    // Storage
    public Storage storage;

    // Graphics, game view and sound
    private BaseGraphicsConstants gc;
    private BaseGameView gameView;
    private BaseSoundConstants sc;
} // End of class
