/*
 * Generic fade-in end listener for the VPN result screen. When the animation ends, the view it was
 * built with is made visible and detached from the animation. The activity reference is stored but
 * not used here.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

class VpnResultFadeInListener implements Animation.AnimationListener {

    final VpnResultActivity activity;

    final View view;

    VpnResultFadeInListener(VpnResultActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.view.setVisibility(View.VISIBLE);
        this.view.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
