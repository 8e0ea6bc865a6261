/*
 * Caches display metrics in static fields so other code can read screen size and density without a
 * Context, and converts between dp and pixels using the cached density. init must run before these
 * are read; until then every field is zero. init also seeds default floating-window positions and
 * reads the status bar height through reflection.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

import java.lang.reflect.Field;

public class ScreenUtils {


    /**
     * DisplayMetrics
     */
    public static float density;
    public static int densityDpi;
    public static int widthPixels;
    public static int heightPixels;
    public static float scaledDensity;
    public static float widthDp;
    public static float heightDp;
    public static int statusBarHeight;
    public static int extraOffset;

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 2.75 is 13.75,
        // plus 0.5 is 14.25, which gives 14; before init density is 0 and the result is 0.
        return (int) (dp * density + 0.5);
    }

    public static float pxToDp(int px) {
        return px / density;
    }

    public static void init(Context context) {

        if (context == null || context.getResources() == null) {
            return;
        }
        try {
            DisplayMetrics localDisplayMetrics = context.getResources().getDisplayMetrics();
            density = localDisplayMetrics.density;
            densityDpi = localDisplayMetrics.densityDpi;
            widthPixels = localDisplayMetrics.widthPixels;
            heightPixels = localDisplayMetrics.heightPixels;
            scaledDensity = localDisplayMetrics.scaledDensity;
            widthDp = pxToDp(widthPixels);
            heightDp = pxToDp(heightPixels);
            statusBarHeight = getStatusBarHeight(context);
            extraOffset = 0;
            // -1 marks a portrait position that was never set, so the defaults are written once:
            // on a 1080x1920 screen portrait starts at (1080, 960) and landscape at (1920, 540).
            if (WifiBoosterPrefs.getInstance().getDataWindowPortraitX() == -1) {
                WifiBoosterPrefs.getInstance().setDataWindowPortraitX(widthPixels);
                WifiBoosterPrefs.getInstance().setDataWindowPortraitY(heightPixels / 2);
                WifiBoosterPrefs.getInstance().setDataWindowLandspaceX(heightPixels);
                WifiBoosterPrefs.getInstance().setDataWindowLandspaceY(widthPixels / 2);
            }
            AppLogger.print("WIDTH_PIXELS = " + widthPixels + "; HEIGHT_PIXELS = " + heightPixels + ","
                    + "WIDTH_DP = " + widthDp + "," + "HEIGHT_DP = " + heightDp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getStatusBarHeight(Context context) {

        int height = 0;

        try {
            // The status bar height dimen id is read by reflection from the platform's internal
            // R$dimen class; if any step fails, the height stays 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int temp = Integer.parseInt(field.get(obj).toString());
            height = context.getResources().getDimensionPixelSize(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return height;
    }

    public static int getScreenWidth(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }
}
