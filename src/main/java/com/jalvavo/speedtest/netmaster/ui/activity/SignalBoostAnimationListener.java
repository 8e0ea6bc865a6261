/*
 * Chains the signal-boost result animation. When the first animation ends, imgSignal is revealed.
 * The top layout and four ad views then start booster_anim_up, and
 * SignalBoostNestedAnimationListener handles the end of that animation.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalvavo.speedtest.netmaster.R;

class SignalBoostAnimationListener implements Animation.AnimationListener {

    final SignalBoostResultActivity activity;

    SignalBoostAnimationListener(SignalBoostResultActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows imgSignal, then runs one booster_anim_up Animation instance, with its listener, on the
     * five views initViews hid.
     */
    public void onAnimationEnd(Animation animation) {
        // The finished animation is removed from imgSignal before the view is made visible.
        this.activity.imgSignal.clearAnimation();
        this.activity.imgSignal.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.booster_anim_up);
        // The listener is set on the single Animation object that all five startAnimation calls
        // below receive.
        anim.setAnimationListener(new SignalBoostNestedAnimationListener(this));
        this.activity.topLayout.startAnimation(anim);
        this.activity.adIcon.startAnimation(anim);
        this.activity.adName.startAnimation(anim);
        this.activity.adContent.startAnimation(anim);
        this.activity.adImageLayout.startAnimation(anim);
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
