package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class RealtimeStopListener implements View.OnClickListener {

    final android.support.v7.app.AlertDialog dialog;
    final RealtimeProtectActivity activity;

    RealtimeStopListener(RealtimeProtectActivity activity, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Disables protection, zeroes the enable time, cancels pending message 260 and resets
     * adRefreshCount, then stops app cycling and shows the disabled layout.
     */
    public void onClick(View view) {
        this.dialog.dismiss();
        WifiBoosterPrefs.getInstance().setRealTimeProtectEnable(false);
        WifiBoosterPrefs.getInstance().setRealtimeEnableTime(0);
        this.activity.handler.removeMessages(260);
        this.activity.adRefreshCount = 0;
        this.activity.refreshMenu();
        this.activity.showDisabled();
    }
}
