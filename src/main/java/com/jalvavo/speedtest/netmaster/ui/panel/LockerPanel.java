package com.jalvavo.speedtest.netmaster.ui.panel;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * One part of the lock screen, bound to views under the lock screen's root.
 */
public abstract class LockerPanel {

    protected final Activity activity;
    protected final ViewGroup root;

    public LockerPanel(Activity activity, ViewGroup root) {
        this.activity = activity;
        this.root = root;
    }

    /**
     * Called once from the lock screen's onDestroy.
     */
    public void release() {
    }
}
