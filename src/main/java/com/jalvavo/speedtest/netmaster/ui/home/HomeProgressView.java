/*
 * An AdViewManager bound to a FunctionFragment. It passes its three int arguments straight to the
 * parent constructor and does nothing when onAdRendered is called.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;

class HomeProgressView extends AdViewManager
{
    final FunctionFragment home ;
    HomeProgressView (FunctionFragment fragment, Context context, int i, int i2, int i3) {
        super (context, i, i2, i3);
        this.home = fragment;
    }
    @Override
    public void onAdRendered (int i, int i2, int i3) {

    }
}
