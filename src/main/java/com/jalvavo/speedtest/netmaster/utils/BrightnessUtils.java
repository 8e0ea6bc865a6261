/*
 * Converts between the system brightness setting, 0-255, and a percent, and switches between
 * automatic and manual modes. When a setting is missing, reads fall back to manual mode and full
 * brightness.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * System screen brightness as a percent (0-100) for the locker's slider. Writing the system
 * setting needs WRITE_SETTINGS; without it only the current window follows the slider.
 */
public class BrightnessUtils {

    public static boolean isAutoBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static int getBrightness(Context context) {
        int value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        // Integer division rounds down: 128 gives 50, and 255 gives 100.
        return value * 100 / 255;
    }

    public static void setBrightness(Context context, int percent) {
        // 50 percent gives 127. The floor of 1 means 0 percent is written as 1, not 0.
        int value = Math.max(1, percent * 255 / 100);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Window brightness is a 0-1 fraction, so 127 becomes about 0.5. It applies at once to
            // this window even if the system write below fails.
            lp.screenBrightness = value / 255f;
            activity.getWindow().setAttributes(lp);
        }
        try {
            // Writing the system setting throws without write-settings permission. Catching it
            // leaves the window change from above in place.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enableAutoBrightness(Context context) {
        setMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void disableAutoBrightness(Context context) {
        setMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    private static void setMode(Context context, int mode) {
        try {
            // Without permission the write throws, is caught, and the mode stays as it was.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
