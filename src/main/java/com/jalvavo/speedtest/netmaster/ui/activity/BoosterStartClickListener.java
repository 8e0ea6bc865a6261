/*
 * Handles the boost button. With no apps selected it shows a toast and stops. Otherwise it locks
 * the list, stores scan and boost times, and for each checked app asks the system to kill its
 * background processes and records a boost time. It then sends per-app handler messages 120 ms
 * apart and posts a BoosterFinishRunnable to run once those messages have been sent.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.process.AppDetail;
import com.jalvavo.speedtest.netmaster.sqlite.AppDatabase;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class BoosterStartClickListener implements View.OnClickListener {

    final BoosterActivity activity;

    BoosterStartClickListener(BoosterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Nothing is killed or recorded when selectedCount is zero.
        if (this.activity.selectedCount == 0) {
            Toast.makeText(this.activity, R.string.booster_none_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        int i;
        AppDetail app;
        EventTracker.logEvent("boostscan_button");
        // Disables the list so selections cannot change while the staggered removal runs.
        this.activity.appRecyclerView.setEnabled(false);
        Toast.makeText(this.activity, R.string.booster_toast, Toast.LENGTH_SHORT).show();
        WifiBoosterPrefs.getInstance().recordScanTime();
        WifiBoosterPrefs.getInstance().setLastBoosterTime(System.currentTimeMillis());
        // Size is taken before any removal message runs; BoosterFinishRunnable compares it with
        // the list size at its own run time.
        int size = this.activity.appList.size();
        int countNum = 0;
        for (i = 0; i < this.activity.appList.size(); i++) {
            AppLogger.log("booster new: ", "i, size: " + i + ", " + this.activity.appList.size());
            app = this.activity.appList.get(i);
            if (app != null) {
                if (app.isChecked()) {
                    // A failure for one package is printed and the loop goes on to the next
                    // checked app.
                    try {
                        this.activity.activityManager.killBackgroundProcesses(app.getPackageName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppDatabase.getInstance().recordBoostTime(app.getPackageName());
                    // stagger the per-app messages 120 ms apart
                    this.activity.removalHandler.sendEmptyMessageDelayed(i, countNum * 120);
                    countNum++;
                }
            }
        }
        // The finish step runs 20 ms after the last slot; with 3 checked apps the messages go out
        // at 0, 120 and 240 ms and the finish runs at 380 ms.
        new Handler().postDelayed(new BoosterFinishRunnable(this, size), countNum * 120 + 20);
    }
}
