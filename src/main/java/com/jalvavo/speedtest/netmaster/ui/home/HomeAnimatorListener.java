/*
 * At animation start, refreshes the top fragment's right picture when that fragment exists, then
 * shows the ad container. At the end, resets the pull state of loadScrollView.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.animation.Animator;
import android.view.View;

class HomeAnimatorListener implements Animator.AnimatorListener
{
    final FunctionFragment home ;
    HomeAnimatorListener (FunctionFragment fragment) {
        this.home = fragment;
    }

    public void onAnimationCancel (Animator animator) {
    }

    public void onAnimationEnd (Animator animator) {
        home.loadScrollView.resetPull ();
    }

    public void onAnimationRepeat (Animator animator) {
    }

    public void onAnimationStart (Animator animator) {
        // topFragment may be null here; the ad container becomes visible either way.
        if (home.topFragment != null) {
            home.topFragment.updateRightPicture ();
        }
        home.adContainer.setVisibility (View.VISIBLE);
    }
}
