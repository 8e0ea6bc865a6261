package com.jalvavo.speedtest.netmaster.common;

/**
 * Hotspot states of WifiManager's hidden getWifiApState().
 */
public class WifiConstants {
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLED = 13;
}
