/*
 * Fade listener for the scan view. On end it clears the animation and hides scanView with
 * INVISIBLE, which keeps its layout space, then sends message 3 to the held UnlockBoostHandler.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

class UnlockBoostFadeListener implements Animation.AnimationListener {

    final UnlockBoostActivity.UnlockBoostHandler listener;

    UnlockBoostFadeListener(UnlockBoostActivity.UnlockBoostHandler listener) {
        this.listener = listener;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        this.listener.activity.scanView.clearAnimation();
        this.listener.activity.scanView.setVisibility(View.INVISIBLE);
        this.listener.sendEmptyMessage(3);
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
