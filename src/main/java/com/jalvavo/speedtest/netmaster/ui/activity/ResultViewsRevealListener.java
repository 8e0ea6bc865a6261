/*
 * When its animation ends, makes both firstResultView and secondResultView of the holder's
 * activity visible at the same moment. The start and repeat callbacks do nothing.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

class ResultViewsRevealListener implements Animation.AnimationListener {

    final BoosterResultActivity.ResultLayoutHolder owner;

    ResultViewsRevealListener(BoosterResultActivity.ResultLayoutHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.activity.firstResultView.setVisibility(View.VISIBLE);
        owner.activity.secondResultView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
