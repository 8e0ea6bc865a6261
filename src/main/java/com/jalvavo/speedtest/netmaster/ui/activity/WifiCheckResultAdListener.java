/*
 * Receives load results for the Wi-Fi check result ad slot. On success it takes the loaded ad from
 * AdManager, clears isAdLoading, and shows it if canShowAd is set, emptying the container first.
 * Failures are only logged, and the timeout check always returns false.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

class WifiCheckResultAdListener implements AdManager.AdLoadListener {

    final WifiCheckResultActivity activity;

    WifiCheckResultAdListener(WifiCheckResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isTimedOut(String str) {
        return false;
    }

    @Override
    public void onAdLoaded2(String str) {
        AppLogger.log("ad load success: ", "ad");
        // With no adViewManager the loaded ad is left untaken and the loading flag is not cleared.
        if (this.activity.adViewManager != null) {
            this.activity.loadedAd = AdManager.checkNow().displayAd("YOUR_WIFI_CHECK_RESULT_AD_UNIT_ID");
            this.activity.isAdLoading = false;
            if (this.activity.canShowAd) {
                this.activity.adContainer.removeAllViews();
                this.activity.showAd();
            }
        }
    }

    @Override
    public void onAdFailed(String str) {
        AppLogger.log("ad load failed: ", "ad");
    }
}
