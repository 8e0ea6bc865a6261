/*
 * Background loader for CpuActivity. While holding the activity's lock, it reloads the app list,
 * CPU usage and memory-used percent. Only when both the list and the handler are present does it
 * set dataReady and post message 257.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.utils.MemoryUtils;

class CpuDataLoadRunnable implements Runnable {

    final CpuActivity activity;

    CpuDataLoadRunnable(CpuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Cleared before the lock is taken, so readers see false while a reload is pending.
        activity.dataReady = false;
        synchronized (activity.lock) {
            activity.appList = activity.loadApps();
            activity.cpuUsage = MemoryUtils.getCpuUsage();
            activity.memUsedPercent = MemoryUtils.getMemUsedPercent(BoosterApplication.getAppContext());
            if (activity.appList != null && activity.handler != null) {
                activity.dataReady = true;
                activity.handler.sendEmptyMessage(257);
            }
        }
    }
}
