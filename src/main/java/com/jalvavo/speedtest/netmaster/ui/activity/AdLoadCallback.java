package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

/**
 * Callback for the speed result's native ad. An ad that arrives after the result is shown
 * rebuilds the screen at once; one that arrives earlier is picked up by the entry animation.
 */
class AdLoadCallback implements AdManager.AdLoadListener {

    final NBResultActivity activity;

    AdLoadCallback(NBResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded2(String id) {
        AppLogger.info("speed_ad", "adLoadedSuccess id = " + id);
        activity.adData = AdManager.checkNow().getLoadedAd(NBResultActivity.speedAdId);
        if (activity.adData != null && activity.adData.nativeAd != null) {
            activity.hasAd = true;
            if (activity.resultShown) {
                activity.reloadAd();
            } else {
                activity.reloadPending = true;
            }
        }
    }

    @Override
    public boolean isTimedOut(String id) {
        return false;
    }

    @Override
    public void onAdFailed(String id) {
        AppLogger.info("speed_ad", "adLoadedFailed id = " + id);
    }
}
