package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

/**
 * Tap on the countdown bar: skips the ad and opens the main screen.
 */
class AdStartupClickListener implements View.OnClickListener {

    final AdStartupActivity activity;

    AdStartupClickListener(AdStartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.navigateToMain();
    }
}
