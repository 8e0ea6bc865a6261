/*
 * Adapts AdViewManager for AdStartupActivity: the context and three int arguments go to the
 * superclass, the activity is kept as a field, and the render callback does nothing.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;

class AdStartupFunnelView extends AdViewManager {

    final AdStartupActivity activity;

    AdStartupFunnelView(AdStartupActivity activity, Context context, int cloudSwitch, int show, int success) {
        super(context, cloudSwitch, show, success);
        this.activity = activity;
    }

    @Override
    public void onAdRendered(int cloudSwitch, int show, int success) {
    }
}
