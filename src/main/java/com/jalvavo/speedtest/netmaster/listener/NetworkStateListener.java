package com.jalvavo.speedtest.netmaster.listener;

/**
 * Receives the app-wide events that {@link ForegroundTracker} dispatches (5 = the network changed).
 */
public interface NetworkStateListener {
    void onBoosterStateChanged(int event);
}
