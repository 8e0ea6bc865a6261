package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;

/**
 * AdViewManager subclass for the speed result's native ad, with an empty render callback.
 */
class FunnelAdView extends AdViewManager {

    final NBResultActivity activity;

    FunnelAdView(NBResultActivity activity, Context context, int installLayoutId, int contentLayoutId, int facebookLayoutId) {
        super(context, installLayoutId, contentLayoutId, facebookLayoutId);
        this.activity = activity;
    }

    @Override
    public void onAdRendered(int outPutType, int inPutType, int isFacebook) {
    }
}
