/*
 * Single shared entry point for connecting and disconnecting the VPN. It lazily creates a
 * VpnSession, which subscribes itself to EventBus, and forwards that session's listener events to
 * one optional VpnCallback. A ConnectTimer runs from connect until a connected, failed or result
 * event stops it. release drops the session and callback, and any later call that needs a session
 * creates and registers a new one.
 */
package com.jalvavo.speedtest.netmaster.vpn;

import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.valdetor.lib.utils.Endpoint;
import com.valdetor.lib.utils.SessionTimer;

import org.greenrobot.eventbus.EventBus;

public class VpnConnectManager implements ConnectStateListener {

    private static VpnConnectManager instance;
    private static final String TAG = VpnConnectManager.class.getSimpleName();


    /**
     * At most one timer is kept: startConnectTimer starts one only when this is null, each stop
     * clears it, and ConnectTimer reads and clears it from its own thread.
     */
    Thread connectTimer = null;
    VpnCallback callback = null;
    VpnSession session = null;

    private VpnConnectManager() {
        if (session != null) {
            session = new VpnSession(this);
        }
    }

    public static VpnConnectManager getInstance() {
        if (instance == null) {
            instance = new VpnConnectManager();
        }
        return instance;
    }

    public void setCallback(VpnCallback callback) {
        this.callback = callback;
    }


    public void disconnect() {
        if (session == null) {
            session = new VpnSession(this);
        }

        session.disconnect("user disconnect");
    }


    public void connect() {

        if (callback != null) {
            callback.onConnecting();
        }

        if (session == null) {
            session = new VpnSession(this);
        }

        session.connect();
        startConnectTimer();
        // Seeds SessionTimer with the VPN data count from prefs, which sendDisconnectStats also
        // updates after each disconnect.
        SessionTimer.getInstance().setExtraMillis(WifiBoosterPrefs.getInstance().getVpnDataCount());
    }


    @Override
    public void onReconnecting() {

        if (callback != null) {
            callback.onReconnecting();
        }
    }

    @Override
    public void onConnected() {
        if (callback != null) {
            callback.onConnected();
        }
        stopConnectTimer();
    }

    @Override
    public void onFailed() {

        stopConnectTimer();
        if (callback != null) {
            callback.onFailed();
        }
    }

    @Override
    public void onResult(boolean late30s) {

        if (callback != null) {
            callback.onResult(late30s);
        }

        if (session == null) {
            session = new VpnSession(this);
        }
        // onConnectFailed sets the session state to 5; the Endpoint(7) posted next reaches the
        // session's main-thread subscriber, which then sets the state to 7.
        session.onConnectFailed();
        stopConnectTimer();
        EventBus.getDefault().post(new Endpoint(7));
    }

    @Override
    public void onStatus(String status) {

        if (callback != null) {
            callback.onStatus(status);
        }
    }

    public boolean isConnecting() {
        if (session == null) {
            session = new VpnSession(this);
        }

        return session.isConnecting();
    }

    public boolean isConnected() {
        if (session == null) {
            session = new VpnSession(this);
        }

        return session.isConnected();
    }

    /**
     * Unsubscribes the session from EventBus; without this the old session keeps receiving events.
     */
    public void release() {

        if (session != null) {
            session.unregister();
            session = null;
        }

        callback = null;
    }

    /**
     * Does nothing when no session exists; unlike the other methods it never creates one.
     */
    public void stopVpn() {
        if (session != null) {
            session.stopVpn();
        }
    }

    private void startConnectTimer() {

        if (connectTimer == null) {
            connectTimer = new ConnectTimer(this, "ConnectTimer");
            connectTimer.start();
        }
    }

    private void stopConnectTimer() {

        if (connectTimer != null) {

            connectTimer.interrupt();
            connectTimer = null;
        }

    }
}
