/*
 * Hides the activity's key-guide layout and clears its keyGuideShown flag, so the flag matches
 * what is on screen.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

class VpnHideBannerListener implements View.OnClickListener {

    final VpnActivity activity;

    VpnHideBannerListener(VpnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.keyGuideLayout.setVisibility(View.GONE);
        this.activity.keyGuideShown = false;
    }
}
