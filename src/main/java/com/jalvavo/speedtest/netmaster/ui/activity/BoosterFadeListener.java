/*
 * Middle link of the booster fade chain. The activity's fade animation is given this listener;
 * when that animation ends, a fade is loaded and played on the boost button, with a
 * BoosterFadeEndListener that finishes the chain.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalvavo.speedtest.netmaster.R;

class BoosterFadeListener implements Animation.AnimationListener {

    final BoosterActivity activity;

    BoosterFadeListener(BoosterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A new Animation is loaded on each end event, so each run of the chain gets its own
        // instance and listener instead of reusing the one that just finished.
        Animation switchFadeAnim = AnimationUtils.loadAnimation(this.activity, R.anim.booster_anim_fade);
        switchFadeAnim.setAnimationListener(new BoosterFadeEndListener(this));
        this.activity.boostButton.startAnimation(switchFadeAnim);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
