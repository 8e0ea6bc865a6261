/*
 * Timer task for the memory gauge animation that runs on the Timer's thread and posts a
 * MemAnimStep to the UI thread of the adapter's context, which it casts to Activity.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.app.Activity;

import java.util.TimerTask;

class MemAnimTask extends TimerTask {
    final CpuAdapter outer;
    final CpuAdapter.CpuViewHolder holder;
    final int target;

    MemAnimTask(CpuAdapter outer, CpuAdapter.CpuViewHolder holder, int target) {
        this.outer = outer;
        this.holder = holder;
        this.target = target;
    }

    @Override
    public void run() {
        // Cancels itself once the adapter's memTimer has been cleared.
        if (outer.memTimer == null) {
            cancel();
        } else {
            // After release nulls the context, ticks post nothing.
            if (outer.context != null)
                ((Activity) outer.context).runOnUiThread(new MemAnimStep(this));
        }
    }
}
