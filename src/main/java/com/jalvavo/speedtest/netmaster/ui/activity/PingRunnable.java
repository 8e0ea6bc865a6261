package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

import java.io.IOException;

/**
 * Starts the system ping against the host in R.string.speed_ping_host; PingProcessThread reads
 * its summary line for the average delay.
 */
class PingRunnable implements Runnable {

    final NBSpeedTestActivity activity;

    PingRunnable(NBSpeedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Process process = Runtime.getRuntime().exec("ping -c 3 " + activity.getString(R.string.speed_ping_host));
            activity.new PingProcessThread(process).start();
        } catch (IOException e) {
            AppLogger.logWithTag("ping", "ping failed: " + e.getMessage());
        }
    }
}
