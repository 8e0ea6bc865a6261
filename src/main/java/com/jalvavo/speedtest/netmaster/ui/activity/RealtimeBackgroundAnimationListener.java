/*
 * Animator update listener that swaps RealtimeProtectActivity's speedLayout background to
 * shape_realtime_speed once the animated value passes 0.3.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.animation.ValueAnimator;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

class RealtimeBackgroundAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    final RealtimeProtectActivity activity;

    RealtimeBackgroundAnimationListener(RealtimeProtectActivity activity) {
        this.activity = activity;
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // bgChanged limits the swap to once until something resets the flag; the cast requires the
        // animator to produce Float values.
        if ((((Float) valueAnimator.getAnimatedValue()).floatValue() > 0.3) && !this.activity.bgChanged) {
            this.activity.bgChanged = true;
            AppLogger.debug("realtime", "setBg");
            this.activity.speedLayout.setBackgroundResource(R.drawable.shape_realtime_speed);
        }
    }
}
