/*
 * When the reveal animation ends, the Wi-Fi check result title and summary are made visible. The
 * activity is reached through the WifiResultViews holder, and the animation is not cleared.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

class WifiCheckRevealListener implements Animation.AnimationListener {

    final WifiCheckResultActivity.WifiResultViews holder;

    WifiCheckRevealListener(WifiCheckResultActivity.WifiResultViews holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.holder.activity.resultTitle.setVisibility(View.VISIBLE);
        this.holder.activity.resultSummary.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
