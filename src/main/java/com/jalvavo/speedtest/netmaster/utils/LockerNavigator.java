package com.jalvavo.speedtest.netmaster.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.R;

/**
 * Shortcuts the locker opens, and whether the lock screen is stopped behind another screen.
 */
public class LockerNavigator {

    private static volatile boolean stopped;

    public static void setStopped(boolean isStopped) {
        stopped = isStopped;
    }

    public static void openCalculator(Activity activity) {
        try {
            Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.locker_calculator_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A repeating fade of a highlight view; type 1 (the large ad image) pulses slower than type 2
     * (the ad icon).
     */
    public static void startFlash(View view, int type) {
        if (view == null) {
            return;
        }
        AlphaAnimation flash = new AlphaAnimation(0f, 1f);
        flash.setDuration(type == 1 ? 1200 : 800);
        flash.setRepeatMode(Animation.REVERSE);
        flash.setRepeatCount(Animation.INFINITE);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(flash);
    }
}
