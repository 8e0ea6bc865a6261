package com.jalvavo.speedtest.netmaster.ui.view;

import android.animation.Animator;

class AnimatorEndListener implements Animator.AnimatorListener {

    final LoadScrollView view;

    AnimatorEndListener(LoadScrollView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Flags are updated before onScrollReset, so the listener sees the new values.
        // Animator.cancel() also ends the animation, so this runs after a cancel too.
        view.loading = false;
        view.atBottom = true;
        view.listener.onScrollReset();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
