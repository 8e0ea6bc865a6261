/*
 * Turns real-time protection on in WifiBoosterPrefs when clicked, marking it as having been
 * enabled and stamping the time.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class RealtimeProtectStartListener implements android.view.View.OnClickListener {

    final RealtimeProtectActivity activity;

    RealtimeProtectStartListener(RealtimeProtectActivity activity) {
        this.activity = activity;
    }

    /**
     * Prefs are written first, then the enabled layout is shown and the menu rebuilt.
     */
    public void onClick(View view) {
        WifiBoosterPrefs.getInstance().setRealTimeProtectEnable(true);
        WifiBoosterPrefs.getInstance().setRealTimeHasEnabled(true);
        // The stored enable time is wall-clock milliseconds.
        WifiBoosterPrefs.getInstance().setRealtimeEnableTime(System.currentTimeMillis());
        this.activity.showEnabled();
        // invalidateOptionsMenu makes the framework prepare the options menu again before it is
        // next shown.
        this.activity.invalidateOptionsMenu();
    }
}
