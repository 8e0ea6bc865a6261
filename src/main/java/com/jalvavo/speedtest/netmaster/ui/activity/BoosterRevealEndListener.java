package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalvavo.speedtest.netmaster.R;

/**
 * Final booster stage. The count fades in, everything stays visible, then the button animation
 * starts.
 */
class BoosterRevealEndListener implements Animation.AnimationListener {

    final BoosterRevealListener parent;

    BoosterRevealEndListener(BoosterRevealListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The count layout's fade starts together with the slide-up.
        parent.activity.countLayout.startAnimation(AnimationUtils.loadAnimation(parent.activity, R.anim.booster_anim_fade));
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // All four layouts are made visible before their animations are cleared, so none flickers
        // out.
        parent.activity.countLayout.setVisibility(View.VISIBLE);
        parent.activity.infoLayout.setVisibility(View.VISIBLE);
        parent.activity.listLayout.setVisibility(View.VISIBLE);
        parent.activity.actionLayout.setVisibility(View.VISIBLE);
        parent.activity.infoLayout.clearAnimation();
        parent.activity.listLayout.clearAnimation();
        parent.activity.actionLayout.clearAnimation();
        parent.activity.countLayout.clearAnimation();
        // Runs only after every layout has settled.
        parent.activity.startButtonAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
