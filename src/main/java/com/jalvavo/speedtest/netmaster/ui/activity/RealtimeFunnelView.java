/*
 * AdViewManager subclass for RealtimeProtectActivity that passes three layout ids to the
 * superclass in order and logs the cloudSwitch, show and success counters under the realtime tag
 * whenever onAdRendered fires.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;

class RealtimeFunnelView extends AdViewManager {

    final RealtimeProtectActivity activity;

    RealtimeFunnelView(RealtimeProtectActivity activity, Context context, int installLayoutId, int contentLayoutId, int facebookLayoutId) {
        super(context, installLayoutId, contentLayoutId, facebookLayoutId);
        this.activity = activity;
    }

    @Override
    public void onAdRendered(int cloudSwitch, int show, int success) {
        AppLogger.debug("realtime", "funnelEvent cloudSwitch = " + cloudSwitch + ", show = " + show + ", success = " + success);
    }
}
