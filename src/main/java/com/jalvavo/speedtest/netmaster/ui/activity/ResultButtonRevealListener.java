/*
 * Animation listener owned by BoosterResultActivity.ResultLayoutHolder. It makes the activity's
 * resultButton visible once the animation ends; the start and repeat callbacks do nothing.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

class ResultButtonRevealListener implements Animation.AnimationListener {

    final BoosterResultActivity.ResultLayoutHolder owner;

    ResultButtonRevealListener(BoosterResultActivity.ResultLayoutHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.activity.resultButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
