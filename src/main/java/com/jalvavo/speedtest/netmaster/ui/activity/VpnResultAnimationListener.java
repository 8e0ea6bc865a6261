/*
 * Ends the VPN result reveal. When the animation finishes, the activity's result layout has its
 * animation cleared and is made visible; the activity is reached through the VpnResultViews
 * holder.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.view.animation.Animation;

class VpnResultAnimationListener implements Animation.AnimationListener {

    /**
     * Holder whose activity field gives access to the result layout.
     */
    final VpnResultActivity.VpnResultViews holder;

    VpnResultAnimationListener(VpnResultActivity.VpnResultViews holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.holder.activity.resultLayout.clearAnimation();
        this.holder.activity.resultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
