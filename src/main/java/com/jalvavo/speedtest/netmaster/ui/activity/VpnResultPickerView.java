/*
 * AdViewManager subclass for the VPN result screen. It passes the three layout ids to the parent,
 * keeps the activity, and ignores the rendered callback.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;

class VpnResultPickerView extends AdViewManager {

    final VpnResultActivity activity;

    VpnResultPickerView(VpnResultActivity activity, Context context, int contentLayoutWithRatingBarId, int contentLayoutWithoutRatingBarId, int facebookLayuoutId) {
        super(context, contentLayoutWithRatingBarId, contentLayoutWithoutRatingBarId, facebookLayuoutId);
        this.activity = activity;
    }

    /**
     * Intentionally takes no action when an ad has been rendered.
     */
    @Override
    public void onAdRendered(int i, int i2, int i3) {
    }
}
