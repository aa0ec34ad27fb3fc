package com.qualedex.gameWithAds;

import com.qualedex.framework.Storage;
import com.qualedex.game.App;
import com.qualedex.game.BaseGameThread;

/**
 * Adds handling of ads to the GameThread
 */
public abstract class BaseGameThreadWithAds extends BaseGameThread {
    public BaseGameThreadWithAds(App theApp, Storage theStorage, String theAppName,
                                 boolean theCheckUpdate) {
        super(theApp,theStorage,theAppName,theCheckUpdate);
    }

    @Override
    public AppWithAds getApp() {
        // Requires the App given to the constructor to be an AppWithAds.
        return (AppWithAds) super.getApp();
    }

    @Override
    public  void reloadAds(){
        // reload the ad URLs once when requested, then the internal ad from them
        if (getApp().reloadAdUrls) {
            // The flag is cleared before fetching, so one request triggers exactly one reload.
            getApp().reloadAdUrls = false;
            storage.getAdUrls(appName);
            getApp().outerLoadInternalAd();
        }
    }
}
