/*
 * When fired by its Timer, passes the owner's current SpeedInfo to the owner's listeners a single
 * time.
 */
package com.jalvavo.speedtest.netmaster.speed.download;

import java.util.TimerTask;

class RetryTask extends TimerTask {
    final DownloadThread owner;

    RetryTask(DownloadThread downloadThread) {
        this.owner = downloadThread;
    }

    @Override
    public void run() {
        owner.listener.notifyListeners(owner.speedInfo);
    }
}
