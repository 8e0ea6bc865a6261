package com.jalvavo.speedtest.netmaster.ui.activity;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

/**
 * FloatWindowActivity's handler. Message 1 refreshes the speed. Message 2 places the panel at the
 * float window's spot (intent extras x, y; else the saved button position), keeps that spot in
 * savedTraffic, fades the panel in and lets an outside tap close it.
 */
class AnimatedViewHolder extends WeakActivityHandler {

    final FloatWindowActivity activity;

    AnimatedViewHolder(Activity activity, FloatWindowActivity owner) {
        super(activity);
        this.activity = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (isActivityGone()) {
            return;
        }
        switch (msg.what) {
            case 1:
                activity.refreshSpeed();
                break;
            case 2:
                int x = activity.getIntent().getIntExtra("x", WifiBoosterPrefs.getInstance().getButtonX());
                int y = activity.getIntent().getIntExtra("y", WifiBoosterPrefs.getInstance().getButtonY());
                View parent = (View) activity.content.getParent();
                // Kept inside the screen once the views are measured.
                if (parent.getWidth() > 0) {
                    x = Math.max(0, Math.min(x, parent.getWidth() - activity.content.getWidth()));
                    y = Math.max(0, Math.min(y, parent.getHeight() - activity.content.getHeight()));
                }
                activity.content.setX(x);
                activity.content.setY(y);
                activity.savedTraffic[0] = x;
                activity.savedTraffic[1] = y;
                activity.content.animate().alpha(1.0f).setDuration(200).start();
                activity.speedContent.setVisibility(View.VISIBLE);
                activity.canDismiss = true;
                break;
            default:
                break;
        }
    }
}
