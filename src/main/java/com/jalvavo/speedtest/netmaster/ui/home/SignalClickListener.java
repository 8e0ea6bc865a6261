/*
 * Opens the signal strength screen when the coarse location check passes. Otherwise it sends the
 * user to SignalCheckPermissionActivity instead.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.content.Intent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.SignalCheckPermissionActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.SignalStrengthActivity;
import com.jalvavo.speedtest.netmaster.utils.AppUtils;

class SignalClickListener implements View.OnClickListener
{
    final FunctionFragment home ;
    SignalClickListener (FunctionFragment fragment) {
        this.home = fragment;
    }

    public void onClick (View view) {
        EventTracker.logEvent ("main_Signal_strength");
        // Only a result of 0 counts as granted. The early return keeps SignalStrengthActivity from
        // also starting.
        if (AppUtils.checkPermission (home.getContext (), "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            home.startActivity (new Intent (home.getContext (), SignalCheckPermissionActivity.class));
            return;
        }
        home.startActivity (SignalStrengthActivity.newIntent (home.getContext ()));
    }
}
