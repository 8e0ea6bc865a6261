/*
 * Handles the home screen's VPN tap: logs the "main_vpn" event and starts VpnActivity, using the
 * owning FunctionFragment's activity as the context.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.content.Intent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.VpnActivity;

class VpnClickListener implements View.OnClickListener
{
    final FunctionFragment home ;
    VpnClickListener (FunctionFragment fragment) {
        this.home = fragment;
    }

    public void onClick (View view) {
        EventTracker.logEvent ("main_vpn");
        EventTracker.logEvent("main_vpn");
        home.startActivity (new Intent (home.getActivity (), VpnActivity.class));
    }
}
