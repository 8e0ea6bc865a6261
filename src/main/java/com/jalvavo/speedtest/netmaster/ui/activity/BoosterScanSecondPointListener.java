/*
 * Middle link of the dot chain. When its animation starts, it highlights the second dot, resets
 * the first and third, and increments pointAnimCount. When it ends, it starts the stored animation
 * on the third dot.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.animation.Animation;

import com.jalvavo.speedtest.netmaster.R;

class BoosterScanSecondPointListener implements Animation.AnimationListener {

    final BoosterScanActivity activity;
    final Animation animation;

    BoosterScanSecondPointListener(BoosterScanActivity activity, Animation animation) {
        this.activity = activity;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.secondPoint.setImageResource(R.drawable.booster_scan_point);
        activity.firstPoint.setImageResource(R.drawable.booster_scan_bottom_point);
        activity.thirdPoint.setImageResource(R.drawable.booster_scan_bottom_point);
        // Each dot's start adds one, so the counter rises by three per full cycle of the chain.
        activity.pointAnimCount++;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.thirdPoint.startAnimation(this.animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
