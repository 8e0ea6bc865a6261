/*
 * Toggles the hotspot. The activity's isApEnabled flag decides whether disableAp or enableAp is
 * called, so that flag must reflect the current hotspot state.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

class WifiApButtonListener implements View.OnClickListener {

    final WifiAPActivity activity;

    WifiApButtonListener(WifiAPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.isApEnabled) {
            this.activity.disableAp();
        } else {
            this.activity.enableAp();
        }
    }
}
