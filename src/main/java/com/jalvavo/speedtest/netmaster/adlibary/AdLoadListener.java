/*
 * Receives the outcome of one native ad request made for an AdManager check session: success
 * clears the manager's pending ad id, and failure asks the manager's scheduler to retry.
 */
package com.jalvavo.speedtest.netmaster.adlibary;

import com.hawk.android.adsdk.ads.mediator.HkNativeAdListener;

class AdLoadListener implements HkNativeAdListener {
    final AdManager.AdCheckTask session;

    AdLoadListener(AdManager.AdCheckTask session) {
        this.session = session;
    }

    @Override
    public void onNativeAdLoaded(Object o) {
        DebugLog.i("adlibrary_adSdk", "Hawk native ad request success");
        session.adManager.nativeAdId = null;
    }

    @Override
    public void onNativeAdFailed(int i) {
        DebugLog.i("adlibrary_adSdk", "Hawk native ad request failed:\t" + i);
        // Retries after 30 000 ms, but the scheduler keeps its current retry instead if that one
        // is still pending and due sooner.
        session.adManager.scheduler.reschedule(30000L);
    }

    @Override
    public void onAdClick() {
        // DO NOTHING
    }
}
