package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;

/**
 * Click on the toolbar Wi-Fi switch: turns Wi-Fi on or off to match the switch. A click made by
 * triggerSwitchClick (switchClickPending) is not logged as a user tap.
 */
class ExpertWifiClickListener implements View.OnClickListener {

    final MainActivity activity;

    ExpertWifiClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.switchClickPending) {
            EventTracker.logEvent("expert_wifi_switch");
        }
        activity.switchClickPending = false;
        if (activity.wifiListFragment != null) {
            activity.wifiListFragment.setWifiEnabled(((CompoundButton) v).isChecked());
        }
    }
}
