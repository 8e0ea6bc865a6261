/*
 * Wrapper around a single SpeedInfo; getSpeedInfo returns null until setSpeedInfo has been called.
 */
package com.jalvavo.speedtest.netmaster.model.wifilist;

import com.jalvavo.speedtest.netmaster.model.speed.SpeedInfo;

/**
 * One step result of the speed test.
 */
public class ScanResult {
    private SpeedInfo speedInfo;

    public SpeedInfo getSpeedInfo() {
        return speedInfo;
    }

    public void setSpeedInfo(SpeedInfo speedInfo) {
        this.speedInfo = speedInfo;
    }
}
