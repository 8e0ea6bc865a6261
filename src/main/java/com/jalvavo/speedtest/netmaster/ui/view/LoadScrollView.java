/*
 * Lets the content of a ScrollView be dragged upward once it is scrolled to the bottom, moving the
 * first child by half the drag and reporting progress to a HomeScrollListener. onScrollChanged and
 * onOverScrolled keep atTop and atBottom current, and dispatchTouchEvent reads atBottom on each
 * press. While loading is true, move, up and cancel events never reach the ScrollView. Inflation
 * and setListener must both happen before any pull, because contentView and listener are used
 * without checks.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.jalvavo.speedtest.netmaster.listener.HomeScrollListener;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;

/**
 * ScrollView that starts loading when pulled up past twice the trigger distance at its bottom.
 */

public class LoadScrollView extends ScrollView {

    private boolean atTop = true;
    boolean atBottom = true;
    private float touchStartY;
    private boolean pullEnabled;
    private float dragDistance;
    View contentView;
    HomeScrollListener listener;
    int triggerDistance = ScreenUtils.dpToPx(94);
    boolean loading;
    private boolean pulling;

    public LoadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadScrollView(Context context) {
        this(context, null);
    }

    public void setListener(HomeScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                // A pull is allowed only if the gesture starts while already at the bottom;
                // reaching the bottom mid-gesture does not arm it.
                pullEnabled = atBottom;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!loading) {
                    float moveY = ev.getY();
                    dragDistance = touchStartY - moveY;
                    AppLogger.d("scrollV", "moveY:" + dragDistance);
                    if (pullEnabled && dragDistance > 0) {
                        pulling = true;
                        // Example with a trigger of 100 px: a drag of 50 moves the content up 25
                        // and reports 1. A drag of 150 moves it up 75 and reports |200 - 150| /
                        // 100 = 0.5. At 200 or more it snaps to 100 and reports load state 1.
                        if (dragDistance >= triggerDistance * 2) {
                            contentView.setTranslationY(-triggerDistance);
                            listener.onScrollMove(triggerDistance, true);
                            listener.onScrollMove(0f, true);
                            listener.onLoadStateChanged(1);
                            // The event is rewritten as an up so the ScrollView ends its own
                            // gesture, and flag stops it from being dispatched a second time
                            // below.
                            ev.setAction(MotionEvent.ACTION_UP);
                            super.dispatchTouchEvent(ev);
                            flag = true;
                        } else {

                            contentView.setTranslationY(-dragDistance / 2);
                            listener.onLoadStateChanged(0);
                            if (dragDistance < triggerDistance) {
                                listener.onScrollMove(1f, true);
                                AppLogger.d("scroll", "out");
                            } else {
                                listener.onScrollMove(Math.abs(triggerDistance * 2 - dragDistance) / triggerDistance, true);
                            }
                        }
                    } else {
                        pulling = false;
                    }
                } else {
                    flag = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!loading) {
                    float moveY = ev.getY();
                    dragDistance = touchStartY - moveY;
                    pulling = false;
                    if (pullEnabled && dragDistance > 0) {
                        // A release past twice the trigger keeps the content raised and sets
                        // loading. A shorter release slides the content back from its current
                        // offset of half the drag.
                        if (dragDistance >= triggerDistance * 2) {
                            listener.onScrollFinished();
                            listener.onLoadStateChanged(2);
                            loading = true;
                        } else {
                            animateBack(dragDistance / 2);
                        }
                    }
                } else {
                    flag = true;
                }
                break;
        }
        // Events not consumed above go to the ScrollView. If that throws, the exception is printed
        // and the event is reported as unhandled.
        if (!flag) {
            try {
                flag = super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }

    private void animateBack(float from) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, 0);
        animator.addUpdateListener(new SlideAnimationListener(this));
        animator.addListener(new AnimatorEndListener(this));
        animator.setDuration(200);
        animator.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getScrollY() == 0) {
            atTop = true;
            atBottom = false;
        } else if (getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() == getChildAt(0).getHeight()) {
            atBottom = true;
            atTop = false;
        } else {
            atTop = false;
            atBottom = false;
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedY at offset 0 means the top edge was hit; at any other offset it means the bottom
        // edge was hit.
        if (scrollY == 0) {
            atTop = clampedY;
            atBottom = false;
        } else {
            atTop = false;
            atBottom = clampedY;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void resetPull() {
        // Disarms pulling until a scroll or overscroll sets atBottom again. A pull in progress
        // slides back from its present offset: the full trigger if it had snapped, otherwise half
        // the drag. loading is left unchanged.
        if (atBottom || pulling) {
            atBottom = false;
            pullEnabled = false;
            if (pulling){
                if (dragDistance >= triggerDistance*2){
                    animateBack(triggerDistance);
                }else{
                    animateBack(dragDistance/2);
                }
            }
        }
    }

    public void showRefresh(){
        animateBack(triggerDistance);
    }
}
