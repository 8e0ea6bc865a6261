package com.jalvavo.speedtest.netmaster.model.wifilist;

/**
 * A row of the Wi-Fi list: a network from the scan, or a header ("+head", titled by titleResId)
 * or divider ("+split") row with an empty SSID. status is "", "connecting" or "connected".
 */
public class WifiItem {
    public String status = "";
    public boolean wrongPassword;
    public String tag;
    public int titleResId;
    public WifiSpeedInfo speedInfo;

    private String ssid;
    /**
     * 0 open, 1 WEP, 2 PSK, 3 EAP.
     */
    private int securityType;
    private int signalLevel;
    private boolean saved;

    public WifiItem(String ssid, int securityType, int signalLevel, boolean saved) {
        this.ssid = ssid;
        this.securityType = securityType;
        this.signalLevel = signalLevel;
        this.saved = saved;
    }

    public static WifiItem row(String tag, int titleResId) {
        WifiItem item = new WifiItem("", 0, 0, false);
        item.tag = tag;
        item.titleResId = titleResId;
        return item;
    }

    public String getSsid() {
        return ssid;
    }

    public int getSecurityType() {
        return securityType;
    }

    /**
     * 0 to 2.
     */
    public int getSignalLevel() {
        return signalLevel;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isFree() {
        return securityType == 0;
    }

    public boolean isConnected() {
        return "connected".equals(status);
    }

    public boolean isSpeedTested() {
        return speedInfo != null;
    }
}
