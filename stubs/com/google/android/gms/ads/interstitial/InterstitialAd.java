// Stand-in for Google Mobile Ads' InterstitialAd: always loads; showing reports "shown" and then "dismissed", later on the main thread.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Every load succeeds with a blank ad posted to the main thread, unlike the library, which can
 * fail; show displays nothing and just posts shown, then dismissed.
 */
public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        InterstitialAd ad = new BlankInterstitialAd();
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    private static final class BlankInterstitialAd extends InterstitialAd {
        private FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            Handler main = new Handler(Looper.getMainLooper());
            main.post(() -> {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                main.post(() -> {
                    if (callback != null) {
                        callback.onAdDismissedFullScreenContent();
                    }
                });
            });
        }
    }
}
