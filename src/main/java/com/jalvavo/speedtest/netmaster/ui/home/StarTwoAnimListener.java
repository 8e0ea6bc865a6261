/*
 * Second link in the home star ring. When its animation starts, it sets star2's background to
 * star_3. When the animation ends, it starts the given next animation on star3, passing the turn
 * to the third star.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.view.animation.Animation;

import com.jalvavo.speedtest.netmaster.R;

class StarTwoAnimListener implements Animation.AnimationListener {

    final FunctionFragment fragment;
    final Animation nextAnimation;

    StarTwoAnimListener(FunctionFragment fragment, Animation nextAnimation) {
        this.fragment = fragment;
        this.nextAnimation = nextAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.star2.setBackgroundResource(R.drawable.star_3);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.star3.startAnimation(nextAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
