package com.jalvavo.speedtest.netmaster.utils;

import android.util.DisplayMetrics;

import com.jalvavo.speedtest.netmaster.BoosterApplication;

/**
 * Screen size for the lock-screen wallpaper crops, the current process name, and the exit code of
 * the last screen that left through markExit.
 */
public class ActivityExitTracker {

    private static int lastExitCode;

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    private static DisplayMetrics getMetrics() {
        return BoosterApplication.getAppContext().getResources().getDisplayMetrics();
    }

    public static String getCurrentProcess() {
        return AppUtil.getCurrentProcessName();
    }

    public static void markExit(int code) {
        lastExitCode = code;
    }
}
