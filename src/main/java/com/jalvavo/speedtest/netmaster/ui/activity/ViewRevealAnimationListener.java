/*
 * Shows the given view once its animation ends, then clears the animation from it. The stored
 * activity reference is not read by any of these callbacks.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

class ViewRevealAnimationListener implements Animation.AnimationListener {

    final Activity activity;
    final View view;

    ViewRevealAnimationListener(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
