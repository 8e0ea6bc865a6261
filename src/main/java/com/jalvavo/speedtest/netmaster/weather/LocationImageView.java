/*
 * Spins the image around its vertical axis in an endless 1.5-second loop, with the animator work
 * posted to the main thread. startAnimation records the request in the animating flag. If the view
 * has no cached size yet, it returns early and onLayout starts the spin once the first size is
 * captured. The running ObjectAnimator lives in the view's tag, so a new start ends the previous
 * one, a stop ends and clears it, and detaching from the window stops it.
 */
package com.jalvavo.speedtest.netmaster.weather;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class LocationImageView extends ImageView {

    /**
     * Main-looper handler; startAnimation and stopAnimation post their animator work through it,
     * so that work runs on the main thread in posting order.
     */
    private Handler handler;

    /**
     * Set by startAnimation and cleared by stopAnimation; onLayout reads it to start a spin that
     * was requested before the size was known.
     */
    private boolean animating = false;

    /**
     * Size cached on the first layout that reports one; both zero means it is not captured yet,
     * and later layouts do not update it.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    public LocationImageView(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
    }

    public LocationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper());
    }

    public LocationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // If the first layout reports 0x0, the fields stay zero and the next layout tries again.
        if (viewWidth == 0 && viewHeight == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            if (animating) {
                startAnimation();
            }
        }
    }

    public void startAnimation() {
        animating = true;

        // Size not known yet; the animation starts from onLayout
        if (viewWidth == 0 && viewHeight == 0) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                final View view = LocationImageView.this;
                // The tag holds the animator of an earlier start, if any; it is ended first so the
                // new animator does not run alongside it.
                ObjectAnimator oa = (ObjectAnimator) view.getTag();
                if (oa != null) {
                    oa.end();
                }

                // Pivot at the centre using integer division, e.g. a 101x60 view gets pivot (50,
                // 30), so the rotation turns about the vertical centre line.
                view.setPivotX(viewWidth / 2);
                view.setPivotY(viewHeight / 2);

                // One full turn about the Y axis every 1500 ms at constant speed, repeating until
                // ended.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotationY", 0f, 360f);
                objectAnimator.setDuration(1500);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                objectAnimator.start();
                // Stored in the tag so a later start or stop can find and end it.
                view.setTag(objectAnimator);
            }
        });
    }

    public void stopAnimation() {
        animating = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator oa = (ObjectAnimator) LocationImageView.this.getTag();
                if (oa != null) {
                    oa.end();
                }
                // Cleared so the next start finds no animator to end.
                LocationImageView.this.setTag(null);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            this.stopAnimation();
        } catch (Exception e) {
        }
    }
}
