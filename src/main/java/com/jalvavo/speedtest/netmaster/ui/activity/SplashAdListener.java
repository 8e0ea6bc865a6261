/*
 * Turns ad load results into splash handler messages: success sends 1 and failure sends 0. Each
 * first clears every pending callback and message, so only the latest outcome stays queued.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;

class SplashAdListener implements AdManager.AdLoadListener {

    final SplashActivity.SplashHandler handler;

    SplashAdListener(SplashActivity.SplashHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAdLoaded2(String s) {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(1);
    }

    @Override
    public boolean isTimedOut(String adId) {
        return false;
    }

    @Override
    public void onAdFailed(String s) {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(0);
    }
}
