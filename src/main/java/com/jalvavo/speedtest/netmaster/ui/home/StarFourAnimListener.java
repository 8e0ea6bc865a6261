/*
 * Fourth link in the home star ring. When its animation starts, it sets star4's background to
 * star_4. When the animation ends, it starts the given next animation on star1, which closes the
 * loop back to the first star.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.view.animation.Animation;

import com.jalvavo.speedtest.netmaster.R;

class StarFourAnimListener implements Animation.AnimationListener {

    final FunctionFragment fragment;
    final Animation nextAnimation;

    StarFourAnimListener(FunctionFragment fragment, Animation nextAnimation) {
        this.fragment = fragment;
        this.nextAnimation = nextAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.star4.setBackgroundResource(R.drawable.star_4);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.star1.startAnimation(nextAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
