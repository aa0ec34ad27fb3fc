// Stand-in for Google Mobile Ads' AdMobAdapter: only the class, used as the key of the AdMob extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
