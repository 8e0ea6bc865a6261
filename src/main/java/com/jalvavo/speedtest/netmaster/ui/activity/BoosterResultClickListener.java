/*
 * Handles a click on the result screen's button: it logs an event, then opens MainActivity if the
 * screen was reached from home, or NBSpeedTestActivity otherwise. Both paths clear AdManager click
 * records and finish this activity.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Intent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;

class BoosterResultClickListener implements View.OnClickListener {

    final BoosterResultActivity activity;

    BoosterResultClickListener(BoosterResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventTracker.logEvent("boost_ad_speedtest");
        if(activity.fromHome) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("NO_CONNECTION_TO_WIFI_LIST", 1);
            intent.putExtra("is_need_refresh_booster_percent", true);
            // CLEAR_TOP brings an existing MainActivity in the task to the front instead of
            // stacking a new one above this screen. The two extras travel with the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            AdManager.getInstance().clearClickRecords();
            activity.finish();
        } else {
            Intent intent = new Intent(activity, NBSpeedTestActivity.class);
            intent.putExtra("speed_entry", 2);
            activity.startActivity(intent);
            AdManager.getInstance().clearClickRecords();
            activity.finish();
        }
    }
}
