package com.jalvavo.speedtest.netmaster.utils;

import android.content.ComponentName;
import android.content.Intent;

import com.jalvavo.speedtest.netmaster.BoosterApplication;

/**
 * Fallback when the hotspot cannot be switched on directly: opens the system tethering screen so
 * the user can start it there.
 */
public class WifiApUtil {

    public static void start() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BoosterApplication.getAppContext().startActivity(intent);
    }
}
