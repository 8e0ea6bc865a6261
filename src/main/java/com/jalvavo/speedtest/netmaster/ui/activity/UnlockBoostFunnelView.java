/*
 * AdViewManager subclass built from an UnlockBoostHandler: it passes the context and three ints to
 * the superclass, keeps the handler as a field, and ignores render callbacks.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;

class UnlockBoostFunnelView extends AdViewManager {

    final UnlockBoostActivity.UnlockBoostHandler listener;

    UnlockBoostFunnelView(UnlockBoostActivity.UnlockBoostHandler listener, Context context, int cloudSwitch, int show, int success) {
        super(context, cloudSwitch, show, success);
        this.listener = listener;
    }

    @Override
    public void onAdRendered(int cloudSwitch, int show, int success) {
    }
}
