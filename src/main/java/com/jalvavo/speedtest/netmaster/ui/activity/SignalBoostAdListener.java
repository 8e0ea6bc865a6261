/*
 * Ad load callbacks for SignalBoostResultActivity that only log success or failure through
 * AppLogger.info.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

class SignalBoostAdListener implements AdManager.AdLoadListener {

    final SignalBoostResultActivity activity;

    SignalBoostAdListener(SignalBoostResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded2(String s) {
        AppLogger.info("ad load success: ", "ad");
    }

    @Override
    public boolean isTimedOut(String adId) {
        // Returns false and changes no activity state.
        return false;
    }

    @Override
    public void onAdFailed(String s) {
        AppLogger.info("ad load failed: ", "ad");
    }

}
