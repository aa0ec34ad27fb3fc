/*
 * Records whether the user declared themselves an adult and when, and counts that answer only
 * within one year of the confirmation. The constructor builds a dialog that cannot be cancelled;
 * checkAge shows it, and a click on either choice stores the answer, closes the dialog and reports
 * the resulting adult status to the app. The state is kept under the keys "lastConfirmed" and
 * "isAdult", written and read through SharedPreferences or a Bundle.
 */
package com.qualedex.gameWithAds;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qualedex.game.BaseGameConstants;
import com.qualedex.vampire.R;

import java.util.Calendar;

public class AgeVerification implements View.OnClickListener {
    private boolean isAdult = false;

    private Calendar lastConfirmed;
    private AppWithAds app;

    private Dialog verification;

    public AgeVerification(AppWithAds app) {
        this.app = app;
        // Starting ten years back makes confirmationIsValid false until the user answers or saved
        // state is restored.
        lastConfirmed = Calendar.getInstance();
        lastConfirmed.set(Calendar.YEAR, lastConfirmed.get(Calendar.YEAR) - 10);
        if (BaseGameConstants.SHOW_LOG)  {
            Log.i(BaseGameConstants.LOG_NAME,"Age Verification - Initialize lastConfirmed date to " + lastConfirmed.toString());
        }
        createDialog();
    }

    /**
     * Both an adult answer and an unexpired confirmation are required.
     */
    public boolean userIsAdult() {
        return isAdult && confirmationIsValid();
    }

    /**
     * The confirmation stays valid for one year.
     */
    public boolean confirmationIsValid() {
        Calendar checkDate = Calendar.getInstance();
        // The confirmation is valid only if it is strictly after this date one year ago, e.g. an
        // answer given 11 months ago still counts.
        checkDate.set(Calendar.YEAR, checkDate.get(Calendar.YEAR) - 1);
        if (BaseGameConstants.SHOW_LOG) {
            Log.i(BaseGameConstants.LOG_NAME,"Age Verification - confirmationIsValid()");
            Log.i(BaseGameConstants.LOG_NAME,"Last Year = " + checkDate.toString());
            Log.i(BaseGameConstants.LOG_NAME,"Last Confirmed = " + lastConfirmed.toString());
            Log.i(BaseGameConstants.LOG_NAME,"confirmationIsValid = " + Boolean.toString(lastConfirmed.after(checkDate)));
        }
        return lastConfirmed.after(checkDate);
    }

    /**
     * User can reenter information.
     */
    private void setValues(boolean adultValue) {
        isAdult = adultValue;
        // Each answer restarts the one-year validity from now.
        lastConfirmed = Calendar.getInstance();
    }

    private void createDialog() {

        // The dialog is built only once, and checkAge reuses it.
        if (verification == null) {
            Log.i(BaseGameConstants.LOG_NAME,"AgeVerification.checkAge() starting dialog creation");
            try {
                verification = new Dialog(app, R.style.TitleDialog);
                verification.setContentView(R.layout.age_verification_dialog);
                verification.setCanceledOnTouchOutside(false);
                // Back presses and outside touches cannot close the dialog, so only the choice
                // views in onClick dismiss it.
                verification.setCancelable(false);
                verification.setTitle(R.string.ageVerificationTitle);
                TextView textBlock = (TextView) verification.findViewById(R.id.ageVerificationTextView);
                // Makes links in the explanatory text clickable.
                textBlock.setMovementMethod(LinkMovementMethod.getInstance());
                // Both the button and its surrounding layout for each choice route to onClick.
                verification.findViewById(R.id.button_kid).setOnClickListener(this);
                verification.findViewById(R.id.button_adult).setOnClickListener(this);
                verification.findViewById(R.id.layout_kid).setOnClickListener(this);
                verification.findViewById(R.id.layout_adult).setOnClickListener(this);
            } catch (Exception e) {
                // Any failure during construction is only logged.
                Log.e(BaseGameConstants.LOG_NAME, "AgeVerification.checkAge() Exception in dialog creation");
                e.printStackTrace();
            }
            Log.i(BaseGameConstants.LOG_NAME, "AgeVerification.checkAge() dialog created");
        }
    }

    public void checkAge() {
        Log.i(BaseGameConstants.LOG_NAME,"AgeVerification.checkAge() invoked");
        // The dialog is not shown again while visible or while the activity is finishing.
        if (!verification.isShowing() && !app.isFinishing()) {
            Log.i(BaseGameConstants.LOG_NAME,"Showing the age verification dialog");
            try {
                verification.show();
            } catch (Exception e) {
                Log.e(BaseGameConstants.LOG_NAME, "AgeVerification.checkAge() Exception in showing the Dialog");
                e.printStackTrace();
            }
        } else  {
            Log.i(BaseGameConstants.LOG_NAME,"AgeVerification.checkAge() cannot show dialog");
        }

    }

    @Override
    public void onClick(View v) {
        // A click on any other view leaves the stored values unchanged but still dismisses the
        // dialog and reports the status.
        if ((v.getId() == R.id.button_kid) || (v.getId() == R.id.layout_kid)) {
            setValues(false);
        } else if ((v.getId() == R.id.button_adult) || (v.getId() == R.id.layout_adult)) {
            setValues(true);
        }

        if (verification.isShowing()) {
            verification.dismiss();
        }
        // just in any case the Ad state changed.
        app.actionAgeVerificationStatus(userIsAdult());
    }

    public void saveToPreferences(SharedPreferences.Editor editor) {
        // Uses the same keys as getFromPreferences and the Bundle methods.
        editor.putLong("lastConfirmed",lastConfirmed.getTimeInMillis());
        editor.putBoolean("isAdult",isAdult);
    }

    public void getFromPreferences(SharedPreferences pref) {
        // A missing key yields the epoch, so the confirmation counts as expired.
        lastConfirmed.setTimeInMillis(pref.getLong("lastConfirmed",0));
        isAdult = pref.getBoolean("isAdult",false);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastConfirmed.setTimeInMillis(savedInstanceState.getLong("lastConfirmed",0));
            isAdult = savedInstanceState.getBoolean("isAdult",false);
        } else {
            // Without saved state, the answer is cleared to an unconfirmed non-adult.
            lastConfirmed.setTimeInMillis(0);
            isAdult = false;
        }
    }

    public Bundle saveState() {
        Bundle savedInstanceState = new Bundle();
        savedInstanceState.putLong("lastConfirmed",lastConfirmed.getTimeInMillis());
        savedInstanceState.putBoolean("isAdult",isAdult);
        return savedInstanceState;
    }
}
