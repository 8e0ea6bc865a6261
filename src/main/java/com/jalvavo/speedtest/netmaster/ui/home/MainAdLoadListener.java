/*
 * Receives the home native ad's load results from AdManager for FunctionFragment. On success it
 * fetches the loaded ad into adHolder and, once 5000 ms have passed since onCreate, shows it
 * without animation. Timeout and failure only clear adLoaded, and the three later-named callbacks
 * forward to the first three.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

class MainAdLoadListener implements AdManager.AdLoadCallback {

    final FunctionFragment fragment;

    MainAdLoadListener(FunctionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void adLoadedSuccess(String id) {
        fragment.adLoaded = true;
        AppLogger.debug("fucMain", "adLoadedSuccess id = " + id);
        fragment.adHolder = AdManager.checkNow().getLoadedAd(FunctionFragment.MAIN_AD_ID);
        // Only show it directly when the delayed first display has already passed.
        if (fragment.adHolder != null && fragment.adHolder.nativeAd != null
                && System.currentTimeMillis() - fragment.createTime > 5000L) {
            // Example: a success 3000 ms after onCreate is not shown here and waits for a
            // HomeHandler message, while one at 8000 ms is shown at once.
            fragment.showAdView(FunctionFragment.AD_NO_ANIM);
        }
    }

    @Override
    public boolean isTimeOut(String id) {
        fragment.adLoaded = false;
        AppLogger.debug("fucMain", "isTimeOut id = " + id);
        return false;
    }

    @Override
    public void adLoadedFailed(String id) {
        fragment.adLoaded = false;
        AppLogger.debug("fucMain", "adLoadedFailed id = " + id);
    }

    @Override
    public void onAdLoaded2(String id) {
        adLoadedSuccess(id);
    }

    @Override
    public boolean isTimedOut(String id) {
        return isTimeOut(id);
    }

    @Override
    public void onAdFailed(String id) {
        adLoadedFailed(id);
    }
}
