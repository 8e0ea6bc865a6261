/*
 * Keeps a signal-strength animation cycling. Each time the animation ends, it flips the
 * percent-display preference, redraws the view's last point in the new mode and restarts the
 * stored animator. Start, cancel and repeat callbacks do nothing.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class StrengthAnimatorListener implements Animator.AnimatorListener {

    final ObjectAnimator animator;
    final SignalStrengthView strengthView;

    StrengthAnimatorListener(SignalStrengthView strengthView, ObjectAnimator animator) {
        this.strengthView = strengthView;
        this.animator = animator;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Flips between percent mode and the other mode, so the display alternates on every cycle.
        WifiBoosterPrefs.getInstance().setSignalStrengthIsPercent(!WifiBoosterPrefs.getInstance().isSignalStrengthIsPercent());
        // Reapplies lastPoint so the shown value changes format without waiting for a new reading.
        strengthView.applyPoint(strengthView.lastPoint);
        animator.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
