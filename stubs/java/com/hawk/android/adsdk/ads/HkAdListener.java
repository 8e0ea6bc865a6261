// Stand-in for the Hawk mediation ad SDK: the callbacks of an interstitial ad (empty defaults).
package com.hawk.android.adsdk.ads;

public abstract class HkAdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
