/*
 * Tests the real-time protection screen: enabling and disabling it through WifiBoosterPrefs, the
 * elapsed-time text, the help and disable dialogs, and collectShownApps, which turns two traffic
 * snapshots into per-app speeds. open reaches the screen from the launched main screen. The
 * snapshot tests build the activity directly and set its tempUsageBeans and tempApps fields
 * themselves, using app to make entries whose package and app name are both the given name.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.model.app.AppSpeedItem;
import com.jalvavo.speedtest.netmaster.model.traffic.AppTrafficInfo;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealtimeProtectActivityTest {

    private static Device open() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        return Device.launch().settle(3000).tap("fc_realTimeProtect");
    }

    @Test
    public void enablingSurvivesRestartAndTimerCountsFromItsStart() throws Exception {
        Device device = open();
        // The time is taken before the tap, so the stored enable time cannot be earlier than it.
        long before = System.currentTimeMillis();
        device.tap("real_time_enable_bt");
        WifiBoosterPrefs prefs = WifiBoosterPrefs.getInstance();
        assertTrue(prefs.isRealTimeProtectEnable());
        assertTrue(prefs.getRealtimeEnableTime() >= before);
        assertTrue(device.texts().contains("Protected for 0 min"));

        // The app restarts 65 minutes later (the app times protection with the wall clock).
        prefs.setRealtimeEnableTime(prefs.getRealtimeEnableTime() - 65 * 60_000);
        device.back();
        // Resetting between leaving and reopening stands in for the restart, so the text must come
        // from the stored enable time.
        Device.reset();
        device.tap("fc_realTimeProtect").settle(1000);
        assertTrue(device.texts().contains("Protected for 1 h 5 min"));
        // The Enable label stays hidden because protection is still on after the restart.
        assertFalse(device.texts().contains("Enable"));
    }

    @Test
    public void helpDialogClosesAndDisableMenuAsksBeforeStopping() throws Exception {
        Device device = open().tap("real_time_enable_bt");
        device.tap("question_mark");
        assertTrue(device.texts().contains("Got it"));
        device.tap("got_it");
        assertFalse(device.texts().contains("Got it"));

        // Cancel in the disable dialog leaves protection on, and only the disable button clears
        // the flag and zeroes the stored time.
        device.menu("action_disable").tap("cancel");
        assertTrue(WifiBoosterPrefs.getInstance().isRealTimeProtectEnable());

        device.menu("action_disable").tap("disable");
        assertFalse(WifiBoosterPrefs.getInstance().isRealTimeProtectEnable());
        assertEquals(0, WifiBoosterPrefs.getInstance().getRealtimeEnableTime());
        assertTrue(device.texts().contains("Enable"));
    }

    private static AppTrafficInfo app(String name, double traffic) {
        AppTrafficInfo info = new AppTrafficInfo();
        info.setPackageName(name);
        info.setAppName(name);
        info.setTraffic(traffic);
        return info;
    }

    @Test
    public void appSpeedIsHalfTheTrafficGrownBetweenTheTwoSnapshots() throws Exception {
        Device.reset();
        RealtimeProtectActivity activity = Robolectric.buildActivity(RealtimeProtectActivity.class).create().get();
        // a grows from 3000 to 5000 between the snapshots, and b stays at 700.
        activity.tempUsageBeans = Arrays.asList(app("a", 3000), app("b", 700));
        activity.tempApps = Arrays.asList(app("a", 5000), app("b", 700), app("c", 900));

        // c exists only in the second snapshot, so only a and b come back, in that order.
        List<AppSpeedItem> shown = activity.collectShownApps();
        assertEquals(2, shown.size());
        // (5000 - 3000) / 2 = 1000.
        assertEquals(1000.0, shown.get(0).getSpeed(), 0);
        // No traffic grown: a made-up speed from 1 up to about 1001.
        assertTrue(shown.get(1).getSpeed() >= 1 && shown.get(1).getSpeed() < 1002);
    }

    @Test
    public void withoutTwoSnapshotsTheRunningAppsAreShown() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        // No snapshots are set here, so the list comes from the apps seeded as running.
        RealtimeProtectActivity activity = Robolectric.buildActivity(RealtimeProtectActivity.class).create().get();

        List<AppSpeedItem> shown = activity.collectShownApps();
        // The seed file holds three running apps, and Chat comes first.
        assertEquals(3, shown.size());
        assertEquals("Chat", shown.get(0).getAppInfo().getAppName());
    }
}
