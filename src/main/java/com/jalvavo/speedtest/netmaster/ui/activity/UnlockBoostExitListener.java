/*
 * Exit handler for UnlockBoostActivity's dialog: it turns real-time protection off, zeroes its
 * enable time in WifiBoosterPrefs, then leaves the activity and dismisses the dialog.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class UnlockBoostExitListener implements View.OnClickListener {

    final android.support.v7.app.AlertDialog dialog;
    final UnlockBoostActivity activity;

    UnlockBoostExitListener(UnlockBoostActivity activity, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        // Prefs are written before leaving, so the stored state is already off as the activity
        // goes back.
        WifiBoosterPrefs.getInstance().setRealTimeProtectEnable(false);
        WifiBoosterPrefs.getInstance().setRealtimeEnableTime(0);
        // Leaves while the dialog still shows, so onBackPressed does not ask again.
        this.activity.onBackPressed();
        this.dialog.dismiss();
    }
}
