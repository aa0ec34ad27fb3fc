/*
 * Helper thread variant that works with the ad-capable app: it forwards age-verification requests
 * and removes an ad that is on screen once the app says ads should no longer be displayed.
 */
package com.qualedex.gameWithAds;

import android.util.Log;

import com.qualedex.game.BaseGameConstants;
import com.qualedex.game.BaseHelperThread;

public class BaseHelperThreadWithAds extends BaseHelperThread {

    @Override
    public AppWithAds getApp() {
        return (AppWithAds) super.getApp();
    }

    @Override
    public void triggerAgeVerification() {
        getApp().showAgeVerification();
    }

    /**
     * Depending on the users changes we might need to stop showing an ad.
     */
    @Override
    public void handleAd() {
        // handleHardChange is called only when no ad should display, the ad view exists and it is
        // currently shown; otherwise nothing happens.
        if (!getApp().shouldDisplayAd()) {
            if (getApp().adView != null) {
                if (getApp().adView.isShown()) {
                    if (BaseGameConstants.SHOW_LOG) {Log.i(BaseGameConstants.LOG_NAME,"HelperThread - Ad should not show");}
                    getApp().handleHardChange();
                }
            }
        }
    }
}
