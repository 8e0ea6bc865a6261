package com.jalvavo.speedtest.netmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvavo.speedtest.netmaster.ui.activity.LockScreenProtectActivity;
import com.jalvavo.speedtest.netmaster.utils.AppPrefs;
import com.jalvavo.speedtest.netmaster.weather.WeatherService;

/**
 * The screen turning on shows the lock screen, and refreshes the weather its weather line shows,
 * while the lock-screen switch is on. SCREEN_ON reaches only receivers registered at run time:
 * BoosterService registers this one.
 */
public class ScreenOnReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && AppPrefs.getInstance().isBackgroundEnabled()) {
            LockScreenProtectActivity.start(context);
            WeatherService.start(context);
        }
    }
}
