/*
 * Ad load callbacks for the CPU info screen: a loaded ad makes the fragment redraw through its
 * handler, while timeouts and failures are only logged.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

class AdLoadListener implements AdManager.AdLoadListener {

    final CpuInfoFragment.CpuInfoHandler owner;

    AdLoadListener(CpuInfoFragment.CpuInfoHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded2(String key) {
        AppLogger.log("cpuTag", "get ad,relaod");
        // The fragment's handler may be null, so the refresh message is posted only when it
        // exists.
        if (owner.fragment.handler != null) {
            // Reuses the same 257 refresh message as CpuRefreshRunnable, so the fragment redraws
            // with the ad.
            owner.fragment.handler.sendEmptyMessage(257);
        }
    }

    @Override
    public boolean isTimedOut(String key) {
        AppLogger.log("cpuTag", "adLoaded timeOut ");
        // Logs, then returns false whatever the key.
        return false;
    }

    @Override
    public void onAdFailed(String key) {
        AppLogger.log("cpuTag", "adLoaded adLoadedFailed ");
    }
}
