/*
 * Closes the scan view: when its animation ends, the view's animation is cleared, the view is
 * hidden, and message 5 is posted to the activity's handler.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

class BoosterScanFinishListener implements Animation.AnimationListener {

    final BoosterScanActivity activity;

    BoosterScanFinishListener(BoosterScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.scanView.clearAnimation();
        activity.scanView.setVisibility(View.GONE);
        // Posted once for each end of this animation, after the view is already gone.
        activity.handler.sendEmptyMessage(5);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
