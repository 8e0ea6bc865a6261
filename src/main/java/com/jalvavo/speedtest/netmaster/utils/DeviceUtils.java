/*
 * Gathers device facts from Build, Settings.Secure, TelephonyManager and the screen metrics held
 * in ScreenUtils. getBuildInfo returns them as a key-value map, while getDeviceInfo joins similar
 * facts and the app version into one readable line. getResolution and getDensity format the screen
 * values for that line.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Device facts sent with the cloud-config request and shown by the main screen's hidden toast.
 */
public class DeviceUtils {

    public static Map<String, String> getBuildInfo(Context context) {
        // A new map is built on each call; a missing IMEI becomes "", while androidId is whatever
        // Settings.Secure returns.
        Map<String, String> info = new HashMap<>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("androidSdk", String.valueOf(Build.VERSION.SDK_INT));
        info.put("imei", getImei(context));
        info.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return info;
    }

    public static String getResolution() {
        // Width then height joined by "*", for example 1080 and 2340 give "1080*2340".
        return ScreenUtils.widthPixels + "*" + ScreenUtils.heightPixels;
    }

    public static String getDensity() {
        return String.valueOf(ScreenUtils.densityDpi);
    }

    public static String getDeviceInfo(Context context) {
        // Produces a line shaped like "brand model, Android release (API n), 1080*2340, 440 dpi,
        // versionName".
        return Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API "
                + Build.VERSION.SDK_INT + "), " + getResolution() + ", " + getDensity() + " dpi, "
                + AppUtils.getVersionName(context);
    }

    /** The IMEI needs READ_PHONE_STATE and is refused to apps on Android 10 and later; both give "". */
    private static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            // A null id is mapped to "", so callers of getBuildInfo never receive null for the
            // IMEI.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
