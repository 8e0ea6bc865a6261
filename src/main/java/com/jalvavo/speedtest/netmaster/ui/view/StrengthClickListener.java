/*
 * Starts the strength view's animator on a tap, unless WifiUtils reports signal level 99, in which
 * case the tap does nothing.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

class StrengthClickListener implements View.OnClickListener {
    final ObjectAnimator animator;
    final SignalStrengthView strengthView;
    StrengthClickListener(SignalStrengthView strengthView, ObjectAnimator animator) {
        this.strengthView = strengthView;
        this.animator = animator;
    }

    @Override
    public void onClick(View v) {
        if (WifiUtils.getInstance().getSignalLevel() != 99) {
            animator.start();
        }
    }
}
