/*
 * Handles the home screen's family tap: logs the "main_family" event and starts FamilyActivity,
 * using the owning FunctionFragment's activity as the context.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.content.Intent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.FamilyActivity;

class FamilyClickListener implements View.OnClickListener
{
    final FunctionFragment home ;
    FamilyClickListener (FunctionFragment fragment) {
        this.home = fragment;
    }

    public void onClick (View view) {
        EventTracker.logEvent ("main_family");
        home.startActivity (new Intent (home.getActivity (), FamilyActivity.class));
    }
}
