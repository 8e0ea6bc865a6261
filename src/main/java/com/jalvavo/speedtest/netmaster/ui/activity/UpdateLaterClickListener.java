/*
 * Dismiss-only counterpart of the confirm handler: it logs upgrade_dialog with state 0 and does
 * not open the update link.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;

import java.util.HashMap;

/**
 * "Later" in the upgrade dialog: closes it.
 */
class UpdateLaterClickListener implements View.OnClickListener {

    final MainActivity activity;
    final AlertDialog dialog;
    final HashMap<String, String> map;

    UpdateLaterClickListener(MainActivity activity, AlertDialog dialog, HashMap<String, String> map) {
        this.activity = activity;
        this.dialog = dialog;
        this.map = map;
    }

    @Override
    public void onClick(View v) {
        // put replaces any earlier state value in this map before the event is logged.
        map.put("state", "0");
        EventTracker.logEvent("upgrade_dialog", map);
        dialog.dismiss();
    }
}
