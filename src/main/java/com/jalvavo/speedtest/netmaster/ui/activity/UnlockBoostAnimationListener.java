/*
 * Animation listener that clears boostIcon's animation when it ends and then sends message 1 to
 * the activity's handler.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.animation.Animation;

class UnlockBoostAnimationListener implements Animation.AnimationListener {

    final UnlockBoostActivity activity;

    UnlockBoostAnimationListener(UnlockBoostActivity activity) {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation) {
        this.activity.boostIcon.clearAnimation();
        this.activity.handler.sendEmptyMessage(1);
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
