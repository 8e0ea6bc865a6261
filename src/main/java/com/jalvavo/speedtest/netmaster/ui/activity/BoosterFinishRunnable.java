/*
 * Runs once, after the delay set by BoosterStartClickListener, to end a boost and open the result
 * screen. It joins the package names still in the activity's list, marks those entries boosted and
 * logs them, then passes counts and flags to BoosterResultActivity through intent extras. Finally
 * it resets scanState and finishes the booster activity.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Intent;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class BoosterFinishRunnable implements Runnable {

    final BoosterStartClickListener listener;

    /**
     * List size recorded when the boost button was pressed; the difference from the current list
     * size is the apps number sent to the result screen.
     */
    final int count;

    BoosterFinishRunnable(BoosterStartClickListener listener, int count) {
        this.listener = listener;
        this.count = count;
    }

    @Override
    public void run() {
        Intent intent = new Intent(listener.activity, BoosterResultActivity.class);
        Map<String, String> boostedAppName = new HashMap<>();
        // Names are joined with ";" and no trailing separator, e.g. a, b, c gives "a;b;c". An
        // empty list logs "" and keeps the previous isBoostedAll and speedImproved values.
        if (listener.activity.appList.size() != 0) {
            String temp = "";
            int i = 0;
            while (i < listener.activity.appList.size()) {
                if (i != listener.activity.appList.size() - 1) {
                    temp = temp + listener.activity.appList.get(i).getPackageName() + ";";
                } else {
                    temp = temp + listener.activity.appList.get(i).getPackageName();
                }
                listener.activity.appList.get(i).setBoosted(true);
                i++;
            }
            listener.activity.isBoostedAll = false;
            boostedAppName.put("name", temp);
            // Random value in [d, 2d] where d = count minus current list size; for count 10 and 7
            // left, d = 3, so nextInt(4) + 3 gives 3 to 6.
            listener.activity.speedImproved = new Random().nextInt((count - listener.activity.appList.size()) + 1) + (count - listener.activity.appList.size());
        } else {
            boostedAppName.put("name", "");
        }
        EventTracker.logEvent("boostscan_app", boostedAppName);
        intent.putExtra("booster_apps_num", count - listener.activity.appList.size());
        intent.putExtra("is_boosted_all", listener.activity.isBoostedAll);
        intent.putExtra("booster_speed_improved", listener.activity.speedImproved + "%");
        intent.putExtra("cpu_to_booster", BoosterActivity.fromCpuBoost);
        // Passes on the entry code this activity was started with, or -1 when it had none.
        intent.putExtra("booster_entry", listener.activity.getIntent().getIntExtra("booster_entry", -1));
        listener.activity.startActivity(intent);
        listener.activity.overridePendingTransition(R.anim.anim_fade, R.anim.anim_hold);
        // scanState is reset before finish() so the activity's shared state no longer reads as
        // mid-scan.
        listener.activity.scanState = 0;
        listener.activity.finish();
    }
}
