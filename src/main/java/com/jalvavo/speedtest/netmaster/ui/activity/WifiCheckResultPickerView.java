/*
 * AdViewManager subclass for the Wi-Fi check result screen. It passes the three layout ids to the
 * parent, keeps the activity, and does nothing when an ad is rendered.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;

class WifiCheckResultPickerView extends AdViewManager {

    final WifiCheckResultActivity activity;

    WifiCheckResultPickerView(WifiCheckResultActivity activity, Context context, int contentLayoutWithRatingBarId, int contentLayoutWithoutRatingBarId, int facebookLayuoutId) {
        super(context, contentLayoutWithRatingBarId, contentLayoutWithoutRatingBarId, facebookLayuoutId);
        this.activity = activity;
    }

    @Override
    public void onAdRendered(int i, int i2, int i3) {
    }
}
