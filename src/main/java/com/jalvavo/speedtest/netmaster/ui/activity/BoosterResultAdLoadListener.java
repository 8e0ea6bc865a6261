/*
 * Receives ad-load callbacks for BoosterResultActivity. On success it fetches the displayable ad
 * into the activity's loadedAd and clears adLoading; if canShowAd is already set, it also empties
 * adContainer and calls showAd. Failures are only logged, and isTimedOut always answers false.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

class BoosterResultAdLoadListener implements AdManager.AdLoadListener {

    final BoosterResultActivity activity;

    BoosterResultAdLoadListener(BoosterResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded2(String s) {
        AppLogger.debug("boost", "ad load");
        AppLogger.info("ad load success: ", "ad");
        // When adLayout is null nothing is fetched, so loadedAd stays unset and adLoading stays
        // true.
        if (activity.adLayout != null) {
            activity.loadedAd = AdManager.getInstance().displayAd(BoosterResultActivity.AD_UNIT_ID);
            activity.adLoading = false;
            if (activity.canShowAd) {
                activity.adContainer.removeAllViews();
                activity.showAd();
            }
        }
    }

    @Override
    public boolean isTimedOut(String s) {
        return false;
    }

    @Override
    public void onAdFailed(String s) {
        AppLogger.info("ad load failed: ", "ad");
    }
}
