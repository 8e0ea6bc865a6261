/*
 * Ad view manager for the CPU info screen that keeps its owning handler and does nothing when an
 * ad is rendered.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;

class AdBannerView extends AdViewManager {

    final CpuInfoFragment.CpuInfoHandler owner;

    /**
     * Passes the three layout ids straight to AdViewManager, then stores the owning handler.
     */
    AdBannerView(CpuInfoFragment.CpuInfoHandler owner, Context context, int adMobLayout, int gFacebookLayout, int fbLayout) {
        super(context, adMobLayout, gFacebookLayout, fbLayout);
        this.owner = owner;
    }

    @Override
    public void onAdRendered(int id, int adTypeId, int layoutId) {}


}
