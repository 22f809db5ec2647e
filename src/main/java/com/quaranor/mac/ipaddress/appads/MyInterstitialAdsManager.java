/*
 * Stand-in for the interstitial ads of the ad network, which is not rebuilt here: no ad can be
 * had, so every request reports onFailedInterstitialAd().
 */
package com.quaranor.mac.ipaddress.appads;

import android.app.Activity;

public abstract class MyInterstitialAdsManager {

    public MyInterstitialAdsManager(Activity activity) {
    }

    /**
     * Failure is reported at once, on the caller's thread, before this returns.
     * onSuccessInterstitialAd is never called here.
     */
    public void ShowInterstitialAd(Activity activity) {
        onFailedInterstitialAd();
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();
}
