/*
 * Callbacks through which a VPN session reports connection progress and outcome to its owner.
 */
package com.jalvavo.speedtest.netmaster.vpn;

public interface ConnectStateListener {

    void onReconnecting();

    void onStatus( String status);

    void onResult(boolean late30s );

    void onConnected();

    void onFailed();
}
