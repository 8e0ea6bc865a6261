/*
 * Last link of the boost-button fade chain, created by BoosterFadeListener with itself as parent.
 * When the button's fade ends, the button is left visible and its animation cleared, and it
 * reaches the activity through the parent's activity field.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

class BoosterFadeEndListener implements Animation.AnimationListener {

    final BoosterFadeListener parent;

    BoosterFadeEndListener(BoosterFadeListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        parent.activity.boostButton.setVisibility(View.VISIBLE);
        // Clearing after setting visibility leaves the button shown and detached from the finished
        // fade.
        parent.activity.boostButton.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
