/*
 * Runs one UI-thread step of the memory gauge animation, moving the arc one unit toward the task's
 * target in the direction given by the adapter's memPlus flag. Once the target is reached it ends
 * the animation by cancelling and nulling the adapter's memTimer.
 */
package com.jalvavo.speedtest.netmaster.adapter;

class MemAnimStep implements Runnable {
    final MemAnimTask task;

    MemAnimStep(MemAnimTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The timer may have been cleared between the post and this run, either by release or by
        // an earlier finished step.
        if (task.outer.memTimer == null) {
            task.cancel();
            return;
        }
        if (task.outer.memPlus) {
            // With >= (and <= below), a gauge that is already past the target stops at once
            // instead of moving further.
            if (task.holder.memProgress.getProgress() >= task.target) {
                task.outer.memTimer.cancel();
                task.outer.memTimer = null;
            } else {
                task.holder.memProgress.setProgress(task.holder.memProgress.getProgress() + 1);
            }

        } else {
            if (task.holder.memProgress.getProgress() <= task.target) {
                task.outer.memTimer.cancel();
                task.outer.memTimer = null;
            } else {
                task.holder.memProgress.setProgress(task.holder.memProgress.getProgress() - 1);
            }

        }
    }
}
