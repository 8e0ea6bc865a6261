/*
 * Third link in the home star ring. When its animation starts, it sets star3's background to
 * star_2. When the animation ends, it starts the given next animation on star4, passing the turn
 * to the fourth star.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.view.animation.Animation;

import com.jalvavo.speedtest.netmaster.R;

class StarThreeAnimListener implements Animation.AnimationListener {

    final FunctionFragment fragment;
    final Animation nextAnimation;

    StarThreeAnimListener(FunctionFragment fragment, Animation nextAnimation) {
        this.fragment = fragment;
        this.nextAnimation = nextAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.star3.setBackgroundResource(R.drawable.star_2);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.star4.startAnimation(nextAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
