/*
 * Sets up process-wide state when the app process starts: a static reference to the application,
 * screen and language setup, first-use and start-time records in WifiBoosterPrefs, two
 * notification channels and a connectivity receiver. The reference is stored in attachBaseContext,
 * which runs before onCreate, so the static accessors already work inside onCreate and in
 * everything it calls. A nested lifecycle callback counts started activities and flips the
 * preferences' background flag only when that count moves between 0 and 1.
 */
package com.jalvavo.speedtest.netmaster;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import com.jalvavo.speedtest.netmaster.receiver.NetWorkStateChangedReceiver;
import com.jalvavo.speedtest.netmaster.utils.LanguageUtils;
import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

public class BoosterApplication extends Application {
    /** Channel of the resident notification that shows the live speed. */
    public static final String CHANNEL_ONGOING = "ongoing";
    /** Channel of the reminders (boost, speed test, security, monitor, data warning, VPN). */
    public static final String CHANNEL_TIPS = "tips";

    private static BoosterApplication instance;
    /**
     * Number of activities between onStart and onStop. Only BackgroundTracker reads and writes it,
     * from lifecycle callbacks that Android delivers on the main thread.
     */
    private int startedActivities;

    public static Context getAppContext() {
        return instance;
    }

    public static BoosterApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here rather than in onCreate so getAppContext and getInstance are usable before
        // onCreate's helpers run.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ScreenUtils.init(this);
        LanguageUtils.applySavedLanguage(this);
        WifiBoosterPrefs prefs = WifiBoosterPrefs.getInstance();
        // The branch runs only while the stored flag is still false. Setting the flag means the
        // first-use time is written once and kept on later launches.
        if (!prefs.isFirstUseApp()) {
            prefs.setFirstUseApp(true);
            prefs.setFirstUseAppTime(System.currentTimeMillis());
        }
        prefs.recordStartAppCurrenttime();
        prefs.recordStartAppElapsedrealtime();
        registerActivityLifecycleCallbacks(new BackgroundTracker());
        createNotificationChannels();
        // Android 7+ delivers connectivity changes only to receivers registered at run time.
        registerReceiver(new NetWorkStateChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void createNotificationChannels() {
        // Notification channels exist only from Android 8 (API 26). Earlier versions post
        // notifications without them, so nothing is created there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Low importance keeps the resident speed notification quiet, while tips use high
        // importance so they can pop up. Android keeps the importance of a channel that already
        // exists, so changing it here does not reach existing installs.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ONGOING,
                getString(R.string.channel_ongoing), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_TIPS,
                getString(R.string.channel_tips), NotificationManager.IMPORTANCE_HIGH));
    }

    /** Keeps WifiBoosterPrefs' background flag: true while no activity of the app is started. */
    private class BackgroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment compares the old count, so only the step from 0 to 1 (the app coming
            // to the front) clears the flag.
            if (startedActivities++ == 0) {
                WifiBoosterPrefs.getInstance().setBackGround(false);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pre-decrement means only the step from 1 to 0 marks the app as in background. Moving
            // from one activity to another starts the new one before the old one stops, so the
            // count stays above zero in between.
            if (--startedActivities == 0) {
                WifiBoosterPrefs.getInstance().setBackGround(true);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
