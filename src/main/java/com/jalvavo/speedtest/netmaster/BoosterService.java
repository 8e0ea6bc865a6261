/*
 * Runs as a long-lived started service that samples whole-device traffic counters, turns the
 * deltas into upload and download rates, and shows them in an ongoing foreground notification with
 * shortcut buttons and in a floating window. Work is split between a worker handler on its own
 * HandlerThread and a second handler, mainHandler. onStartCommand turns intent extras into
 * messages for these handlers and into timed hide or show changes for the floating window. The
 * class also arms package-restricted alarm broadcasts: repeating hourly and fifteen-minute ones,
 * plus a one-shot midnight one that reportDailyStats re-arms. checkNotificationPull picks at most
 * one reminder notification per pass, using the time, cap and priority values kept in
 * WifiBoosterPrefs. The notification build and the stopForeground call share one lock.
 */
package com.jalvavo.speedtest.netmaster;

import android.Manifest;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.analytics.FirebaseHelper;
import com.jalvavo.speedtest.netmaster.cloud.receiver.AutoCheckNetInfoReceiver;
import com.jalvavo.speedtest.netmaster.cloud.receiver.ReceiverRegistry;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.common.WifiConstants;
import com.jalvavo.speedtest.netmaster.floatwindow.FloatWindow;
import com.jalvavo.speedtest.netmaster.model.process.AppDetail;
import com.jalvavo.speedtest.netmaster.model.protect.WifiCheckRecord;
import com.jalvavo.speedtest.netmaster.speed.download.NetSpeedController;
import com.jalvavo.speedtest.netmaster.sqlite.wificheck.WifiCheckDao;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.BoosterScanActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.MainActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.NBSpeedTestActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.SettingActivity;
import com.jalvavo.speedtest.netmaster.utils.AppUtils;
import com.jalvavo.speedtest.netmaster.utils.BoosterUtil;
import com.jalvavo.speedtest.netmaster.utils.MemoryUtils;
import com.jalvavo.speedtest.netmaster.utils.NetworkTrafficUtils;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils2;
import com.jalvavo.speedtest.netmaster.utils.NotificationUtil;
import com.jalvavo.speedtest.netmaster.utils.WifiApManager;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BoosterService extends Service
{
    /**
     * Worker handler, created in onCreate on a dedicated HandlerThread, so it is null until
     * onCreate runs; onDestroy quits its looper.
     */
    Handler handler;
    /**
     * Cumulative device receive and transmit totals in KB, plus the time of the previous sample;
     * sampleTraffic derives rates from the change since these values.
     */
    private long lastRxKb = 0;
    private long lastTxKb = 0;
    private long lastSampleTime = 0;
    NotificationManager notificationManager;
    /**
     * Cached Wi-Fi state, static so it is shared process-wide; each notification repaint refreshes
     * it, and WifiClickReceiver reads it to choose the toggle direction.
     */
    private static boolean wifiEnabled = true;
    WifiManager wifiManager = (WifiManager) BoosterApplication.getAppContext()
            .getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
    /**
     * Click targets for the resident notification; initPendingIntents fills them, and
     * showResidentNotification attaches them to the layout on every repaint.
     */
    Intent wifiClickIntent;
    PendingIntent wifiPendingIntent;
    Intent mainIntent;
    PendingIntent mainPendingIntent;
    Intent netIntent;
    PendingIntent netPendingIntent;
    Intent boostIntent;
    PendingIntent boostPendingIntent;
    Intent speedIntent;
    PendingIntent speedPendingIntent;
    Intent settingIntent;
    PendingIntent settingPendingIntent;
    /**
     * One builder is reused for every repaint, so settings such as the small icon carry over until
     * they are set again.
     */
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
            BoosterApplication.getAppContext(), BoosterApplication.CHANNEL_ONGOING);
    /**
     * Time of the latest repaint; updateBoostIcon and updateSpeedIcon measure their 48 h and 72 h
     * waits from this value.
     */
    private long lastUpdateTime;
    private RemoteViews remoteViews;
    /**
     * Boost icon state: init draws the normal icon once, ready allows the red check, and needBoost
     * waits for a boost to be reported; static, so the state outlives a single service instance in
     * the same process.
     */
    private static boolean boostIconInit = true;
    private static boolean boostIconReady = false;
    private static boolean needBoost = false;
    /**
     * Zero-length array used only as a monitor, so building the notification and removing it
     * through stopForeground never interleave.
     */
    private byte[] lock = new byte[0];
    /**
     * Speed icon state with the same init, ready and red-pending cycle as the boost icon flags
     * above.
     */
    private static boolean speedIconInit = true;
    private static boolean speedIconReady = false;
    private static boolean needSpeedTest = false;
    private FloatWindow floatWindow;
    private final com.jalvavo.speedtest.netmaster.receiver.ScreenOnReceiver screenOnReceiver = new com.jalvavo.speedtest.netmaster.receiver.ScreenOnReceiver();
    private WifiClickReceiver wifiReceiver;
    /**
     * -1 means no timed hide is running; any other value is the time a hide started, and
     * updateFloatWindow shows the window again 60 s later.
     */
    long refreshUntil = -1;
    private KeyguardManager keyguardManager;
    private PowerManager powerManager;
    /**
     * Taken from the from_wifi_ap extra of the wlan_switch_check_start command.
     */
    boolean fromWifiAp = false;
    /**
     * Running app count from the latest checkNotificationPull pass; it is passed to the
     * booster-twenty notification.
     */
    private int appCount = 10;
    /**
     * Copies of the stored last-scan time and the current time, taken at the start of each
     * checkNotificationPull pass.
     */
    private long lastCheckTime;
    private long currentTime;
    private boolean paused = false;
    private boolean stopped = false;
    /**
     * Instance field that starts true, so the seeding block in onCreate runs every time a new
     * service instance is created.
     */
    private boolean firstRun = true;
    /**
     * Target for messages 1 to 7, 200 and 1001, which this class posts from onCreate,
     * sampleTraffic and onStartCommand.
     */
    private Handler mainHandler = new ServiceMessageHandler(this);

    /**
     * If the stored report time lies in the future, for example after the clock was set back, it
     * is reset to now so the 12-hour gap can be measured again. Example: last report at 08:00 and
     * now 21:00 gives 13 h, more than 12, so the switch event is sent with "1" or "0" for the
     * notification and widget settings.
     */
    final void reportDailyStats(){
        if(WifiBoosterPrefs.getInstance().getLastFbTime() > System.currentTimeMillis()) {
            WifiBoosterPrefs.getInstance().recordLastFbTime();
        }
        if(System.currentTimeMillis() - WifiBoosterPrefs.getInstance().getLastFbTime() > DateUtils.HOUR_IN_MILLIS * 12){
            Map<String, String> value = new HashMap<>();
            value.put("notification", WifiBoosterPrefs.getInstance().isNotificationShow() ? "1" : "0");
            value.put("widget", WifiBoosterPrefs.getInstance().isFloatWinShow() ? "1" : "0");
            EventTracker.trackEvent("switch", value);
            WifiBoosterPrefs.getInstance().recordLastFbTime();
            AppLogger.debug("noti", "send task");
        }else{
            AppLogger.debug("noti", "less 12 hours");
        }
        // Runs on every call, whether or not the report was sent; the midnight alarm is then
        // re-armed, because it is a one-shot alarm.
        ReceiverRegistry.dispatchAll();

        scheduleDailyTask();
    }

    /**
     * Uses request code 0 and the zero_task action. Cancelling first makes sure only one midnight
     * alarm is pending. RTC does not wake the device, so the broadcast can arrive after midnight
     * if the device is asleep.
     */
    private void scheduleDailyTask(){
        AlarmManager alarmDaily = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingTask = PendingIntent.getBroadcast(this, 0, new Intent("zero_task").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            alarmDaily.cancel(pendingTask);
        }catch (Exception e){
            e.printStackTrace();
        }
        alarmDaily.set(AlarmManager.RTC, nextMidnight(), pendingTask);
        // Calls nextMidnight a second time only for the log; the result matches the value the
        // alarm was set with unless the day changes between the two calls.
        AppLogger.debug("task", "time:" + new Date(nextMidnight()).toString());
    }

    /**
     * Passes the rates to the floating window and runs the timed hide. Example: hide starts at
     * t=0; a call at t=30 s keeps the window hidden, and a call at t=61 s clears refreshUntil to
     * -1 and shows the window once.
     */
    final void updateFloatWindow(float speedTx, float speedRx){
        floatWindow.updateSpeed(speedTx, speedRx);
        if(refreshUntil > 0){
            if(System.currentTimeMillis() - refreshUntil > 60000){
                refreshUntil = -1;
            }
            floatWindow.setVisible(refreshUntil == -1);
        }

        // Worker message 0 is posted again one second later only while the booster notification is
        // needed and the screen is on. Removing it first keeps at most one copy queued.
        if(BoosterUtil.isBoosterNotiNeeded() && powerManager.isScreenOn()){
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Stamps every reminder clock with now, so the day-based waits in checkNotificationPull
        // and updateSpeedIcon count from service creation. The priorities 7.3, 7.2 and 7.1 rank
        // booster-twenty above booster-ten above monitor when the highest value wins.
        if(firstRun){
            long now = System.currentTimeMillis();
            WifiBoosterPrefs.getInstance().setOngoingLastSpeedTime(now);

            WifiBoosterPrefs.getInstance().setLastNotiShowTime(now);
            WifiBoosterPrefs.getInstance().setLastBoostTwentyShowTime(now);
            WifiBoosterPrefs.getInstance().setLastBoostTenShowTime(now);
            WifiBoosterPrefs.getInstance().setLastSpeedShowTime(now);

            WifiBoosterPrefs.getInstance().setBoosterTwentyNotiPriority(7.3);
            WifiBoosterPrefs.getInstance().setBoosterTenNotiPriority(7.2);
            WifiBoosterPrefs.getInstance().setMonitorNotiPriority(7.1);
            AppLogger.info("noti_pull_live", "NOTI_TWENTY_CAP==20, NOTI_TEN_CAP==10, NOTI_MONITOR_CAP==100");
            firstRun = false;
        }
        com.flurry.android.a_2.a(this);
        FirebaseHelper.getInstance().init(this);

        // Message 1001 fires ten minutes after creation; clearing it first avoids a duplicate if
        // onCreate runs again, and onDestroy removes it.
        mainHandler.removeMessages(1001);
        mainHandler.sendEmptyMessageDelayed(1001,10*60*1000);

        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        floatWindow = new FloatWindow(this);
        floatWindow.show();
        AppLogger.info("float", "BoosterService onCreate ");

        // Primes the counters so the first rate reflects only traffic since creation, not the
        // whole total since boot.
        lastRxKb = getTotalRxKb();
        lastTxKb = getTotalTxKb();
        // The pending intents must exist before any repaint attaches them. A failure in either
        // call is only printed, so the rest of onCreate still runs.
        try
        {
            initPendingIntents();
            registerWifiReceiver();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        new AutoCheckNetInfoReceiver();
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        // Sending message 0 right after the worker handler is built starts its processing
        // immediately.
        HandlerThread handlerThread = new HandlerThread("handler-thread");
        handlerThread.start();
        handler = new ServiceWorkerHandler(BoosterService.this, handlerThread.getLooper());
        handler.sendEmptyMessage(0);
        AppLogger.debug("noti", "oncreate");

        // Repeating hourly broadcast that starts now. Request codes 0, 1 and 2 with distinct
        // actions keep the daily, hourly and fifteen-minute PendingIntents separate, and
        // setPackage limits delivery to this app.
        AlarmManager manager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 1,new Intent("hour_task").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), DateUtils.HOUR_IN_MILLIS, pi);

        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 2, new Intent("fifteen_minutes_task").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);

        // With no stored speed data yet, message 200 is posted one minute later; the
        // speed_request_prepare command posts the same message.
        if(TextUtils.isEmpty(WifiBoosterPrefs.getInstance().getNetSpeedTotalData())) {
            mainHandler.sendEmptyMessageDelayed(200, 60000);
        }
    }

    /**
     * Does nothing when speed data is already stored, or when the signal level is 99, the value
     * this class shows as no network.
     */
    final void prepareSpeedTest(){
        if(!TextUtils.isEmpty(WifiBoosterPrefs.getInstance().getNetSpeedTotalData()) || WifiUtils.getInstance().getSignalLevel() == 99){
            AppLogger.debug("NetSpeedController", "prepare cancel");
            return;
        }
        AppLogger.debug("NetSpeedController", "prepare speed");
        NetSpeedController.startPrepareScan(BoosterService.this);
    }

    /**
     * Reads both totals, may show the daily data warning, then computes rates, repaints the
     * notification and posts the rates to mainHandler as message 1.
     */
    final void sampleTraffic(){
        long totalRxKb = 0;
        long totalTxKb = 0;
        // If reading fails, both totals stay 0 and the deltas go negative, which the clamps below
        // turn into 0.
        try {
            totalRxKb = getTotalRxKb();
            totalTxKb = getTotalTxKb();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The warning runs only on Marshmallow and later, and only when a daily limit is set. It
        // shows at most once per 24 h and needs usage-stats mode 0 and READ_PHONE_STATE. The limit
        // is scaled by 1024*1024 before the comparison, so 500 becomes 524,288,000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (WifiBoosterPrefs.getInstance().getDataUseDailyL() > 0) {
                long now = System.currentTimeMillis();

                if (((now - WifiBoosterPrefs.getInstance().getDataWarnNotiLastShowTime() > DateUtils.DAY_IN_MILLIS) && AppUtils.getUsageStatsMode() == 0 && AppUtils.checkPermission(BoosterApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && NetworkTrafficUtils.getTotalTraffic() > WifiBoosterPrefs.getInstance().getDataUseDailyL() * 1024 * 1024)) {
                    NotificationUtil.showDataWarningNotification(0);
                    WifiBoosterPrefs.getInstance().setDataWarnNotiLastShowTime(now);
                }
            }
        }

        // KB delta times 1000 divided by elapsed milliseconds gives KB per second. Example: 300 KB
        // over 1500 ms gives 200.
        long tnow = System.currentTimeMillis();
        float txSpeed = (((float) ((totalTxKb - lastTxKb) * 1000)) / (tnow - lastSampleTime));
        float rxSpeed = (((float) ((totalRxKb - lastRxKb) * 1000)) / (tnow - lastSampleTime));
        // A drop in a counter, such as a failed read that returned 0, would give a negative rate,
        // so it is clamped to 0.
        if (txSpeed < 0)
        {
            txSpeed = 0;
        }
        if (rxSpeed < 0)
        {
            rxSpeed = 0;
        }

        // The baselines move only after both rates are computed, so each sample measures from the
        // one before.
        lastSampleTime = tnow;
        lastRxKb = totalRxKb;
        lastTxKb = totalTxKb;
        // A failed repaint is only printed, so the rate message is still posted below.
        try
        {
            showResidentNotification(txSpeed, rxSpeed);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Only the newest sample stays queued; the rates travel in the bundle under data_up and
        // data_down.
        mainHandler.removeMessages(1);
        Message msgUpdateSpeed = Message.obtain();
        msgUpdateSpeed.what = 1;
        Bundle data = new Bundle();
        data.putFloat("data_up", txSpeed);
        data.putFloat("data_down", rxSpeed);
        msgUpdateSpeed.setData(data);
        mainHandler.sendMessage(msgUpdateSpeed);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent, as on a restart, is ignored. Extras are tested in a fixed order and only
        // the first match acts, so one intent carries one command. START_NOT_STICKY tells the
        // system not to recreate the service after killing it unless new start intents are
        // pending.
        if (intent != null)
        {
            // Restarts the sampling chain at once. The optional floatwindow_visible_refresh extra
            // sets the window's visibility for when it is attached.
            if (intent.getBooleanExtra("booster_refresh_action", false))
            {
                mainHandler.removeMessages(1);
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
                if (intent.hasExtra("floatwindow_visible_refresh") && floatWindow != null) {
                    floatWindow.setVisibleWhenAttached(intent.getBooleanExtra("floatwindow_visible_refresh", false));
                }
            }
            else if (intent.getBooleanExtra("booster_stop_refresh_action", false))
            {
                // Stops both queued messages. A later booster_refresh_action starts them again.
                mainHandler.removeMessages(1);
                handler.removeMessages(0);
            }
            else if (intent.getBooleanExtra("noti_cancel_action", false))
            {
                // Held so the notification is not removed while a repaint is building it. Sampling
                // stops only if the floating window is also off, so updates continue while either
                // display is enabled.
                synchronized (lock)
                {
                    try
                    {
                        stopForeground(true);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (!WifiBoosterPrefs.getInstance().isFloatWinShow())
                    {
                        mainHandler.removeMessages(1);
                        handler.removeMessages(0);
                    }
                }
            }
            else if (intent.getBooleanExtra("float_window_cancel_action", false))
            {
                // Mirror of the case above: sampling stops only if the notification is also off.
                if (!WifiBoosterPrefs.getInstance().isNotificationShow())
                {
                    mainHandler.removeMessages(1);
                    handler.removeMessages(0);
                }
            }
            else if (intent.getBooleanExtra("booster_triming_action", false)) {
                // Each of these commands replaces any queued copy of its message number before
                // sending it, so repeated starts do not stack.
                mainHandler.removeMessages(2);
                mainHandler.sendEmptyMessage(2);
            }
            else if (intent.getBooleanExtra("zero_task_action", false)) {
                AppLogger.debug("task", "zero task ");
                mainHandler.removeMessages(3);
                mainHandler.sendEmptyMessage(3);
            }
            else if (intent.getBooleanExtra("write_setting_check_start", false))
            {
                // Posts message 4 and hides the floating window. refreshUntil is set to now, so
                // updateFloatWindow shows the window again after 60 s if no stop command comes
                // first.
                AppLogger.info("wifiAp from", "wifiAp write");
                mainHandler.removeMessages(4);
                mainHandler.sendEmptyMessage(4);
                refreshUntil = System.currentTimeMillis();
                floatWindow.setVisible(false);
            }
            else if (intent.getBooleanExtra("write_setting_check_stop", false))
            {
                // Ends the timed hide; with refreshUntil at -1, updateFloatWindow no longer
                // changes the window's visibility.
                refreshUntil = -1;
                mainHandler.removeMessages(4);
            }
            else if (intent.getBooleanExtra("wlan_switch_check_start", false))
            {
                AppLogger.info("wifiAp from", "wifiAp");
                // Same pattern as write_setting_check_start, using message 5, and it also records
                // whether the request came from the hotspot flow.
                fromWifiAp = intent.getBooleanExtra("from_wifi_ap", false);
                mainHandler.removeMessages(5);
                mainHandler.sendEmptyMessage(5);
                refreshUntil = System.currentTimeMillis();
                floatWindow.setVisible(false);
            }
            else if (intent.getBooleanExtra("wlan_switch_check_stop", false))
            {
                refreshUntil = -1;
                mainHandler.removeMessages(5);
            }
            else if(intent.hasExtra("floatwindow_hide")){
                // A value of 0 starts a timed hide; any other value clears the timer without
                // showing the window here.
                if(intent.getIntExtra("floatwindow_hide", 0) == 0){
                    refreshUntil = System.currentTimeMillis();
                    floatWindow.setVisible(false);
                } else {
                    refreshUntil = -1;
                }
            } else if (intent.getBooleanExtra("signal_location_check_start", false)) {
                // Message 7 with the same timed hide as the other check-start commands.
                mainHandler.removeMessages(7);
                mainHandler.sendEmptyMessage(7);
                refreshUntil = System.currentTimeMillis();
                floatWindow.setVisible(false);
                AppLogger.info("signal_strength", "service start check");
            }else if (intent.getBooleanExtra("signal_location_check_stop", false)) {
                refreshUntil = -1;
                mainHandler.removeMessages(7);
                AppLogger.info("signal_strength", "service stop check");
            } else if (intent.getBooleanExtra("noti_scan_begin", false)){
                AppLogger.debug("noti_pull_live", "start handler");
                // Message 6 starts a notification scan.
                mainHandler.removeMessages(6);
                mainHandler.sendEmptyMessage(6);
            } else if(intent.getBooleanExtra("speed_request_prepare", false)){
                // Unlike the other commands, this one does not remove earlier copies, so several
                // 200 messages can be queued.
                mainHandler.sendEmptyMessage(200);
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind; the service is used only through startService
        // intents.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    /**
     * Uses this app's per-UID receive count only as a support probe. If that reports UNSUPPORTED
     * the result is 0; otherwise the device-wide total is divided by 1024 with integer division,
     * so 5,000,000 bytes gives 4882. Only Error is caught here; sampleTraffic catches exceptions.
     */
    private long getTotalRxKb()
    {
        long totalRxKb = 0;
        try
        {
            if (TrafficStats.getUidRxBytes(getApplicationInfo().uid) != TrafficStats.UNSUPPORTED)
            {
                totalRxKb = TrafficStats.getTotalRxBytes() / 1024;
            }
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
        return totalRxKb;
    }

    /**
     * Transmit twin of getTotalRxKb, with the same probe, integer KB division and fallback to 0.
     */
    private long getTotalTxKb()
    {
        long totalTxKb = 0;
        try
        {
            if (TrafficStats.getUidTxBytes(getApplicationInfo().uid) != TrafficStats.UNSUPPORTED)
            {
                totalTxKb = TrafficStats.getTotalTxBytes() / 1024;
            }
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
        return totalTxKb;
    }

    /**
     * MainActivity receives two intents, one for the main click and one for the net click. Request
     * codes 101 and 102 keep their PendingIntents distinct, because extras alone do not tell
     * PendingIntents apart. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same
     * code. The four-digit string extras tell the target activity which button was pressed.
     */
    private void initPendingIntents()
    {
        notificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Broadcast with only an action, received by the WifiClickReceiver that
        // registerWifiReceiver sets up.
        wifiClickIntent = new Intent("intent.action.WIFIClick");
        wifiPendingIntent = PendingIntent.getBroadcast(
                BoosterApplication.getAppContext(), R.mipmap.ic_logo, wifiClickIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mainIntent = new Intent(
                BoosterApplication.getAppContext(), MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("ongoing_icon", "9001");
        mainPendingIntent = PendingIntent.getActivity(
                BoosterApplication.getAppContext(), 101,
                mainIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        netIntent = new Intent(
                BoosterApplication.getAppContext(), MainActivity.class);
        netIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        netIntent.putExtra("ongoing_net", "9005");
        netPendingIntent = PendingIntent.getActivity(
                BoosterApplication.getAppContext(), 102,
                netIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        boostIntent = new Intent(
                BoosterApplication.getAppContext(), BoosterScanActivity.class);
        boostIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        boostIntent.putExtra("ongoing_boost", "9003");
        boostIntent.putExtra("booster_entry", 3);
        boostPendingIntent = PendingIntent.getActivity(
                BoosterApplication.getAppContext(), 103,
                boostIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        speedIntent = new Intent(
                BoosterApplication.getAppContext(), NBSpeedTestActivity.class);
        speedIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        speedIntent.putExtra("ongoing_speed", "9004");
        speedIntent.putExtra("speed_entry", 2);
        speedPendingIntent = PendingIntent.getActivity(
                BoosterApplication.getAppContext(), 104,
                speedIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        settingIntent = new Intent(
                BoosterApplication.getAppContext(), SettingActivity.class);
        settingIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        settingIntent.putExtra("ongoing_setting", "9007");
        settingIntent.putExtra("setting_entry", 1);
        settingPendingIntent = PendingIntent.getActivity(
                BoosterApplication.getAppContext(), 105,
                settingIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds a new RemoteViews on every call, using the dark or light layout from the settings,
     * and starts the foreground notification with it. Nothing is drawn while the notification
     * setting is off.
     */
    private void showResidentNotification(float txSpeed, float rxSpeed)
    {
        synchronized (lock)
        {
            if (!WifiBoosterPrefs.getInstance().isNotificationShow())
            {
                AppLogger.debug("noti", "don't show noti");
            }
            else
            {
                //初始化通知栏UI
                if (WifiBoosterPrefs.getInstance().isDarkNoti())
                {
                    remoteViews = new RemoteViews(
                            BoosterApplication.getAppContext().getPackageName(),
                            R.layout.resident_notify_bar_black);
                }
                else
                {
                    remoteViews = new RemoteViews(
                            BoosterApplication.getAppContext().getPackageName(),
                            R.layout.resident_notify_bar);
                }

                // Signal level 99 replaces both rates with the no-network text and blanks the unit
                // labels.
                if (WifiUtils.getInstance().getSignalLevel() == 99)
                {
                    remoteViews.setTextViewText(R.id.net_upload,
                            getString(R.string.resident_bar_no_net));
                    remoteViews.setTextViewText(R.id.net_download,
                            getString(R.string.resident_bar_no_net));
                    remoteViews.setTextViewText(R.id.net_up_unit, "");
                    remoteViews.setTextViewText(R.id.net_down_unit, "");
                }
                else
                {
                    // The unit label depends on the raw KB/s value: below 1000 it is the KB
                    // string, otherwise the MB string. Example: 850 gets KB and 2400 gets MB. The
                    // number text itself comes from formatTrafficNumber.
                    if (txSpeed < 1000)
                    {
                        remoteViews.setTextViewText(R.id.net_up_unit,
                                getString(R.string.wifi_speed_kb));
                    }
                    else
                    {
                        remoteViews.setTextViewText(R.id.net_up_unit,
                                getString(R.string.wifi_speed_mb));
                    }
                    if (rxSpeed < 1000)
                    {
                        remoteViews.setTextViewText(R.id.net_down_unit,
                                getString(R.string.wifi_speed_kb));
                    }
                    else
                    {
                        remoteViews.setTextViewText(R.id.net_down_unit,
                                getString(R.string.wifi_speed_mb));
                    }
                    remoteViews.setTextViewText(R.id.net_upload,
                            NetworkUtils2.formatTrafficNumber(txSpeed));
                    remoteViews.setTextViewText(R.id.net_download,
                            NetworkUtils2.formatTrafficNumber(rxSpeed));
                }

                remoteViews.setTextViewText(R.id.notify_wifi_text,
                        getResources().getText(R.string.resident_bar_wifi));
                remoteViews.setTextViewText(R.id.notify_boost_text,
                        getResources().getText(R.string.resident_bar_booster));
                remoteViews.setTextViewText(R.id.notify_speed_text,
                        getResources().getText(R.string.resident_bar_speed));

                // Must be set before the icon updates, because their elapsed-time checks read it.
                lastUpdateTime = System.currentTimeMillis();
                updateBoostIcon();
                updateSpeedIcon();
                //设置点击事件的响应
                remoteViews.setOnClickPendingIntent(R.id.resident_notify_wifi,
                        wifiPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.resident_notify_main,
                        mainPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.resident_notify_net,
                        netPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.resident_notify_boost,
                        boostPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.resident_notify_speed,
                        speedPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.resident_notify_setting,
                        settingPendingIntent);

                // Refreshes the shared flag from the real Wi-Fi state, so the next toggle tap
                // flips the actual state and not a stale one.
                wifiEnabled = wifiManager.isWifiEnabled();
                AppLogger.verbose("wifi status: ", wifiEnabled + "");
                if (wifiEnabled)
                {
                    remoteViews.setImageViewBitmap(R.id.notify_wifi_img,
                            BitmapFactory.decodeResource(
                                    BoosterApplication.getAppContext()
                                            .getResources(),
                                    R.drawable.resident_bar_wifi));
                }
                else
                {
                    remoteViews.setImageViewBitmap(R.id.notify_wifi_img,
                            BitmapFactory.decodeResource(
                                    BoosterApplication.getAppContext()
                                            .getResources(),
                                    R.drawable.resident_bar_wifi_off));
                }

                //设置通知栏具体的属性
                if (WifiUtils.getInstance().getSignalLevel() == 99)
                {
                    // With no network the app logo is the small icon; otherwise BoosterUtil picks
                    // an icon from the combined up-plus-down rate.
                    notificationBuilder.setSmallIcon(R.mipmap.ic_logo_small);
                }
                else
                {
                    notificationBuilder.setSmallIcon(
                            BoosterUtil.getSpeedIconResId(txSpeed + rxSpeed));
                }
                notificationBuilder.setCustomContentView(remoteViews);
                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                notificationBuilder.setOngoing(true);
                //显示通知栏
                try {
                    // The same id is used on every call, so each repaint replaces the existing
                    // ongoing notification. Failures are only printed.
                    startForeground(R.string.resident_notify_bar,
                        notificationBuilder.build());
                }catch (Exception e){
                    e.printStackTrace();
                }
                AppLogger.verbose("show resident : ", " test");
            }
        }
    }

    //WIFI广播接收器，用来打开或关闭WIFI
    private class WifiClickReceiver extends BroadcastReceiver
    {
        /**
         * Records a click event for every broadcast, even before checking the action. For the
         * Wi-Fi action it collapses the status bar and flips Wi-Fi according to the cached
         * wifiEnabled flag. The flag is flipped before setWifiEnabled is called, so if that call
         * throws, only a toast is shown and the flag stays flipped until the next repaint reads
         * the real state. When turning Wi-Fi on, an active hotspot is stopped first.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Map<String, String> value = new HashMap<>();
            value.put("click", "9002");
            EventTracker.trackEvent("ongoing", value);
            if (action.equals("intent.action.WIFIClick"))
            {
                //收起通知栏
                NotificationUtil.optStatusBar(false);
                //打开、关闭wifi
                if (wifiEnabled)
                {
                    wifiEnabled = false;
                    try
                    {
                        wifiManager.setWifiEnabled(wifiEnabled);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(BoosterApplication.getAppContext(), R.string.wifi_switch_permission, Toast.LENGTH_SHORT).show();
                    }
                    AppLogger.verbose("after btn wifi status: ", wifiEnabled + "");
                }
                else
                {
                    wifiEnabled = true;
                    try
                    {
                        if (WifiApManager.getInstance().getWifiApState() == WifiConstants.WIFI_AP_STATE_ENABLED) {
                            WifiApManager.getInstance().stopWifiAp();
                        }
                        wifiManager.setWifiEnabled(wifiEnabled);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(BoosterApplication.getAppContext(), R.string.wifi_switch_permission, Toast.LENGTH_SHORT).show();
                    }
                    AppLogger.verbose("after btn wifi status: ", wifiEnabled + "");
                }
            }
        }
    }

    /**
     * On Tiramisu and later, runtime receivers take an explicit export flag. RECEIVER_NOT_EXPORTED
     * keeps other apps from delivering this action.
     */
    private void registerWifiReceiver()
    {
        wifiReceiver = new WifiClickReceiver();
        IntentFilter filter = new IntentFilter();
        //添加筛选条件
        filter.addAction("intent.action.WIFIClick");
        //注册广播接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wifiReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wifiReceiver, filter);
        }
    }

    /**
     * Red-badge cycle for the boost icon. After at least 172,800,000 ms (48 h) since the last red
     * time, it draws the running app count n plus a random value in 0..n and turns red if the sum
     * exceeds 30. Example: 12 apps give at most 24, so no badge; 20 apps give 20 to 40, red when
     * the random part is 11 or more. A reported boost clears the red icon and both stored flags.
     */
    private void updateBoostIcon()
    {
        if (boostIconInit)
        {
            AppLogger.verbose("resident boost: ", "init boost img");
            remoteViews.setImageViewBitmap(R.id.notify_boost_img,
                    BitmapFactory.decodeResource(BoosterApplication.getAppContext().getResources(),
                            R.drawable.resident_bar_booster));
            boostIconReady = true;
            boostIconInit = false;
        }
        if (boostIconReady && lastUpdateTime - WifiBoosterPrefs.getInstance().getOngoingLastRedTime() > 172800000)
        {
            AppLogger.verbose("resident boost: ", "two days");
            List<AppDetail> runningApps = MemoryUtils.getAppMemoryList(getApplicationContext(), false, false);
            int appCount = runningApps.size();
            Random random = new Random();
            int randomCount = random.nextInt(appCount + 1);
            if (appCount + randomCount > 30)
            {
                AppLogger.verbose("resident boost: ", "need boost");
                WifiBoosterPrefs.getInstance().recordOngoingLastRedTime();
                remoteViews.setImageViewBitmap(R.id.notify_boost_img,
                        BitmapFactory.decodeResource(BoosterApplication.getAppContext().getResources(),
                                R.drawable.resident_bar_need_boost));
                needBoost = true;
                boostIconReady = false;
                WifiBoosterPrefs.getInstance().setOngoingRed(true);
            }
        }
        if (needBoost && WifiBoosterPrefs.getInstance().isOngoingBoosted())
        {
            AppLogger.verbose("resident boost: has boosted");
            remoteViews.setImageViewBitmap(R.id.notify_boost_img,
                    BitmapFactory.decodeResource(BoosterApplication.getAppContext().getResources(),
                            R.drawable.resident_bar_booster));
            boostIconReady = true;
            needBoost = false;
            WifiBoosterPrefs.getInstance().setOngoingRed(false);
            WifiBoosterPrefs.getInstance().setOngoingBoosted(false);
        }
    }

    /**
     * Adding one to DATE lets Calendar roll over the month or year, for example the 31st of
     * January becomes the 1st of February. Zeroing the time fields then gives the next local
     * midnight, so 22:15 on the 9th gives 00:00 on the 10th.
     */
    private long nextMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Same cycle as updateBoostIcon, with no random element. The need-test icon appears once more
     * than 259,200,000 ms (72 h) have passed since the last recorded speed test while a network is
     * present, and it resets when a completed test is reported.
     */
    private void updateSpeedIcon()
    {
        if (speedIconInit)
        {
            AppLogger.verbose("resident speed: ", "init speed");
            remoteViews.setImageViewBitmap(R.id.notify_speed_img,
                    BitmapFactory.decodeResource(BoosterApplication.getAppContext().getResources(),
                            R.drawable.resident_bar_speed));
            speedIconInit = false;
            speedIconReady = true;
        }
        if (speedIconReady && lastUpdateTime - WifiBoosterPrefs.getInstance().getOngoingLastSpeedTime() > 259200000 && WifiUtils.getInstance().getSignalLevel() != 99)
        {
            AppLogger.verbose("resident speed: ", "need speed");
            remoteViews.setImageViewBitmap(R.id.notify_speed_img,
                    BitmapFactory.decodeResource(BoosterApplication.getAppContext().getResources(),
                            R.drawable.resident_bar_speed_needtest));
            WifiBoosterPrefs.getInstance().setOngoingSpeedRed(true);
            speedIconReady = false;
            needSpeedTest = true;
        }
        if (needSpeedTest && WifiBoosterPrefs.getInstance().isOngoingSpeed())
        {
            AppLogger.verbose("resident speed: ", "has speeded");
            remoteViews.setImageViewBitmap(R.id.notify_speed_img,
                    BitmapFactory.decodeResource(BoosterApplication.getAppContext().getResources(),
                            R.drawable.resident_bar_speed));
            WifiBoosterPrefs.getInstance().setOngoingSpeed(false);
            WifiBoosterPrefs.getInstance().setOngoingSpeedRed(false);
            needSpeedTest = false;
            speedIconReady = true;
        }
    }

    /**
     * Runs only while the screen is on and unlocked, and only while the stored background flag is
     * true. After those checks come, in order: the minimum hours since the last shown reminder
     * (default 4), the daily cap (default 3) and a 15-minute gap between scans. The counter resets
     * when the day of month differs from the last scan's.
     */
    final void checkNotificationPull(){
        if(powerManager.isScreenOn() && !keyguardManager.inKeyguardRestrictedInputMode()){
            if(!WifiBoosterPrefs.getInstance().isBackGround()){
                AppLogger.info("noti_pull_live", "is not bg==>return");
                return;
            }

            lastCheckTime = WifiBoosterPrefs.getInstance().getServiceLastScanTime();
            // On the very first scan the time is stored now, but lastCheckTime stays 0 locally, so
            // this pass skips candidate selection below.
            if(lastCheckTime == 0){
                WifiBoosterPrefs.getInstance().recordServiceScanTime();
            }
            currentTime = System.currentTimeMillis();

            int notiIntervalHours = WifiBoosterPrefs.getInstance().getNotiDailyCapTime();
            if(notiIntervalHours == 0){
                notiIntervalHours = 4;
            }
            if(currentTime - WifiBoosterPrefs.getInstance().getLastNotiShowTime() < notiIntervalHours * DateUtils.HOUR_IN_MILLIS){
                AppLogger.info("noti_pull_live", "less than interval time");
                return;
            }

            int notiDailyCap = WifiBoosterPrefs.getInstance().getNotiDailyCap();
            if(notiDailyCap == 0){
                notiDailyCap = 3;
            }

            // Example: a scan 10 minutes ago stops here; with lastCheckTime 0 the difference is
            // huge and the check passes.
            if(currentTime - lastCheckTime <= 15 * DateUtils.MINUTE_IN_MILLIS) {
                AppLogger.info("noti_pull_live", "less than fifteen minutes");
                return;
            }

            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(lastCheckTime);
            Calendar cal2 = Calendar.getInstance();
            if (cal1.get(Calendar.DATE) != cal2.get(Calendar.DATE)) {
                WifiBoosterPrefs.getInstance().resetServiceScanCount();
            }

            if(WifiBoosterPrefs.getInstance().getServiceScanCount() >= notiDailyCap) {
                AppLogger.info("noti_pull_live", "dailyCap==>return");
                return;
            }

            int boostDataPercent = 0;
            // Despite its name, this holds the highest priority seen so far. A higher priority
            // clears the list, an equal one is added, and a lower one is skipped. Example: twenty
            // at 7.3 and ten at 7.2 leave [0]; a speed priority of 7.3 would leave [0, 2].
            double lowestPriority = -1d;
            double tmpPriority;
            // Candidates sharing the highest priority seen so far; one of them is shown
            List<Integer> noti = new ArrayList<>();

            // The scan time is stored before the candidates are checked, so the 15-minute gap is
            // enforced even when nothing is shown.
            WifiBoosterPrefs.getInstance().recordServiceScanTime();
            if(lastCheckTime > 0) {
                List<AppDetail> runningApps = MemoryUtils.getAppMemoryList(getApplicationContext(), false, false);

                Random random = new Random();
                appCount = runningApps.size();
                // Random in appCount..2*appCount, capped at 47. Example: 15 apps give 15 to 30.
                // The value is stored as the booster percent and gates both booster candidates.
                int boostCount = random.nextInt(appCount + 1) + appCount;
                if (boostCount > 47){
                    boostCount = 47;
                }
                WifiBoosterPrefs.getInstance().setBoosterPercent(boostCount);

                // The first candidate is added without comparison, because the list is still empty
                // at this point.
                if(currentTime - WifiBoosterPrefs.getInstance().getLastBoostTwentyShowTime() > DateUtils.DAY_IN_MILLIS && boostCount > 20) {
                    tmpPriority = WifiBoosterPrefs.getInstance().getBoosterTwentyNotiPriority();
                    lowestPriority = tmpPriority;
                    AppLogger.info("noti_pull_live", "booster_twenty_priority==" + tmpPriority);
                    noti.add(0);
                }
                if(currentTime - WifiBoosterPrefs.getInstance().getLastBoostTenShowTime() > DateUtils.DAY_IN_MILLIS  && boostCount > 10) {
                    tmpPriority = WifiBoosterPrefs.getInstance().getBoosterTenNotiPriority();
                    AppLogger.info("noti_pull_live", "booster_ten_priority==" + tmpPriority);
                    if(tmpPriority < lowestPriority) {

                    } else if (tmpPriority == lowestPriority){
                        noti.add(1);
                    }else{
                        lowestPriority = tmpPriority;
                        noti.clear();
                        noti.add(1);
                    }
                }

                // The speed reminder needs a network, more than 1.5 days since the last speed test
                // and more than a day since the last speed reminder.
                if(WifiUtils.getInstance().getSignalLevel() != 99 && currentTime - WifiBoosterPrefs.getInstance().getOngoingLastSpeedTime() > DateUtils.DAY_IN_MILLIS * 1.5 && currentTime - WifiBoosterPrefs.getInstance().getLastSpeedShowTime() > DateUtils.DAY_IN_MILLIS) {
                    tmpPriority = WifiBoosterPrefs.getInstance().getSpeedNotiPriority();
                    AppLogger.info("noti_pull_live", "speed_priority==" + tmpPriority);
                    if(tmpPriority < lowestPriority){

                    }else if (tmpPriority == lowestPriority){
                        noti.add(2);
                    }else{
                        lowestPriority = tmpPriority;
                        noti.clear();
                        noti.add(2);
                    }
                }

                // Considered only at signal level 0. The current SSID qualifies if its stored
                // check is older than seven days, or if it has no stored check at all.
                if(WifiUtils.getInstance().getSignalLevel() == 0) {
                    String ssid = NetworkUtils.getCurrentSsid(BoosterApplication.getAppContext());
                    WifiCheckRecord checkRecord = WifiCheckDao.getInstance().findBySsid(ssid);
                    if(checkRecord != null){
                        long checkLastTime = checkRecord.getCheckTime();
                        if (currentTime - checkLastTime > 7 * DateUtils.DAY_IN_MILLIS) {

                            tmpPriority = WifiBoosterPrefs.getInstance().getSecurityNotiPriority();
                            AppLogger.info("noti_pull_live", "security_priority==" + tmpPriority);
                            if(tmpPriority < lowestPriority){

                            }else if (tmpPriority == lowestPriority){
                                noti.add(3);
                            }else{
                                lowestPriority = tmpPriority;
                                noti.clear();
                                noti.add(3);
                            }
                        }
                    }else{
                        //一直未扫描过的ssid，默认情况
                        tmpPriority = WifiBoosterPrefs.getInstance().getSecurityNotiPriority();
                        AppLogger.info("noti_pull_live", "security_priority==" + tmpPriority);
                        if(tmpPriority < lowestPriority){

                        }else if (tmpPriority == lowestPriority){
                            noti.add(3);
                        }else{
                            lowestPriority = tmpPriority;
                            noti.clear();
                            noti.add(3);
                        }
                    }
                }

                if(WifiBoosterPrefs.getInstance().isMonitorHasPermission()) {
                    // Stored traffic is divided by 1024 twice, and the reminder qualifies above
                    // 100. Example: 157,286,400 gives 150, and that number is also passed to the
                    // monitor notification.
                    boostDataPercent = (int) (WifiBoosterPrefs.getInstance().getTrafficData() / 1024 / 1024);
                    if (boostDataPercent > 100) {
                        tmpPriority = WifiBoosterPrefs.getInstance().getMonitorNotiPriority();
                        AppLogger.info("noti_pull_live", "monitor_priority==" + tmpPriority);
                        if (tmpPriority < lowestPriority) {

                        } else if (tmpPriority == lowestPriority) {
                            noti.add(4);
                        } else {
                            lowestPriority = tmpPriority;
                            noti.clear();
                            noti.add(4);
                        }
                    }
                }

                // Checked only when no daily limit is set. On day 1 it is skipped, which also
                // avoids dividing by zero. From day 2 on, the remaining amount (sum minus total)
                // is divided by the days already passed, and the reminder qualifies when total
                // exceeds that share. Example: day 11, sum 3000, total 400 gives 2600/10 = 260,
                // and 400 > 260 shows it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && WifiBoosterPrefs.getInstance().getDataUseDailyL() == 0) {
                    Calendar calendar = Calendar.getInstance();
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    boolean showData = false;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (AppUtils.getUsageStatsMode() == 0 && AppUtils.checkPermission(BoosterApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            long totalTraffic = NetworkTrafficUtils.getTotalTraffic();
                            if (day == 1) {

                            } else {
                                long totalSurplus = NetworkTrafficUtils.getTrafficSum() - totalTraffic;
                                long qdSurplus = totalSurplus / (day - 1);
                                if (totalTraffic > qdSurplus) {
                                    AppLogger.debug("daily", "show data");
                                    showData = true;
                                } else {
                                    AppLogger.debug("daily", "dont show data");
                                }
                            }
                        }
                    }

                    if (showData) {
                        tmpPriority = WifiBoosterPrefs.getInstance().getDataWarnNotiPriority();
                        AppLogger.info("noti_pull_live", "security_priority==" + tmpPriority);
                        if (tmpPriority < lowestPriority) {

                        } else if (tmpPriority == lowestPriority) {
                            noti.add(5);
                        } else {
                            lowestPriority = tmpPriority;
                            noti.clear();
                            noti.add(5);
                        }
                    }
                }

                // One candidate is shown directly; ties are broken with a uniform random pick.
                if(noti.size() > 0){
                    if(noti.size() == 1){
                        dispatchNotification(noti.get(0), appCount, boostCount, boostDataPercent, currentTime);
                    } else {
                        int size = noti.size();
                        int index = new Random().nextInt(size);
                        dispatchNotification(noti.get(index), appCount, boostCount, boostDataPercent, currentTime);
                    }
                }
            }
        }else{
            AppLogger.info("noti_pull_live", "isScreenOn");
        }
    }

    /**
     * Every known type shows its notification, stamps the last-shown time and increments the daily
     * count; these feed the interval and cap checks in checkNotificationPull. Unknown types do
     * nothing. The data warning passes 1 here, while sampleTraffic's limit warning passes 0.
     */
    private void dispatchNotification(int notificationType, int appCount, int boostCount, int boostDataPercent, long currentTime){
        switch (notificationType){
            case 0:
                NotificationUtil.showBoosterTwentyNotification(appCount);
                WifiBoosterPrefs.getInstance().setLastNotiShowTime(currentTime);
                WifiBoosterPrefs.getInstance().incrementServiceScanCount();
                break;
            case 1:
                NotificationUtil.showBoostTenNotification(boostCount);
                WifiBoosterPrefs.getInstance().setLastNotiShowTime(currentTime);
                WifiBoosterPrefs.getInstance().incrementServiceScanCount();
                break;
            case 2:
                NotificationUtil.showSpeedTestNotification();
                WifiBoosterPrefs.getInstance().setLastNotiShowTime(currentTime);
                WifiBoosterPrefs.getInstance().incrementServiceScanCount();
                break;
            case 3:
                NotificationUtil.showSecurityNotification();
                WifiBoosterPrefs.getInstance().setLastNotiShowTime(currentTime);
                WifiBoosterPrefs.getInstance().incrementServiceScanCount();
                break;
            case 4:
                NotificationUtil.showMonitorNotification(boostDataPercent);
                WifiBoosterPrefs.getInstance().setLastNotiShowTime(currentTime);
                WifiBoosterPrefs.getInstance().incrementServiceScanCount();
                break;
            case 5:
                NotificationUtil.showDataWarningNotification(1);
                WifiBoosterPrefs.getInstance().setLastNotiShowTime(currentTime);
                WifiBoosterPrefs.getInstance().incrementServiceScanCount();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        com.flurry.android.a_2.b(this);
        // The Wi-Fi receiver is unregistered only if it was created, since its registration in
        // onCreate sits inside a try block. Quitting the looper ends the worker thread and drops
        // its queued messages.
        unregisterReceiver(screenOnReceiver);
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        if (handler != null) {
            handler.getLooper().quit();
        }
        mainHandler.removeMessages(1001);
    }
}
