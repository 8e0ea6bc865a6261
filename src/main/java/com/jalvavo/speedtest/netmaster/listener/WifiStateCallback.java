package com.jalvavo.speedtest.netmaster.listener;

/**
 * WifiListFragment's link to the toolbar Wi-Fi switch, implemented by MainActivity.
 */
public interface WifiStateCallback {

    void setSwitchChecked(boolean checked);

    void setSwitchVisible(boolean visible);

    void triggerSwitchClick();
}
