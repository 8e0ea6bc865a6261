package com.jalvavo.speedtest.netmaster.utils;

import android.content.Intent;
import android.provider.Settings;

import com.jalvavo.speedtest.netmaster.BoosterApplication;

/**
 * Where the app may not switch Wi-Fi itself (WifiManager.setWifiEnabled returns false from
 * Android 10), the system Wi-Fi settings open instead and the locker closes so they show.
 */
public class WifiSwitchUtils {

    public static void handleSwitchFailure() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BoosterApplication.getAppContext().startActivity(intent);
        LockScreenUtils.closeLocker();
    }
}
