/*
 * A Timer task that, when it fires, sends the owning download thread's current SpeedInfo to its
 * listeners once, on the Timer's thread.
 */
package com.jalvavo.speedtest.netmaster.speed.download;

import java.util.TimerTask;

class ExceptionRetryTask extends TimerTask {
    final DownloadThread owner;

    ExceptionRetryTask(DownloadThread downloadThread) {
        this.owner = downloadThread;
    }

    @Override
    public void run() {
        owner.listener.notifyListeners(owner.speedInfo);
    }
}
