package com.jalvavo.speedtest.netmaster.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * After the retry view fades out, it is removed and the dial and status fade back in.
 */
class SpeedTestHideListener extends AnimatorListenerAdapter {

    final NBSpeedTestActivity activity;

    SpeedTestHideListener(NBSpeedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.failLayout.setVisibility(View.GONE);
        activity.fadeInSpeedView();
        activity.fadeInStatus();
    }
}
