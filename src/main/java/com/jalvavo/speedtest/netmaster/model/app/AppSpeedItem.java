package com.jalvavo.speedtest.netmaster.model.app;

import com.jalvavo.speedtest.netmaster.model.traffic.AppTrafficInfo;

/**
 * An app shown on the real-time protection screen with the speed shown for it.
 */
public class AppSpeedItem {
    private double speed;
    private AppTrafficInfo appInfo;

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public AppTrafficInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppTrafficInfo appInfo) {
        this.appInfo = appInfo;
    }
}
