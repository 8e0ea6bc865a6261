/*
 * Receives load results for the VPN result screen's ad slot. On success it takes the loaded ad
 * from AdManager, clears the activity's loading flag, and shows the ad if the activity allows it.
 * A failure is only logged, and the timeout check always answers no.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

class VpnResultAdListener implements AdManager.AdLoadListener {

    final VpnResultActivity activity;

    VpnResultAdListener(VpnResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isTimedOut(String str) {
        // Always returns false, so this listener never reports a load as timed out.
        return false;
    }

    @Override
    public void onAdLoaded2(String str) {
        AppLogger.log("ad load success: ", "ad");
        // Without the activity's adViewManager the loaded ad is not taken, and isAdLoading stays
        // as it was.
        if (this.activity.adViewManager != null) {
            this.activity.loadedAd = AdManager.checkNow().displayAd("YOUR_VPN_RESULT_AD_UNIT_ID");
            this.activity.isAdLoading = false;
            // The container is emptied before showAd so the new ad does not stack on an older
            // view.
            if (this.activity.canShowAd) {
                this.activity.adContainer.removeAllViews();
                this.activity.showAd();
            }
        }
    }

    @Override
    public void onAdFailed(String str) {
        AppLogger.log("ad load failed: ", "ad");
    }
}
