/*
 * Ad event listener for the Wi-Fi check result screen. Load and load-failure events are ignored. A
 * click may start an interstitial load when a preference allows it, and closing the ad lets the
 * activity handle the close and show its ad again.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.hawk.android.adsdk.ads.HkAdListener;

class WifiCheckAdListener extends HkAdListener {

    final WifiCheckResultActivity activity;

    WifiCheckAdListener(WifiCheckResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedLoad(int i) {
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        // The interstitial is only requested when the Wi-Fi check insert-ad preference is on.
        if (WifiBoosterPrefs.getInstance().isWifiCheckInsertAd()) {
            AdManager.checkNow().loadInterstitial(this.activity, "YOUR_WIFI_CHECK_INTERSTITIAL_AD_UNIT_ID");
        }
    }

    @Override
    public void onAdClosed() {
        AppLogger.log("CheckResultActivity666", "closed");
        // handleAdClosed runs before showAd, so the activity can update its state before the ad
        // slot is filled again.
        this.activity.handleAdClosed();
        this.activity.showAd();
    }
}
