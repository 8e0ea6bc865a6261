/*
 * Second stage of the signal-boost result animation. When booster_anim_up ends, it shows the top
 * layout and four ad views, starts the flash on adFlash, and clears the finished animations. Its
 * start and repeat callbacks do nothing.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

import com.jalvavo.speedtest.netmaster.utils.BoosterUtil;

class SignalBoostNestedAnimationListener implements Animation.AnimationListener {

    /**
     * The outer listener is kept only to reach its activity; every view access goes through
     * listener.activity.
     */
    final SignalBoostAnimationListener listener;

    SignalBoostNestedAnimationListener(SignalBoostAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Visibility is set before clearAnimation, so each layout stays shown once its animation is
     * removed; the flash sweep over the ad button starts with argument 1.
     */
    public void onAnimationEnd(Animation animation) {
        this.listener.activity.topLayout.setVisibility(View.VISIBLE);
        this.listener.activity.adIcon.setVisibility(View.VISIBLE);
        this.listener.activity.adName.setVisibility(View.VISIBLE);
        this.listener.activity.adContent.setVisibility(View.VISIBLE);
        this.listener.activity.adImageLayout.setVisibility(View.VISIBLE);
        BoosterUtil.startViewAnimation(this.listener.activity.adFlash, 1);
        this.listener.activity.topLayout.clearAnimation();
        this.listener.activity.adIcon.clearAnimation();
        this.listener.activity.adName.clearAnimation();
        this.listener.activity.adContent.clearAnimation();
        this.listener.activity.adImageLayout.clearAnimation();
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
