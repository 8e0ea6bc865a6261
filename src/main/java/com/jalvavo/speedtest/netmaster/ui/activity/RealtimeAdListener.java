/*
 * Receives ad load results for RealtimeProtectActivity and writes adLoaded and adWrapper on it; on
 * success it also reschedules message 260 and asks the activity to show the ad.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

class RealtimeAdListener implements AdManager.AdLoadListener {

    final RealtimeProtectActivity activity;

    RealtimeAdListener(RealtimeProtectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded2(String s) {
        // While adRetryCount is below 3, any pending 260 is dropped before a new one is posted
        // 60000 ms ahead, so repeated loads do not stack messages.
        if (this.activity.adRetryCount < 3) {
            this.activity.handler.removeMessages(260);
            this.activity.handler.sendEmptyMessageDelayed(260, 60000);
        }
        this.activity.adLoaded = true;
        AppLogger.debug("realtime", "adLoadedSuccess id = " + s);
        this.activity.adWrapper = AdManager.checkNow().displayAd("072b64fa95224a2b8b4d9312a67380b9");
        // showAd(2) runs only when both the wrapper and its native ad are present.
        if (!(this.activity.adWrapper == null || this.activity.adWrapper.nativeAd == null)) {
            this.activity.showAd(2);
        }
    }

    @Override
    public boolean isTimedOut(String adId) {
        activity.adLoaded = false;
        AppLogger.debug("realtime", "isTimeOut id = " + adId);
        // Returns false after clearing adLoaded.
        return false;
    }

    @Override
    public void onAdFailed(String s) {
        this.activity.adLoaded = false;
        AppLogger.debug("realtime", "adLoadedFailed id = " + s);
    }

}
