/*
 * Receives the interstitial load result for FunctionFragment. Both outcomes remove pending handler
 * message 4099 and hide the loading view. A successful load also sets interstitialReady, which
 * HomeAdAnimatorListener reads.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import com.hawk.android.adsdk.ads.HkAdListener;

class HomeAdListener extends HkAdListener
{
    final FunctionFragment home ;
    HomeAdListener (FunctionFragment fragment) {
        this.home = fragment;
    }

    @Override
    public void onAdFailedLoad (int i) {
        super.onAdFailedLoad (i);

        // Handler work is skipped when the fragment has no activity or its activity is finishing.
        if (home.getActivity () != null && !home.getActivity ().isFinishing ()) {
            if (home.handler != null) {
                // cancel the pending loading message
                home.handler.removeMessages (4099);
                home.hideLoading ();
            }
        }
    }

    @Override
    public void onAdLoaded () {
        super.onAdLoaded ();
        // The flag is set before the activity check, so it is recorded even when the loading UI is
        // no longer shown.
        home.interstitialReady = true;

        if (home.getActivity () != null && !home.getActivity ().isFinishing ()) {
            if (home.handler != null) {
                // cancel the pending loading message
                home.handler.removeMessages (4099);
                home.hideLoading ();
            }
        }

    }
}
