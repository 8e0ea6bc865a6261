/*
 * Runs the first step of the booster screen's entry sequence. When the bottom layout's animation
 * starts, the layout is made visible. When it ends, the animation is cleared and the activity
 * starts its fade step, so the steps run one after another.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

class BoosterAnimationListener implements Animation.AnimationListener {

    final BoosterActivity activity;

    BoosterAnimationListener(BoosterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.activity.animNeedBottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The animation is cleared before the next step starts, so the layout stays in its final
        // visible state rather than being reset by the finished animation.
        this.activity.animNeedBottomLayout.clearAnimation();
        this.activity.startFadeAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
