/*
 * Handles dragging the overlay. ACTION_DOWN records the grab point; ACTION_MOVE moves and clamps
 * the window and decides once whether the gesture is a drag; ACTION_UP or ACTION_CANCEL saves the
 * position and then either clicks or animates a snap to the nearer side. All bounds and saved keys
 * use the orientation captured at ACTION_DOWN, not the current one. A drag asks BoosterService to
 * stop refreshing, and the animation end listener later stores the snapped x and resumes refresh.
 */
package com.jalvavo.speedtest.netmaster.floatwindow;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.BoosterService;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class FloatWindowTouchListener implements View.OnTouchListener {
    /**
     * Grab point: index 0 is the x inside the view, and index 1 is the raw y minus the window's y,
     * so the window keeps the same offset under the finger while moving.
     */
    int[] downOffset = new int[]{
            0, 0
    };
    int startOrientation;
    int rawX;
    int rawY;
    int downRawX;
    int downRawY;
    /**
     * Read once at construction; in portrait widthPixels bounds x and heightPixels bounds y, and
     * the reverse in landscape.
     */
    int maxWidthPortrait = ScreenUtils.widthPixels;
    int maxWidthLandscape = ScreenUtils.heightPixels;
    final FloatWindow window;

    FloatWindowTouchListener(FloatWindow window) {
        this.window = window;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        rawX = (int) event.getRawX();
        rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Later saves and clamps use this orientation even if the device rotates
                // mid-gesture.
                startOrientation = window.context.getResources().getConfiguration().orientation;
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                downOffset[0] = (int) event.getX();
                downOffset[1] = rawY - window.layoutParams.y;
                window.dragging = false;
                window.setDimmed(false);
                // Returning true on ACTION_DOWN keeps the rest of the gesture's events coming to
                // this listener.
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Example with an 84px width and a portrait width of 1080: a finger at raw x 1100
                // with a grab offset of 10 gives 1090, which is clamped to 996.
                window.layoutParams.x = rawX - downOffset[0];
                window.layoutParams.y = rawY - downOffset[1];
                if (window.layoutParams.x < 0) {
                    window.layoutParams.x = 0;
                } else if (startOrientation == Configuration.ORIENTATION_PORTRAIT && (window.layoutParams.x + window.layoutParams.width) > maxWidthPortrait) {
                    window.layoutParams.x = maxWidthPortrait - window.layoutParams.width;
                } else if (startOrientation == Configuration.ORIENTATION_LANDSCAPE && (window.layoutParams.x + window.layoutParams.width) > maxWidthLandscape) {
                    window.layoutParams.x = maxWidthLandscape - window.layoutParams.width;
                }
                // y stays between the status bar height and the far edge minus the view height.
                if (window.layoutParams.y < ScreenUtils.statusBarHeight) {
                    window.layoutParams.y = ScreenUtils.statusBarHeight;
                } else if (startOrientation == Configuration.ORIENTATION_PORTRAIT && (window.layoutParams.y + window.layoutParams.height) > maxWidthLandscape) {
                    window.layoutParams.y = maxWidthLandscape - window.layoutParams.height;
                } else if (startOrientation == Configuration.ORIENTATION_LANDSCAPE && (window.layoutParams.y + window.layoutParams.height) > maxWidthPortrait) {
                    window.layoutParams.y = maxWidthPortrait - window.layoutParams.height;
                }
                window.updateLayout();
                window.rawX = (int) event.getRawX();
                window.rawY = (int) event.getRawY();
                // A move of more than 20px from the touch-down point counts as a drag
                if (!window.dragging) {
                    // Once it has become true, this check is skipped for the rest of the gesture,
                    // so the stop request below is sent once per drag.
                    window.dragging = Math.abs(window.rawX - downRawX) > 20 || Math.abs(window.rawY - downRawY) > 20;
                    if (window.dragging) {
                        Intent intent = new Intent(BoosterApplication.getAppContext(), BoosterService.class);
                        intent.setPackage(BoosterApplication.getAppContext().getPackageName());
                        intent.putExtra("booster_stop_refresh_action", true);
                        BoosterApplication.getAppContext().startService(intent);
                    }
                }
                // Keeps a pending dim from firing while the finger is still moving the view.
                if (window.dragging && window.handler != null) {
                    window.handler.removeMessages(FloatWindowHandler.MSG_DIM);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Stores the pre-snap position; after a drag, the animation end listener
                // overwrites x with the snapped value.
                if (startOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    WifiBoosterPrefs.getInstance().setDataWindowPortraitX(window.layoutParams.x);
                    WifiBoosterPrefs.getInstance().setDataWindowPortraitY(window.layoutParams.y);
                } else {
                    WifiBoosterPrefs.getInstance().setDataWindowLandspaceX(window.layoutParams.x);
                    WifiBoosterPrefs.getInstance().setDataWindowLandspaceY(window.layoutParams.y);
                }
                // A cancelled gesture without a drag produces no click; only a real ACTION_UP
                // does.
                if (!window.dragging) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        window.floatView.performClick();
                    }
                } else {
                    EventTracker.logEvent("widget_move");
                    ValueAnimator animator = new ValueAnimator();
                    animator.setDuration(200);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addUpdateListener(new FloatWindowAnimationListener(this));
                    animator.addListener(new FloatWindowAnimationEndListener(this));
                    if (startOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Snaps by the view's centre: with width 84 and screen width 1080, x 480
                        // has centre 522, below 540, so it slides to 0; x 520 has centre 562 and
                        // slides to 1080 minus 28dp.
                        if ((window.layoutParams.x + (window.layoutParams.width / 2)) < (ScreenUtils.widthPixels / 2)) {
                            animator.setFloatValues(window.layoutParams.x, 0.0f);
                        } else {
                            animator.setFloatValues(window.layoutParams.x, ScreenUtils.widthPixels - ScreenUtils.dpToPx(28.0F));
                        }
                    } else {
                        if ((window.layoutParams.x + (window.layoutParams.width / 2)) < (ScreenUtils.heightPixels / 2)) {
                            animator.setFloatValues(window.layoutParams.x, 0.0f);
                        } else {
                            animator.setFloatValues(window.layoutParams.x, ScreenUtils.heightPixels - ScreenUtils.dpToPx(28.0F));
                        }
                    }
                    animator.start();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
