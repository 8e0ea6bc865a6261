/*
 * Ad callbacks for NBResultActivity. A click loads another interstitial, and a close only writes a
 * log line; the loaded and failed callbacks are left empty.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.hawk.android.adsdk.ads.HkAdListener;

/**
 * Interstitial callbacks for the speed result screen. The return from the ad is handled by the
 * activity's onPause/onResume (enterTime).
 */
class ResultAdListener extends HkAdListener {

    final NBResultActivity activity;

    ResultAdListener(NBResultActivity activity) {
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
        // The click reloads only while the speed-insert preference is on, using
        // NBResultActivity.insertAdId; with it off, a click has no effect beyond super.
        if (WifiBoosterPrefs.getInstance().isSpeedInsertAd()) {
            AdManager.checkNow().loadInterstitial(this.activity, NBResultActivity.insertAdId);
        }
    }

    @Override
    public void onAdClosed() {
        AppLogger.info("speed_ad", "interstitial closed");
    }
}
