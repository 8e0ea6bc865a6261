/*
 * Writes each animated float value to the window's x and pushes it to the WindowManager, producing
 * the horizontal slide to a side after a drag.
 */
package com.jalvavo.speedtest.netmaster.floatwindow;

import android.animation.ValueAnimator;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

class FloatWindowAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final FloatWindowTouchListener touchListener;

    FloatWindowAnimationListener(FloatWindowTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        AppLogger.debug("anim", "value:" + animator.getAnimatedValue());
        // The animated value is a Float from setFloatValues; the int cast truncates toward zero.
        touchListener.window.layoutParams.x = (int) ((float) animator.getAnimatedValue());
        touchListener.window.updateLayout();
    }
}
