/*
 * Forwards only the end event of an animation to the SpeedTestPanel it was built with.
 * animatedView is read when the animation ends, not when the listener is built.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Notifies the panel's animated view when the animation ends.
 */
class AnimationEndListener extends AnimatorListenerAdapter {

    final SpeedTestPanel owner;

    AnimationEndListener( SpeedTestPanel panel) {
        owner = panel;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animatedView.onAnimationFinished();
    }
}
