package com.jalvavo.speedtest.netmaster.listener;

/**
 * Holds the one screen in the foreground that wants app-wide events and hands each event to it.
 */
public class ForegroundTracker {
    private static final ForegroundTracker instance = new ForegroundTracker();
    private NetworkStateListener listener;

    public static ForegroundTracker getInstance() {
        return instance;
    }

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    public void dispatch(int event) {
        NetworkStateListener current = listener;
        if (current != null) {
            current.onBoosterStateChanged(event);
        }
    }
}
