package com.jalvavo.speedtest.netmaster.ui.activity;

import android.widget.CompoundButton;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

/**
 * Checked-state listener of the toolbar Wi-Fi switch. The Wi-Fi change itself is made by
 * ExpertWifiClickListener on the click that follows; this only records the new state.
 */
class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

    final MainActivity activity;

    SwitchCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppLogger.log("mainSwitch", "switch checked = " + isChecked);
    }
}
