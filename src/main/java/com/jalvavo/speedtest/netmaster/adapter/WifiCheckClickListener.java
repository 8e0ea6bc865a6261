/*
 * Handles a tap on the unknown-status area of a WiFi row: it logs an event, then has the adapter
 * open the WiFi check screen.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;

class WifiCheckClickListener implements View.OnClickListener {
    final WifiListAdapter adapter;

    WifiCheckClickListener(WifiListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventTracker.logEvent("expert_wifi_test1");
        adapter.openWifiCheck();
    }
}
