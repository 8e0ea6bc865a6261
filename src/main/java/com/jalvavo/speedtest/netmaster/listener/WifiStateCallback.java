package com.jalvavo.speedtest.netmaster.listener;

/**
 * WifiListFragment's link to the toolbar Wi-Fi switch, implemented by MainActivity.
 */
public interface WifiStateCallback {

    void onWifiStateChanged(boolean enabled);

    void onPermissionChanged(boolean granted);

    void onWifiSwitchClick();
}
