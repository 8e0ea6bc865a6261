// Stand-in for the Hawk mediation ad SDK: the callbacks of a native ad request.
package com.hawk.android.adsdk.ads.mediator;

public interface HkNativeAdListener {
    void onNativeAdLoaded(Object ad);

    void onNativeAdFailed(int errorCode);

    void onAdClick();
}
