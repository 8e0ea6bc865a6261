/*
 * First of three chained listeners that drive a three-dot indicator. When its animation starts,
 * the first dot gets the highlighted drawable, the other two get the bottom drawable, and
 * pointAnimCount goes up by one. When it ends, the stored animation is started on the second dot.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.animation.Animation;

import com.jalvavo.speedtest.netmaster.R;

class BoosterScanFirstPointListener implements Animation.AnimationListener {

    final BoosterScanActivity activity;
    final Animation animation;

    BoosterScanFirstPointListener(BoosterScanActivity activity, Animation animation) {
        this.activity = activity;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.firstPoint.setImageResource(R.drawable.booster_scan_point);
        activity.secondPoint.setImageResource(R.drawable.booster_scan_bottom_point);
        activity.thirdPoint.setImageResource(R.drawable.booster_scan_bottom_point);
        activity.pointAnimCount++;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Uses the stored animation, not the one that just ended, so the next dot can carry its
        // own listener.
        activity.secondPoint.startAnimation(this.animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
