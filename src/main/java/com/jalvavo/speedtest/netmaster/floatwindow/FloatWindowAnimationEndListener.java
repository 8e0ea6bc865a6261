/*
 * Finishes the snap animation after a drag. It stores the final position under the orientation in
 * which the touch began, resumes the booster refresh if a drag happened, clears the drag flag and
 * schedules dimming two seconds later.
 */
package com.jalvavo.speedtest.netmaster.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;

import com.jalvavo.speedtest.netmaster.utils.BoosterUtil;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class FloatWindowAnimationEndListener extends AnimatorListenerAdapter {
    final FloatWindowTouchListener touchListener;

    FloatWindowAnimationEndListener(FloatWindowTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Saves again because the animation has moved x since ACTION_UP stored the position before
        // the snap.
        if (touchListener.startOrientation == Configuration.ORIENTATION_PORTRAIT) {
            WifiBoosterPrefs.getInstance().setDataWindowPortraitX(touchListener.window.layoutParams.x);
            WifiBoosterPrefs.getInstance().setDataWindowPortraitY(touchListener.window.layoutParams.y);
        } else {
            WifiBoosterPrefs.getInstance().setDataWindowLandspaceX(touchListener.window.layoutParams.x);
            WifiBoosterPrefs.getInstance().setDataWindowLandspaceY(touchListener.window.layoutParams.y);
        }
        if (touchListener.window.dragging) {
            BoosterUtil.refreshBoosterIfNeeded();
        }
        touchListener.window.dragging = false;
        touchListener.window.handler.removeMessages(FloatWindowHandler.MSG_DIM);
        touchListener.window.handler.sendEmptyMessageDelayed(FloatWindowHandler.MSG_DIM, 2000);
    }
}
