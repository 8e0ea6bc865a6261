/*
 * When the recommendation animation ends, the Wi-Fi check result's recommend card is made visible.
 * The activity is reached through the WifiResultViews holder, and the animation itself is left
 * attached.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

class WifiCheckRecommendRevealListener implements Animation.AnimationListener {

    final WifiCheckResultActivity.WifiResultViews holder;

    WifiCheckRecommendRevealListener(WifiCheckResultActivity.WifiResultViews holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.holder.activity.recommendCard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
