package com.jalvavo.speedtest.netmaster.utils;

/**
 * Screen size for the lock-screen wallpaper crops (as ScreenUtils.init read it), the current
 * process name, and the exit mark of a screen that leaves through markExit.
 */
public class ActivityExitTracker {

    public static int getScreenWidth() {
        return ScreenUtils.widthPixels;
    }

    public static int getScreenHeight() {
        return ScreenUtils.heightPixels;
    }

    public static String getCurrentProcess() {
        return AppUtil.getCurrentProcessName();
    }

    /** Nothing reads the mark back. */
    public static void markExit(int code) {
    }
}
