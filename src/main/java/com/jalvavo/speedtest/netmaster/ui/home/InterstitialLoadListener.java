package com.jalvavo.speedtest.netmaster.ui.home;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;

/**
 * Load callback of the bottom interstitial started by a pull-up. Either result cancels the
 * pending 4099 timeout and hides the loading rock; a load also marks the interstitial ready.
 */
class InterstitialLoadListener implements AdManager.AdLoadListener {

    final FunctionFragment home;

    InterstitialLoadListener(FunctionFragment fragment) {
        this.home = fragment;
    }

    @Override
    public void onAdLoaded2(String id) {
        home.interstitialReady = true;
        endLoading();
    }

    @Override
    public boolean isTimedOut(String id) {
        return false;
    }

    @Override
    public void onAdFailed(String id) {
        endLoading();
    }

    private void endLoading() {
        if (home.getActivity() != null && !home.getActivity().isFinishing()) {
            if (home.handler != null) {
                home.handler.removeMessages(4099);
                home.hideLoading();
            }
        }
    }
}
