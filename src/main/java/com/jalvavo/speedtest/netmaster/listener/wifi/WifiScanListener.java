/*
 * Callback contract through which a scanner hands over network lists and Wi-Fi on/off changes, and
 * obtains the WifiManager it works with.
 */
package com.jalvavo.speedtest.netmaster.listener.wifi;

import android.net.wifi.WifiManager;

import com.jalvavo.speedtest.netmaster.model.wifilist.WifiItem;

import java.util.List;

/**
 * Receives WifiScanner's network list and Wi-Fi state changes.
 */
public interface WifiScanListener {

    void onScanResult(List<WifiItem> list);

    WifiManager getWifiManager();

    void onWifiEnabled();

    void onWifiDisabled();

    void markConnecting(String ssid);
}
