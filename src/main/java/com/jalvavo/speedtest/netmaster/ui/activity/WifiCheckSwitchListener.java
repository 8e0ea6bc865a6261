/*
 * Handles the "switch Wi-Fi" action on the check result screen. It opens MainActivity with extras
 * that ask for the Wi-Fi list in switch mode and pass the checked network's name, then clears
 * AdManager's click records.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Intent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;

class WifiCheckSwitchListener implements View.OnClickListener {

    final WifiCheckResultActivity activity;

    WifiCheckSwitchListener(WifiCheckResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, MainActivity.class);
        intent.putExtra("NO_CONNECTION_TO_WIFI_LIST", 1);
        intent.putExtra("switch_wifi", true);
        intent.putExtra("check_wifi_name", this.activity.checkWifiName);
        this.activity.startActivity(intent);
        // Runs after startActivity has been called, so the click records are cleared whatever the
        // new screen does.
        AdManager.checkNow().clearClickRecords();
    }
}
