package com.jalvavo.speedtest.netmaster.model.protect;

/**
 * One row of the wifi_check table: the outcome of the last security check of a network.
 */
public class WifiCheckRecord {
    private String ssid;
    /**
     * 0 safe, 1 risk.
     */
    private int riskLevel;
    private long checkTime;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(int riskLevel) {
        this.riskLevel = riskLevel;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }
}
