package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

import com.jalvavo.speedtest.netmaster.utils.BoosterUtil;

class SignalBoostNestedAnimationListener implements Animation.AnimationListener {

    final SignalBoostAnimationListener listener;

    SignalBoostNestedAnimationListener(SignalBoostAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Visibility is set before clearAnimation, so each layout stays shown once its animation is
     * removed; the signal icon animation starts with argument 1.
     */
    public void onAnimationEnd(Animation animation) {
        this.listener.activity.titleLayout.setVisibility(View.VISIBLE);
        this.listener.activity.contentLayout.setVisibility(View.VISIBLE);
        this.listener.activity.speedTestLayout.setVisibility(View.VISIBLE);
        this.listener.activity.adLayout.setVisibility(View.VISIBLE);
        this.listener.activity.buttonLayout.setVisibility(View.VISIBLE);
        BoosterUtil.startViewAnimation(this.listener.activity.signalIcon, 1);
        this.listener.activity.titleLayout.clearAnimation();
        this.listener.activity.contentLayout.clearAnimation();
        this.listener.activity.speedTestLayout.clearAnimation();
        this.listener.activity.adLayout.clearAnimation();
        this.listener.activity.buttonLayout.clearAnimation();
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
