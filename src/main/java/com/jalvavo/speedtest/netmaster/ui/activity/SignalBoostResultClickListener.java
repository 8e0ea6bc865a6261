/*
 * Click handler that opens NBSpeedTestActivity, records the signal_ad_speedtest event and finishes
 * the result screen, so going back from the speed test does not return to it.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Intent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;

class SignalBoostResultClickListener implements View.OnClickListener {

    final SignalBoostResultActivity activity;

    SignalBoostResultClickListener(SignalBoostResultActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.startActivity(new Intent(this.activity, NBSpeedTestActivity.class));
        EventTracker.trackEvent("signal_ad_speedtest");
        this.activity.finish();
    }
}
