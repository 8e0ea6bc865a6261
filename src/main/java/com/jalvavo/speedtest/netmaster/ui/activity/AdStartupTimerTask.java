package com.jalvavo.speedtest.netmaster.ui.activity;

import java.util.TimerTask;

/**
 * Timer tick of the start-up ad: each tick lets the progress handler count the bar down one step
 * on the main thread.
 */
class AdStartupTimerTask extends TimerTask {

    final AdStartupActivity activity;

    AdStartupTimerTask(AdStartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressHandler.sendEmptyMessage(0);
    }
}
