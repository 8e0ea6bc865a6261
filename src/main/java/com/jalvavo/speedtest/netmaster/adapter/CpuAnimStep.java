/*
 * Runs one UI-thread step of the CPU gauge animation, moving the arc one unit toward the task's
 * target in the direction given by the adapter's cpuPlus flag. Once the target is reached it ends
 * the animation by cancelling and nulling the adapter's cpuTimer.
 */
package com.jalvavo.speedtest.netmaster.adapter;

class CpuAnimStep implements Runnable {
    final CpuAnimTask task;

    CpuAnimStep(CpuAnimTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The timer may have been cleared between the post and this run, either by release or by
        // an earlier finished step.
        if (task.outer.cpuTimer == null) {
            task.cancel();
            return;
        }
        if (task.outer.cpuPlus) {
            // With >= (and <= below), a gauge that is already past the target stops at once
            // instead of moving further.
            if (task.holder.cpuProgress.getProgress() >= task.target) {
                task.outer.cpuTimer.cancel();
                task.outer.cpuTimer = null;
            } else {
                task.holder.cpuProgress.setProgress(task.holder.cpuProgress.getProgress() + 1);
            }

        } else {
            if (task.holder.cpuProgress.getProgress() <= task.target) {
                task.outer.cpuTimer.cancel();
                task.outer.cpuTimer = null;
            } else {
                task.holder.cpuProgress.setProgress(task.holder.cpuProgress.getProgress() - 1);
            }

        }
    }
}
