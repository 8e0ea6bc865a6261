/*
 * Drives NotificationUtil's reminder methods and inspects what the Robolectric NotificationManager
 * shadow recorded. Notifications are looked up by id, and each reminder's id is a string resource
 * id, so the tests pass R.string constants to getNotification. The tapped helper pulls the saved
 * Intent out of a notification's content PendingIntent to check which screen or boost_action code
 * it targets. The last test launches the app, so that sending a PendingIntent reaches
 * MainActivity.
 */
package com.jalvavo.speedtest.netmaster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The intent tapping the notification of this id starts. */
    private Intent tapped(int id) {
        // The inner shadow fetches the notification by id, and the outer one reads the Intent
        // stored in its content PendingIntent without sending it.
        return shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void theSevenRemindersShowOnTheTipsChannelAndOpenTheirScreens() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        // Each show call posts under its own id, which is why the count below is exactly 7.
        NotificationUtil.showBoosterTwentyNotification(25);
        NotificationUtil.showSpeedTestNotification();
        NotificationUtil.showSecurityNotification();
        NotificationUtil.showBoostTenNotification(12);
        NotificationUtil.showMonitorNotification(30);
        NotificationUtil.showVpnDisconnectNotification();
        NotificationUtil.showDataWarningNotification(1);

        // The tips channel must exist, since Android 8.0 and later post notifications only on a
        // registered channel.
        assertNotNull(manager.getNotificationChannel(BoosterApplication.CHANNEL_TIPS));
        assertEquals(7, shadowOf(manager).getAllNotifications().size());
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Every posted reminder must carry the tips channel id.
            assertEquals(BoosterApplication.CHANNEL_TIPS, notification.getChannelId());
        }
        // Reminders that open a screen directly are checked by the short class name of their
        // component, relative to the app package.
        assertEquals(".ui.activity.BoosterScanActivity", tapped(R.string.noti_boost_twenty_title_1).getComponent().getShortClassName());
        assertEquals(".ui.activity.NBSpeedTestActivity", tapped(R.string.noti_speed_content_1).getComponent().getShortClassName());
        assertEquals(".ui.activity.WifiCheckActivity", tapped(R.string.noti_security_title_1).getComponent().getShortClassName());
        // These three reminders are told apart by the string in their boost_action extra rather
        // than by a component.
        assertEquals("1006", tapped(R.string.noti_boost_ten_title_1).getStringExtra("boost_action"));
        assertEquals("1005", tapped(R.string.noti_monitor_title_1).getStringExtra("boost_action"));
        assertEquals(".ui.activity.VpnActivity", tapped(R.string.vpn_disconnect_title).getComponent().getShortClassName());
        assertEquals("1008", tapped(R.string.noti_data_warning_average).getStringExtra("boost_action"));
    }

    @Test
    public void aReminderShownAgainBeforeItWasClearedComesAtMaxPriorityAndLowersItsCategoryUntilCancelled() throws Exception {
        Device.reset();
        NotificationUtil.showSpeedTestNotification();
        // The first show of a reminder that is not posted yet uses default priority.
        assertEquals(Notification.PRIORITY_DEFAULT, shadowOf(manager).getNotification(R.string.noti_speed_content_1).priority);

        // The stored priority value is read before the repeat show, so the exact drop of 1.3 can
        // be checked.
        double before = WifiBoosterPrefs.getInstance().getSpeedNotiPriority();
        NotificationUtil.showSpeedTestNotification();
        // Showing the reminder again while the first is still posted raises it to max priority.
        assertEquals(Notification.PRIORITY_MAX, shadowOf(manager).getNotification(R.string.noti_speed_content_1).priority);
        assertEquals(before - 1.3, WifiBoosterPrefs.getInstance().getSpeedNotiPriority(), 0.001);

        // After a cancel, the next show counts as a first show again and goes back to default
        // priority.
        NotificationUtil.cancelSpeedTestNotification();
        NotificationUtil.showSpeedTestNotification();
        assertEquals(Notification.PRIORITY_DEFAULT, shadowOf(manager).getNotification(R.string.noti_speed_content_1).priority);
    }

    @Test
    public void tappingTheMonitorReminderOpensTheDataTabAndClearsIt() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        // The app is launched and settled for 3000 ms, so that MainActivity exists to receive the
        // tap.
        Device device = Device.launch().settle(3000);
        NotificationUtil.showMonitorNotification(30);
        // send fires the content PendingIntent the way a tap would.
        shadowOf(manager).getNotification(R.string.noti_monitor_title_1).contentIntent.send();
        device.settle(300);

        assertTrue(device.current() instanceof MainActivity);
        // Page 1 of the main ViewPager is the data tab.
        assertEquals(1, ((ViewPager) device.current().findViewById(R.id.container)).getCurrentItem());
        // The tap clears both the posted notification and the monitor-shown flag in the prefs.
        assertNull(shadowOf(manager).getNotification(R.string.noti_monitor_title_1));
        assertFalse(WifiBoosterPrefs.getInstance().isMonitorNotiShow());
    }
}
