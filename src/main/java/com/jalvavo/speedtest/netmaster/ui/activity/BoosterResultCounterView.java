/*
 * Ad view manager tied to a BoosterResultActivity, built from three layout ids handed to the
 * superclass. Its onAdRendered override is empty, so rendering triggers nothing extra here.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Context;

class BoosterResultCounterView extends com.jalvavo.speedtest.netmaster.ui.view.AdViewManager {

    final BoosterResultActivity activity;

    BoosterResultCounterView(BoosterResultActivity activity, Context context, int installLayout, int contentLayout, int facebookLayout) {
        super(context, installLayout, contentLayout, facebookLayout);
        this.activity = activity;
    }

    @Override
    public void onAdRendered(int id, int type, int isGeneral) {

    }
}
