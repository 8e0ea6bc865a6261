/*
 * Confirm handler that logs the choice and leaves the app for the update link. It puts state 1
 * here, while the later handler puts state 0, so one upgrade_dialog event tells the two choices
 * apart.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import java.util.HashMap;

/**
 * "Update" in the upgrade dialog: closes it and opens the update link from the cloud config.
 */
class UpdateConfirmClickListener implements View.OnClickListener {

    final MainActivity activity;
    final AlertDialog dialog;
    final HashMap<String, String> map;

    UpdateConfirmClickListener(MainActivity activity, AlertDialog dialog, HashMap<String, String> map) {
        this.activity = activity;
        this.dialog = dialog;
        this.map = map;
    }

    @Override
    public void onClick(View v) {
        map.put("state", "1");
        EventTracker.logEvent("upgrade_dialog", map);
        dialog.dismiss();
        // The URL is read from WifiBoosterPrefs at click time, not when the dialog was built.
        AppUtil.openStoreLink(activity, WifiBoosterPrefs.getInstance().getUpdateUrl());
    }
}
