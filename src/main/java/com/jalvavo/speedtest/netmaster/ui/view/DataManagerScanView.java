/*
 * Inflates a scanning layout into this RelativeLayout and spins one of its child views with a
 * rotation loaded from resources. startRotation attaches and starts that animation on the child,
 * and stopRotation cancels it and detaches it again.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.jalvavo.speedtest.netmaster.R;

/**
 * 数据管理(首次扫描)界面
 */

public class DataManagerScanView extends RelativeLayout {
    private View selectorView;
    private Animation rotateAnimation;

    public DataManagerScanView(Context context) {
        this(context, null);
    }

    public DataManagerScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataManagerScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root adds the layout's views as children, so the findViewById
        // call below must come after it.
        inflate(getContext(), R.layout.dm_view_scan,this);
        selectorView = findViewById(R.id.view_selector);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dm_scan_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    public void startRotation(){
        selectorView.startAnimation(rotateAnimation);
        rotateAnimation.startNow();
    }

    public void stopRotation(){
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        selectorView.clearAnimation();
    }

}
