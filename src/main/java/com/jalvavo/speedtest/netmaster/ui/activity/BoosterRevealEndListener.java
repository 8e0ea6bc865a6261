/*
 * Second half of the booster reveal sequence, attached by BoosterRevealListener to the rise
 * animation of the three result views. When that animation starts, the text layout begins to fade.
 * When it ends, the four views are left visible with their animations cleared, and the activity
 * starts its list animation, which moves the screen on to the app list.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalvavo.speedtest.netmaster.R;

class BoosterRevealEndListener implements Animation.AnimationListener {

    final BoosterRevealListener parent;

    BoosterRevealEndListener(BoosterRevealListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The fade is loaded fresh here and runs alongside the rise animation, so the text layout
        // fades in while the other views rise.
        parent.activity.textLayout.startAnimation(AnimationUtils.loadAnimation(parent.activity, R.anim.booster_anim_fade));
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        parent.activity.textLayout.setVisibility(View.VISIBLE);
        parent.activity.boosterText.setVisibility(View.VISIBLE);
        parent.activity.improvedText.setVisibility(View.VISIBLE);
        parent.activity.waveImage.setVisibility(View.VISIBLE);
        parent.activity.boosterText.clearAnimation();
        parent.activity.improvedText.clearAnimation();
        parent.activity.waveImage.clearAnimation();
        parent.activity.textLayout.clearAnimation();
        // Called only after every view's animation is cleared, so the list animation does not
        // start while a reveal animation is still attached.
        parent.activity.startListAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
