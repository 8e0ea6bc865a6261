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
     * Shows boostResultView, then runs one booster_anim_up Animation instance, with its listener,
     * on all five layouts.
     */
    public void onAnimationEnd(Animation animation) {
        this.activity.boostResultView.clearAnimation();
        this.activity.boostResultView.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.booster_anim_up);
        anim.setAnimationListener(new SignalBoostNestedAnimationListener(this));
        this.activity.titleLayout.startAnimation(anim);
        this.activity.contentLayout.startAnimation(anim);
        this.activity.speedTestLayout.startAnimation(anim);
        this.activity.adLayout.startAnimation(anim);
        this.activity.buttonLayout.startAnimation(anim);
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
