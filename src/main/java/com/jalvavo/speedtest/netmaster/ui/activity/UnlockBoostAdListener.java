/*
 * Ad callbacks for UnlockBoostActivity. On success the ad from displayAd is stored in adWrapper,
 * and message 4 goes to the handler if the result is already shown; timeout and failure only log.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

class UnlockBoostAdListener implements AdManager.AdLoadListener {

    final UnlockBoostActivity activity;

    UnlockBoostAdListener(UnlockBoostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded2(String id) {
        AppLogger.debug(UnlockBoostActivity.TAG, "ad load success");
        this.activity.adWrapper = AdManager.checkNow().displayAd("a2cba4cf1e6c45db9211012c8b931a94");
        // adWrapper is stored even when no message is sent; a null wrapper or native ad sends
        // nothing.
        if (this.activity.resultShown && this.activity.adWrapper != null && this.activity.adWrapper.nativeAd != null) {
            this.activity.handler.sendEmptyMessage(4);
        }
    }

    @Override
    public boolean isTimedOut(String adId) {
        AppLogger.debug(UnlockBoostActivity.TAG, "ad load time out");
        return false;
    }

    @Override
    public void onAdFailed(String id) {
        AppLogger.debug(UnlockBoostActivity.TAG, "ad load failed");
    }
}
