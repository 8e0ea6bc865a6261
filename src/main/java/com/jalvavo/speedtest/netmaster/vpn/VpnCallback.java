/*
 * Callbacks to which VpnConnectManager forwards session events and timer progress.
 */
package com.jalvavo.speedtest.netmaster.vpn;

public interface VpnCallback {

    void onConnecting();

    void onFailed();

    void onStatus(String status);

    void onResult(boolean late30s);

    void onConnected();

    void onProgress(int progress);

    void onReconnecting();
}
