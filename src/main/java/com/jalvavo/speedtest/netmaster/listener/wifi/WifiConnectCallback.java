package com.jalvavo.speedtest.netmaster.listener.wifi;

/**
 * Outcome of the connects and scans started through WifiScanner.
 */
public interface WifiConnectCallback {

    void onWifiConnectedSuccess();

    void onWifiConnectedFailed();

    void onWifiDisconnected();

    void onWifiScanStart();

    void onWifiScanStop();

    void onWifiWrongPass(String ssid);

    void onWifiConnectCanceled();

    void onWifiDialogShown();
}
