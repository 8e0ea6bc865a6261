/*
 * Native ad listener for SignalBoostResultActivity whose load, failure and click callbacks are all
 * empty, so none of them changes the activity.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import com.hawk.android.adsdk.ads.mediator.HkNativeAdListener;

class SignalBoostNativeAdListener implements HkNativeAdListener {

    final SignalBoostResultActivity activity;

    SignalBoostNativeAdListener(SignalBoostResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNativeAdLoaded(Object o) {

    }

    @Override
    public void onNativeAdFailed(int i) {

    }

    @Override
    public void onAdClick() {

    }
}
