/*
 * Sleeps for the given time on its own thread and, unless it is interrupted first, marks the owner
 * as timed out. If the owner has been neither cancelled nor aborted, it also sets status -4, marks
 * the sample finished and notifies listeners while holding the SpeedInfo lock.
 */
package com.jalvavo.speedtest.netmaster.speed.download;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

class TimeoutWatcher implements Runnable {
    final DownloadThread owner;
    final long timeoutMillis;

    TimeoutWatcher(DownloadThread downloadThread, long timeoutMillis) {
        this.owner = downloadThread;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void run() {
        AppLogger.verbose("timeOutThread run ...");
        try {
            Thread.sleep(this.timeoutMillis);
            // timedOut is set even after a cancel or abort, so the owner drops a response that
            // arrives later.
            this.owner.timedOut = true;
            if (!this.owner.cancelled && !this.owner.aborted) {
                synchronized (this.owner.speedInfo) {
                    this.owner.speedInfo.status = -4;
                    this.owner.speedInfo.finished = true;
                    this.owner.listener.notifyListeners(this.owner.speedInfo);
                }
            }
        } catch (InterruptedException e1) {
            // An interrupt from stopTimeoutThread lands here and skips all reporting.
            e1.printStackTrace();
        }
    }
}
