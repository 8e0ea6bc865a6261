package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class RealtimeProtectStartListener implements android.view.View.OnClickListener {

    final RealtimeProtectActivity activity;

    RealtimeProtectStartListener(RealtimeProtectActivity activity) {
        this.activity = activity;
    }

    /**
     * Prefs are written first, then the activity's switch, monitor, speed layout and app list
     * steps run in this order.
     */
    public void onClick(View view) {
        WifiBoosterPrefs.getInstance().setRealTimeProtectEnable(true);
        WifiBoosterPrefs.getInstance().setRealTimeProtectOpened(true);
        // Wall-clock milliseconds; the stop path resets this to 0.
        WifiBoosterPrefs.getInstance().setRealtimeEnableTime(System.currentTimeMillis());
        this.activity.updateSwitchState();
        this.activity.startMonitor();
        this.activity.showSpeedLayout();
        this.activity.startAppListTask();
    }
}
