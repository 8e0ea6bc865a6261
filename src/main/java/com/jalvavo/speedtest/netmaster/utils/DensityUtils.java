/*
 * Converts density-independent pixels to screen pixels by delegating to AppUtil, with an overload
 * that uses the application context when no Context is at hand.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.BoosterApplication;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return AppUtil.dpToPx(context, dp);
    }

    public static int dpToPx(float dp) {
        return AppUtil.dpToPx(BoosterApplication.getAppContext(), dp);
    }
}
