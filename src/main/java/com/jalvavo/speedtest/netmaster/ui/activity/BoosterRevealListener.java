/*
 * First half of the booster reveal sequence. When the booster image's animation ends, the image
 * stays visible and its animation is cleared. A rise animation is then started on the booster
 * text, the improvement text and the wave image, and its listener, BoosterRevealEndListener,
 * continues the sequence.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalvavo.speedtest.netmaster.R;

class BoosterRevealListener implements Animation.AnimationListener {

    final BoosterActivity activity;

    BoosterRevealListener(BoosterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.boosterImage.setVisibility(View.VISIBLE);
        this.activity.boosterImage.clearAnimation();
        // One Animation instance, with one listener, is started on all three views, so they move
        // together and share a single set of callbacks.
        Animation revealUpAnim = AnimationUtils.loadAnimation(this.activity, R.anim.booster_anim_up);
        revealUpAnim.setAnimationListener(new BoosterRevealEndListener(this));
        this.activity.boosterText.startAnimation(revealUpAnim);
        this.activity.improvedText.startAnimation(revealUpAnim);
        this.activity.waveImage.startAnimation(revealUpAnim);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
