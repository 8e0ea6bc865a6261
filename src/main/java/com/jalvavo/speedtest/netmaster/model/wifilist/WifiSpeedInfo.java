package com.jalvavo.speedtest.netmaster.model.wifilist;

/**
 * The last speed-test result cached for a network (WifiBoosterPrefs.getSpeedTest), in Mbps; -1
 * when none was stored.
 */
public class WifiSpeedInfo {
    private final double speed;

    public WifiSpeedInfo(double speed) {
        this.speed = speed;
    }

    public double getSpeed() {
        return speed;
    }
}
