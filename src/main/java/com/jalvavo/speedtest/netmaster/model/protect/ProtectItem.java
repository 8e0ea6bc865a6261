package com.jalvavo.speedtest.netmaster.model.protect;

/**
 * One row of the security check list: a label and its state code (-20 hidden, -10 running,
 * -1 or 0 passed, 10 or more at risk).
 */
public class ProtectItem {
    private final String ssid;
    private final int signalLevel;

    public ProtectItem(String ssid, int signalLevel) {
        this.ssid = ssid;
        this.signalLevel = signalLevel;
    }

    public String getSsid() {
        return ssid;
    }

    public int getSignalLevel() {
        return signalLevel;
    }
}
