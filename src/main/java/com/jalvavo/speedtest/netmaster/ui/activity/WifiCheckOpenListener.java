/*
 * Handles the app-lock recommendation button. The "open" label launches the installed app, and any
 * other label opens the store address the activity holds in appLockStoreUrl.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;

class WifiCheckOpenListener implements View.OnClickListener {

    final WifiCheckResultActivity activity;

    WifiCheckOpenListener(WifiCheckResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.getString(R.string.app_open).equals(this.activity.appLockButton.getText().toString())) {
            AppUtil.launchApp("com.jalvavo.antivirus.applock.wifi", this.activity);
        } else {
            AppUtil.openStoreLink(this.activity, this.activity.appLockStoreUrl);
        }
    }
}
