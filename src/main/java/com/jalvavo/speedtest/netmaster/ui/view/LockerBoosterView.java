/*
 * Spins the view around its centre at constant speed, 600 ms per turn. A repeat count of 2 adds
 * two runs to the first, giving three turns in 1800 ms.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The locker's booster icon: it spins three times when the panel opens.
 */
public class LockerBoosterView extends ImageView {

    public LockerBoosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startBoostAnimation() {
        RotateAnimation spin = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(600);
        spin.setRepeatCount(2);
        spin.setInterpolator(new LinearInterpolator());
        startAnimation(spin);
    }
}
