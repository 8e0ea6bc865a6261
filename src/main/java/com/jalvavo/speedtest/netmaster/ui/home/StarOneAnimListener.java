/*
 * First link in the home star ring. When its animation starts, it sets star1's background to
 * star_1. When the animation ends, it starts the given next animation on star2, passing the turn
 * to the second star.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.view.animation.Animation;

import com.jalvavo.speedtest.netmaster.R;

class StarOneAnimListener implements Animation.AnimationListener {

    final FunctionFragment fragment;
    final Animation nextAnimation;

    StarOneAnimListener(FunctionFragment fragment, Animation nextAnimation) {
        this.fragment = fragment;
        this.nextAnimation = nextAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.star1.setBackgroundResource(R.drawable.star_1);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.star2.startAnimation(nextAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
