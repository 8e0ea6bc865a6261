package com.jalvavo.speedtest.netmaster.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * After the dial fades out: a successful test opens the result screen (1001), a failed one shows
 * the retry view.
 */
class SpeedTestAnimEndListener extends AnimatorListenerAdapter {

    final NBSpeedTestActivity activity;

    SpeedTestAnimEndListener(NBSpeedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (activity.scanSuccess) {
            activity.handler.sendEmptyMessage(1001);
        } else {
            activity.showFailView();
        }
    }
}
