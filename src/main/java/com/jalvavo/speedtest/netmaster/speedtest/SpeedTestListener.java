/*
 * Receives speed samples and a final success flag from SpeedTestManager.
 */
package com.jalvavo.speedtest.netmaster.speedtest;

import com.jalvavo.speedtest.netmaster.model.wifilist.ScanResult;

public interface SpeedTestListener {
    void onResult(int step, ScanResult result);

    void onFinished(boolean success);
}
