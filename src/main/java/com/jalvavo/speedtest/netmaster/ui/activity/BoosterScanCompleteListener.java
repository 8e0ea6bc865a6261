/*
 * Stops and hides every app icon view, plus the scan circle and wave, when the scan animation
 * ends. It then posts message 4 to the activity's handler.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

class BoosterScanCompleteListener implements Animation.AnimationListener {

    final BoosterScanActivity activity;

    BoosterScanCompleteListener(BoosterScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        for (int i = 0; i < activity.iconViews.size(); i++) {
            activity.iconViews.get(i).clearAnimation();
            activity.iconViews.get(i).setVisibility(View.GONE);
        }
        activity.scanCircle.clearAnimation();
        activity.scanWave.clearAnimation();
        activity.scanCircle.setVisibility(View.GONE);
        activity.scanWave.setVisibility(View.GONE);

        // The message is sent only after every view is hidden, so the handler's work for message 4
        // finds them already gone.
        activity.handler.sendEmptyMessage(4);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
