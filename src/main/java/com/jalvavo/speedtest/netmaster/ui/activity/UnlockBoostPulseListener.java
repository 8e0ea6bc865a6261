/*
 * Pulse listener that makes resultView visible when the animation starts, so it shows while
 * animating. At the end it clears the animation and sends message 3 to the held
 * UnlockBoostHandler.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

class UnlockBoostPulseListener implements Animation.AnimationListener {

    final UnlockBoostActivity.UnlockBoostHandler listener;

    UnlockBoostPulseListener(UnlockBoostActivity.UnlockBoostHandler listener) {
        this.listener = listener;
    }

    public void onAnimationStart(Animation animation) {
        this.listener.activity.resultView.setVisibility(View.VISIBLE);
    }

    public void onAnimationEnd(Animation animation) {
        this.listener.activity.resultView.clearAnimation();
        this.listener.sendEmptyMessage(3);
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
