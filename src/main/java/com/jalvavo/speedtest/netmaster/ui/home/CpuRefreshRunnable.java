/*
 * Refreshes the CPU info fragment in the background: under the fragment's lock it reloads the app
 * list, CPU usage and memory percentage into the fragment's fields, then asks the fragment's
 * handler to redraw.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.utils.MemoryUtils;

class CpuRefreshRunnable implements Runnable {

    final CpuInfoFragment owner;

    CpuRefreshRunnable(CpuInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reset to 0 before loading; it becomes 1 only after a refresh message is posted.
        owner.state = 0;
        synchronized (owner.lock) {
            owner.remainingItems = owner.loadApps();
            owner.cpuPercent = MemoryUtils.getCpuUsage();
            owner.totalMemory = MemoryUtils.getMemUsedPercent(BoosterApplication.getAppContext());


            if (owner.remainingItems != null) {
                if (owner.handler != null && !owner.paused) {
                    owner.state = 1;
                    // 257: refresh message handled by the fragment's handler
                    owner.handler.sendEmptyMessage(257);
                }
            }
        }
    }
}
