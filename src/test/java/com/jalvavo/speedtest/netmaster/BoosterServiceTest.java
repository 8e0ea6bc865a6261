/*
 * Robolectric tests that drive BoosterService and its alarm receiver, then read the results from
 * the shadowed notification and alarm managers. Most tests first call Device.reset, so the app's
 * singletons and the seeded device state start empty; Device.seed, when used, must come after it,
 * because reset clears what seed fills. Some tests move the default time zone to midday through
 * middayZone, and restoreTimeZone puts the captured zone back after each test. Several tests build
 * the service directly rather than through Device, so the activities and services it starts stay
 * queued on the shadow application for the test to read.
 */
package com.jalvavo.speedtest.netmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.receiver.TaskAlarmReceiver;
import com.jalvavo.speedtest.netmaster.ui.activity.BoosterActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.BoosterScanActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.MainActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.SignalCheckPermissionActivity;
import com.jalvavo.speedtest.netmaster.utils.NotificationUtil;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BoosterServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reminders and the resident notification are posted with string resource ids as notification
     * ids, so tests look them up by R.string values.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The alarm broadcasts the app armed: their actions and first trigger times. */
    private Map<String, Long> alarms() {
        // Keyed by action: if two alarms share an action, only the trigger time of the last one
        // listed is kept.
        Map<String, Long> alarms = new HashMap<>();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The action comes from the intent saved in each alarm's PendingIntent, which tells
            // the hour, fifteen-minute and midnight alarms apart.
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getAction(), alarm.triggerAtTime);
        }
        return alarms;
    }

    @Test
    public void appStartRaisesTheResidentSpeedNotificationAndArmsTheAlarms() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        // Launching through Device follows the activities and services the app starts; settle runs
        // 3 s of main-looper time.
        Device device = Device.launch().settle(3000);
        // The notification is drawn on the service's own thread.
        assertTrue(device.until(() -> shadowOf(notifications).getNotification(R.string.resident_notify_bar) != null));

        Notification resident = shadowOf(notifications).getNotification(R.string.resident_notify_bar);
        assertEquals(BoosterApplication.CHANNEL_ONGOING, resident.getChannelId());
        assertTrue((resident.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflating the notification's RemoteViews into a real view lets the test read its texts
        // and click its buttons.
        View bar = resident.contentView.apply(app, null);
        assertEquals("0.00", ((TextView) bar.findViewById(R.id.net_download)).getText().toString());
        assertEquals("KB/s", ((TextView) bar.findViewById(R.id.net_down_unit)).getText().toString());
        assertTrue(alarms().toString(), alarms().keySet().containsAll(Arrays.asList("hour_task", "fifteen_minutes_task")));

        // Its boost button opens the scan.
        bar.findViewById(R.id.resident_notify_boost).performClick();
        // The click only queues an activity start; settling lets Device start BoosterActivity on
        // top.
        device.settle(300);
        assertTrue(device.current() instanceof BoosterActivity);
        assertTrue(WifiBoosterPrefs.getInstance().isOngoingBoosted());
    }

    @Test
    public void permissionPollsBringTheUserBackOnceGrantedOrSwitched() throws Exception {
        Device.reset();
        // Built without Device, so started activities are not consumed by Device's follow loop and
        // stay readable from shadowApp.
        BoosterService service = Robolectric.buildService(BoosterService.class).create().get();
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

        service.onStartCommand(new Intent().putExtra("signal_location_check_start", true), 0, 2);
        // Three seconds of polling without the permission: no activity may start yet.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowApp.getNextStartedActivity());
        shadowApp.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Once the permission is granted, the next poll within a second brings
        // SignalCheckPermissionActivity up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(SignalCheckPermissionActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        service.onStartCommand(new Intent().putExtra("wlan_switch_check_start", true), 0, 3);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowApp.getNextStartedActivity());
        // Turning Wi-Fi back on ends the second poll, which returns to MainActivity with the
        // wlan_service_to_main flag.
        wifi.setWifiEnabled(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent back = shadowApp.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("wlan_service_to_main", false));
    }

    /**
     * A created BoosterService, the app in the background, the last reminder 5 hours ago and the
     * last check 16 minutes ago, at midday (the daily count starts over with the date).
     */
    private BoosterService serviceDueForAReminder() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        middayZone();
        long now = System.currentTimeMillis();
        BoosterService service = Robolectric.buildService(BoosterService.class).create().get();
        WifiBoosterPrefs prefs = WifiBoosterPrefs.getInstance();
        prefs.setBackGround(true);
        // Five hours back clears the four-hour minimum between reminders that the first test
        // checks.
        prefs.setLastNotiShowTime(now - 5 * 3_600_000L);
        // Sixteen minutes clears the fifteen-minute minimum between service checks.
        checkedMinutesAgo(16);
        return service;
    }

    /** Sets the clock's zone so that it is midday, away from the date change. */
    private static void middayZone() {
        // The offset is noon minus the UTC time of day. Example: at 03:00 UTC, now mod one day is
        // 10,800,000, so the offset is 43,200,000 - 10,800,000 = 32,400,000 ms (+9 h), making
        // local time 12:00. The offset always lies within ±12 h, so it fits an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (43_200_000L - System.currentTimeMillis() % 86_400_000L), "midday"));
    }

    private void checkedMinutesAgo(int minutes) {
        // commit writes synchronously, so the next check reads the new time.
        app.getSharedPreferences("wifi-booster", 0).edit()
                .putLong("service_last_scan_time", System.currentTimeMillis() - minutes * 60_000L).commit();
    }

    /** The fifteen-minute alarm goes off: the receiver starts the service, which checks. */
    private void fifteenMinuteAlarm(BoosterService service) {
        // The receiver only queues a service start; that intent is handed to the existing service
        // rather than to a new instance.
        new TaskAlarmReceiver().onReceive(app, new Intent("fifteen_minutes_task"));
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
        // Runs the work the check posts to the main looper, so its notifications exist before the
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The reminders shown (the resident notification, drawn on the service's thread, left out). */
    private int reminders() {
        int count = 0;
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // Only tips-channel notifications count, so the resident notification posted from
            // another thread cannot change the result.
            count += BoosterApplication.CHANNEL_TIPS.equals(notification.getChannelId()) ? 1 : 0;
        }
        return count;
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Captured when JUnit creates the test instance, before any test moves the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Test
    public void fifteenMinuteAlarmShowsOneReminderWithinTheIntervalAndTheDailyCap() throws Exception {
        BoosterService service = serviceDueForAReminder();

        fifteenMinuteAlarm(service);
        // With three running apps no boost reminder is due, and the speed test was "just" done at
        // the service's start: the never-checked Wi-Fi's security reminder is shown.
        assertNotNull(shadowOf(notifications).getNotification(R.string.noti_security_title_1));
        assertEquals(1, WifiBoosterPrefs.getInstance().getServiceScanCount());
        // Clearing lets each later step count only the reminders it raised itself.
        notifications.cancelAll();

        // The show time is now the reminder just posted, so only the four-hour interval can block
        // this one.
        checkedMinutesAgo(16);
        fifteenMinuteAlarm(service);
        assertEquals("4-hour interval", 0, reminders());

        WifiBoosterPrefs.getInstance().setLastNotiShowTime(System.currentTimeMillis() - 5 * 3_600_000L);
        // The reminder interval is satisfied again, but the last check was only five minutes ago.
        checkedMinutesAgo(5);
        fifteenMinuteAlarm(service);
        assertEquals("15 minutes since the last check", 0, reminders());

        // One reminder was already shown today, so a cap of one blocks another.
        WifiBoosterPrefs.getInstance().setNotiDailyCap(1);
        checkedMinutesAgo(16);
        fifteenMinuteAlarm(service);
        assertEquals("daily cap", 0, reminders());

        WifiBoosterPrefs.getInstance().setNotiDailyCap(2);
        // With the cap raised, only the app being in the foreground holds the reminder back.
        WifiBoosterPrefs.getInstance().setBackGround(false);
        checkedMinutesAgo(16);
        fifteenMinuteAlarm(service);
        assertEquals("app in the foreground", 0, reminders());
    }

    @Test
    public void theReminderWithTheHighestPriorityIsShownAndSwipingItAwayLowersItsPriority() throws Exception {
        BoosterService service = serviceDueForAReminder();
        // No speed test for two days and no speed reminder yet.
        WifiBoosterPrefs.getInstance().setOngoingLastSpeedTime(System.currentTimeMillis() - 2 * 86_400_000L);
        WifiBoosterPrefs.getInstance().setLastSpeedShowTime(0);

        fifteenMinuteAlarm(service);
        Notification speed = shadowOf(notifications).getNotification(R.string.noti_speed_content_1);
        assertNotNull(speed);
        assertEquals(1, reminders());
        // The delete intent is addressed to the app's own package.
        assertEquals(app.getPackageName(), shadowOf(speed.deleteIntent).getSavedIntent().getPackage());
        // Sending the delete intent acts as a swipe-away; the expected priority 4.7 is 6 minus
        // 1.3.
        speed.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(6 - 1.3, WifiBoosterPrefs.getInstance().getSpeedNotiPriority(), 1e-6);
        notifications.cancelAll();

        WifiBoosterPrefs.getInstance().setLastNotiShowTime(System.currentTimeMillis() - 5 * 3_600_000L);
        WifiBoosterPrefs.getInstance().setLastSpeedShowTime(0);
        // At 4.5 the speed reminder loses to the security reminder, which is shown in its place.
        WifiBoosterPrefs.getInstance().setSpeedNotiPriority(4.5);
        checkedMinutesAgo(16);
        fifteenMinuteAlarm(service);
        assertNotNull(shadowOf(notifications).getNotification(R.string.noti_security_title_1));
        assertNull(shadowOf(notifications).getNotification(R.string.noti_speed_content_1));
    }

    @Test
    public void tappingABoostReminderOpensTheScanAndRaisesThatReminderPriority() throws Exception {
        Device.reset();
        NotificationUtil.showBoosterTwentyNotification(25);
        double shown = WifiBoosterPrefs.getInstance().getBoosterTwentyNotiPriority();

        // Firing the content intent acts as a tap; it queues the start of BoosterScanActivity.
        shadowOf(notifications).getNotification(R.string.noti_boost_twenty_title_1).contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BoosterScanActivity.class.getName(), tap.getComponent().getClassName());
        // Creating the activity from the tap's own intent is what raises the boost reminder's
        // priority by 1.6.
        Robolectric.buildActivity(BoosterScanActivity.class, tap).create();

        assertEquals(shown + 1.6, WifiBoosterPrefs.getInstance().getBoosterTwentyNotiPriority(), 1e-5);
    }

    @Test
    public void midnightAlarmRunsTheDailyTaskAndArmsTheNextOne() throws Exception {
        Device.reset();
        middayZone();
        BoosterService service = Robolectric.buildService(BoosterService.class).create().get();

        new TaskAlarmReceiver().onReceive(app, new Intent("zero_task"));
        // The zero_task service start is delivered to the service built above.
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
        ShadowLooper.idleMainLooper();

        // The daily task records its time; it must have run within the last second.
        assertTrue(System.currentTimeMillis() - WifiBoosterPrefs.getInstance().getLastFbTime() < 1000);
        // Calendar uses the midday default zone, so adding one day and zeroing the time gives the
        // coming midnight, which must equal the re-armed zero_task trigger exactly.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(Long.valueOf(midnight.getTimeInMillis()), alarms().get("zero_task"));
    }
}
