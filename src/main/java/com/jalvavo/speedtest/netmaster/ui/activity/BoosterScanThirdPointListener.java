/*
 * Last link of the dot chain. On start it increments pointAnimCount and highlights the third dot.
 * On end it restarts the cycle on the first dot, unless pointAnimCount equals 6.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.animation.Animation;

import com.jalvavo.speedtest.netmaster.R;

class BoosterScanThirdPointListener implements Animation.AnimationListener {

    final BoosterScanActivity activity;
    final Animation animation;

    BoosterScanThirdPointListener(BoosterScanActivity activity, Animation animation) {
        this.activity = activity;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.pointAnimCount++;
        activity.thirdPoint.setImageResource(R.drawable.booster_scan_point);
        activity.secondPoint.setImageResource(R.drawable.booster_scan_bottom_point);
        activity.firstPoint.setImageResource(R.drawable.booster_scan_bottom_point);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // If the count starts at 0, it reaches 6 when the third dot starts its second pass, so the
        // chain stops after two full cycles.
        if (activity.pointAnimCount != 6) {
            activity.firstPoint.startAnimation(this.animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
