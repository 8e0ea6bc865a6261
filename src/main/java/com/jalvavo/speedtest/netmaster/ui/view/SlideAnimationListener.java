/*
 * Moves the content up by the animated value each frame and reports progress to the listener: 1
 * below half of triggerDistance, then falling to 0 as the value reaches it.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.animation.ValueAnimator;

class SlideAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    final LoadScrollView view;

    SlideAnimationListener(LoadScrollView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        view.contentView.setTranslationY(-value);
        if (value >= view.triggerDistance / 2) {
            // With triggerDistance 200 and value 150: |200 - 150| / 100 = 0.5.
            view.listener.onScrollMove(Math.abs(view.triggerDistance - value) / (view.triggerDistance / 2), !view.loading);
        } else {
            view.listener.onScrollMove(1, !view.loading);
        }
    }
}
