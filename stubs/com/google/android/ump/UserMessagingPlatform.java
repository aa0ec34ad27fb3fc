// Stand-in for the User Messaging Platform's UserMessagingPlatform: one process-wide consent state (starts REQUIRED, form available); answers later on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One static consent state serves every context, and every call succeeds later on the main thread,
 * unlike the library, which can report errors.
 */
public final class UserMessagingPlatform {
    private static final LocalConsentInformation CONSENT = new LocalConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT;
    }

    /** The loaded form, when shown, records consent (OBTAINED) and later reports itself dismissed without error. */
    public static void loadConsentForm(Context context,
                                       OnConsentFormLoadSuccessListener onConsentFormLoadSuccessListener,
                                       OnConsentFormLoadFailureListener onConsentFormLoadFailureListener) {
        ConsentForm form = (activity, onConsentFormDismissedListener) -> {
            CONSENT.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
            later(() -> onConsentFormDismissedListener.onConsentFormDismissed(null));
        };
        later(() -> onConsentFormLoadSuccessListener.onConsentFormLoadSuccess(form));
    }

    private static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static final class LocalConsentInformation implements ConsentInformation {
        volatile int consentStatus = ConsentStatus.REQUIRED;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                             OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
            // Leaves the status unchanged, unlike the library, which refreshes it.
            later(onConsentInfoUpdateSuccessListener::onConsentInfoUpdateSuccess);
        }

        @Override
        public int getConsentStatus() {
            return consentStatus;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return true;
        }

        @Override
        public void reset() {
            consentStatus = ConsentStatus.REQUIRED;
        }
    }
}
