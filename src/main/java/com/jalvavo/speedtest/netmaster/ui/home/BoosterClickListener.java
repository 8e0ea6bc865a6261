/*
 * Handles the home screen's booster tap: logs the "main_boost" event, then opens
 * BoosterScanActivity from the activity of the owning FunctionFragment.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.content.Intent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.BoosterScanActivity;

class BoosterClickListener implements View.OnClickListener
{
    final FunctionFragment home ;
    BoosterClickListener (FunctionFragment fragment) {
        this.home = fragment;
    }

    public void onClick (View view) {
        EventTracker.logEvent ("main_boost");
        Intent intent = new Intent (home.getActivity (), BoosterScanActivity.class);
        // Taps from here always pass 0 as the booster_entry extra.
        intent.putExtra ("booster_entry", 0);
        home.startActivity (intent);
    }
}
