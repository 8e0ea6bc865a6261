/*
 * Handles the home screen's hotspot tap: logs the "main_hotspot" event and starts WifiAPActivity,
 * using the owning FunctionFragment's activity as the context.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.content.Intent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.WifiAPActivity;

class HotspotClickListener implements View.OnClickListener
{
    final FunctionFragment home ;
    HotspotClickListener (FunctionFragment fragment) {
        this.home = fragment;
    }

    public void onClick (View view) {
        EventTracker.logEvent ("main_hotspot");
        home.startActivity (new Intent (home.getActivity (), WifiAPActivity.class));
    }
}
