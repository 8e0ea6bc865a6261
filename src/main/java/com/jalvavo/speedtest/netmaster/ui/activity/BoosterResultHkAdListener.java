/*
 * Ad SDK listener for the booster result screen. A click on the ad starts loading an interstitial,
 * and closing the ad hands control back through the activity's handleAdClosed.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.hawk.android.adsdk.ads.HkAdListener;

class BoosterResultHkAdListener extends HkAdListener {

    final BoosterResultActivity activity;

    BoosterResultHkAdListener(BoosterResultActivity activity) {
        this.activity = activity;
    }

    /**
     * Load and load-failure callbacks are ignored; only click and close act.
     */
    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailedLoad(int i) {

    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        AdManager.getInstance().loadInterstitial(activity, BoosterResultActivity.INTERSTITIAL_AD_UNIT_ID);
    }

    @Override
    public void onAdClosed() {
        AppLogger.info("booster result ad:", "closed");
        activity.handleAdClosed();
    }
}
