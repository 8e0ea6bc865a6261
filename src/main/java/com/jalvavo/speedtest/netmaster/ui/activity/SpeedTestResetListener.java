/*
 * Animator callback that restarts the test by posting message 1002 to activity.handler, so the
 * restart is queued rather than run inside the animation callback.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Once the dial is back, the test starts again (1002).
 */
class SpeedTestResetListener extends AnimatorListenerAdapter {

    final NBSpeedTestActivity activity;

    SpeedTestResetListener(NBSpeedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.handler.sendEmptyMessage(1002);
    }
}
