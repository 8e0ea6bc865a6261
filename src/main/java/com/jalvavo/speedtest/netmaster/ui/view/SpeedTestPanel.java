package com.jalvavo.speedtest.netmaster.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;

/**
 * Full-screen guide that PermitWindowManager lays over the usage-access settings page: a text and
 * a hand moving toward the switch. A tap anywhere shrinks it to the floating button.
 */
public class SpeedTestPanel extends FrameLayout {

    private PermitWindowManager permitManager;
    private View handView;
    private ObjectAnimator guideAnimator;

    public SpeedTestPanel(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.permit_guide_panel, this, true);
        handView = findViewById(R.id.permit_guide_hand);
        setOnClickListener(new ViewClickListener(this));
    }

    public void setPermitWindow(PermitWindowManager permitManager) {
        this.permitManager = permitManager;
    }

    /**
     * Moves the hand back and forth until release; a running guide is left as it is.
     */
    public void startGuide() {
        if (guideAnimator == null) {
            guideAnimator = ObjectAnimator.ofFloat(handView, "translationX", 0, ScreenUtils.dpToPx(40.0F));
            guideAnimator.setDuration(800);
            guideAnimator.setRepeatCount(ValueAnimator.INFINITE);
            guideAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        if (!guideAnimator.isStarted()) {
            guideAnimator.start();
        }
    }

    public void release() {
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
    }

    void handleClick() {
        permitManager.resetToFab();
    }
}
