/*
 * Fade-in end listener for the Wi-Fi check result screen. When the animation ends, its view is
 * made visible and its animation cleared. The activity reference is stored but not used.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

class WifiCheckFadeInListener implements Animation.AnimationListener {

    final WifiCheckResultActivity activity;

    final View view;

    WifiCheckFadeInListener(WifiCheckResultActivity activity, View view) {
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
