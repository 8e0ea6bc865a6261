/*
 * Animator listener that makes the activity's slideView visible as the animation starts, so the
 * view can stay hidden until the slide begins; the end callback adds nothing beyond the adapter.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class RealtimeSlideAnimationListener extends AnimatorListenerAdapter {

    final RealtimeProtectActivity activity;

    RealtimeSlideAnimationListener(RealtimeProtectActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        this.activity.slideView.setVisibility(View.VISIBLE);
    }

    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
    }
}
