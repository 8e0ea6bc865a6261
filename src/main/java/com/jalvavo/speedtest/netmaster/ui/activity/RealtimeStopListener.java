package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class RealtimeStopListener implements View.OnClickListener {

    final android.support.v7.app.j dialog;
    final RealtimeProtectActivity activity;

    RealtimeStopListener(RealtimeProtectActivity activity, android.support.v7.app.j dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Disables protection, zeroes the enable time, cancels pending message 260 and resets
     * adRetryCount, so a later load reschedules from 0.
     */
    public void onClick(View view) {
        this.dialog.dismiss();
        WifiBoosterPrefs.getInstance().setRealTimeProtectEnable(false);
        WifiBoosterPrefs.getInstance().setRealtimeEnableTime(0);
        this.activity.handler.removeMessages(260);
        this.activity.adRetryCount = 0;
        this.activity.stopMonitor();
        this.activity.updateSwitchState();
    }
}
