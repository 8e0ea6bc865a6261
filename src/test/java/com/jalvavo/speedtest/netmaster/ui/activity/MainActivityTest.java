/*
 * Covers the main screen after a full launch against the local test server. The tests check that
 * the bottom navigation and the pager stay in step, the toolbar's settings entry and the hidden
 * device-info taps, and the upgrade dialog driven by cloud config. They also cover the
 * once-a-second live speed refresh, the emoji rain started from the ad icon, and the hour alarm
 * set at start-up. launchMain starts LocalServer, resets and seeds the Device, launches the app
 * and waits until the cloud config's version code is stored, so each test begins after the
 * start-up fetch. The Device kept in the device field serves the helpers and assertions for taps,
 * texts and external intents.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.ui.view.EmojiRainLayout;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launchMain, and used by every test and helper after that call.
     */
    private Device device;

    /** Starts the app with the local server and waits until the start-up cloud config is stored. */
    private MainActivity launchMain() throws Exception {
        LocalServer.start();
        Device.reset();
        Device.seed("stubs/device.json");
        device = Device.launch().settle(3000);
        // until reports whether the condition came true, so a config that never arrives fails here
        // rather than in a later assertion.
        assertTrue(device.until(() -> WifiBoosterPrefs.getInstance().getVersionCode() == 1));
        return (MainActivity) device.current();
    }

    @After
    public void resetRx() {
        // Removes any scheduler hook a test installed, so the TestScheduler from the emoji test
        // does not drive Rx timers in later tests.
        RxJavaHooks.reset();
    }

    @Test
    public void bottomNavigationAndPagerStayInStepAndTipsShowOnDataTab() throws Exception {
        MainActivity main = launchMain();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);

        navigation.setSelectedItemId(R.id.navigation_monitor);
        device.settle(300);
        // Choosing the monitor tab moves the pager to page 1.
        assertEquals(1, main.viewPager.getCurrentItem());
        device.tap("data_monitor_tips");
        assertEquals(View.VISIBLE, main.monitorTipsLayout.getVisibility());
        // A touch down anywhere on the tips layout hides it.
        main.monitorTipsLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, main.monitorTipsLayout.getVisibility());

        // The other direction: paging to 3 selects the device tab and hides the tips button of the
        // data tab.
        main.viewPager.setCurrentItem(3);
        device.settle(300);
        assertEquals(R.id.navigation_device, navigation.getSelectedItemId());
        assertEquals(View.GONE, main.dataMonitorTips.getVisibility());
    }

    @Test
    public void toolbarMenuOpensSettingsAndFiveQuickHomeTapsShowDeviceInfo() throws Exception {
        launchMain();
        // The five clicks run one after another with no time passing, so they count as quick taps.
        for (int i = 0; i < 5; i++) {
            shadowOf(device.current()).clickMenuItem(android.R.id.home);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Device info:"));

        device.menu("action_settings");
        assertTrue(device.current() instanceof SettingActivity);
        // Settings opened from the toolbar carries entry 0.
        assertEquals(0, device.current().getIntent().getIntExtra("setting_entry", -1));
    }

    /** The cloud config stored these update settings and the fetch reports its end. */
    private void cloudOffers(MainActivity main, long cloudVersion, int showTimes) {
        WifiBoosterPrefs prefs = WifiBoosterPrefs.getInstance();
        prefs.setUpgradeDialog(true);
        prefs.setVersionCode(cloudVersion);
        prefs.setUpdateShowTimes(showTimes);
        prefs.setUpdateTitle("Version 2 is out");
        prefs.setUpdateContent("Faster speed tests");
        prefs.setUpdateUrl("https://play.google.com/store/apps/details?id=com.jalvavo.speedtest.netmaster");
        // Calls the fetch's end callback directly, so the dialog decision runs on the stored prefs
        // with no network round trip.
        new CloudResultCallback(main).onFinish();
        device.settle(300);
    }

    @Test
    public void cloudConfigWithNewerVersionShowsUpgradeDialogThatOpensTheUpdateLink() throws Exception {
        MainActivity main = launchMain();
        // Version 2 with up to 3 shows allowed, so the dialog appears.
        cloudOffers(main, 2, 3);

        assertTrue(device.texts().contains("Version 2 is out"));
        assertTrue(device.texts().contains("Faster speed tests"));
        device.tap("update");
        // The update button closes the dialog and opens the stored update URL, and the show
        // counter reads 1 after the single display.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(WifiBoosterPrefs.getInstance().getUpdateUrl(), device.external.get(0).getDataString());
        assertEquals(1, WifiBoosterPrefs.getInstance().getUpdateDialogShowTimes());
    }

    @Test
    public void upgradeDialogNeedsNewerVersionAndStopsAtTheCloudsShowTimes() throws Exception {
        MainActivity main = launchMain();
        // With version 1, no dialog is ever created.
        cloudOffers(main, 1, 3);
        assertNull(ShadowDialog.getLatestDialog());

        cloudOffers(main, 2, 1);
        // Cancel closes the dialog without sending any external intent.
        device.tap("cancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(device.external.isEmpty());

        Dialog first = ShadowDialog.getLatestDialog();
        cloudOffers(main, 2, 1);
        // The latest dialog is still the same object after a third offer, so no new dialog was
        // created once the count reached the limit of 1.
        assertEquals(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void liveSpeedRefreshesEverySecondUntilTheNetworkGoesOffline() throws Exception {
        MainActivity main = launchMain();
        TextView upload = main.homeFragment.getView().findViewById(R.id.connection_data_upload);
        assertEquals("0.00 KB/s", upload.getText().toString());
        // The pending message 1 on the UI handler is the next scheduled refresh.
        assertTrue(main.uiHandler.hasMessages(1));

        WifiUtils.getInstance().setSignalLevel(99);
        device.broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // With the signal level set to 99 and a connectivity change broadcast, the card shows the
        // no-data text and the pending refresh is removed.
        assertEquals(app.getString(R.string.wifi_no_data), upload.getText().toString());
        assertFalse(main.uiHandler.hasMessages(1));
    }

    @Test
    public void adIconStartsEmojiRainThatEndsAfterItsDuration() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Rx computation timers now move only when clock is advanced, apart from the looper time
        // that settle moves.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        Device.reset();
        // Turns the ad icon on before the launch, so the icon is there when the menu is first
        // built.
        WifiBoosterPrefs.getInstance().setMainPageAnimIcon(true);
        MainActivity main = launchMain();
        EmojiRainLayout rain = main.emojiRainLayout;

        device.tap("ad_gif");
        assertTrue(rain.isRaining());
        assertTrue(rain.isClickable());
        // 500 ms of Rx time lets the first emoji drop in.
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        device.settle(100);
        assertTrue(rain.getChildCount() > 0);

        // Looper time alone ends clickability after the duration, while isRaining still waits for
        // the Rx clock below.
        device.settle(rain.getDuration() + 1000);
        assertFalse(rain.isClickable());
        clock.advanceTimeBy(rain.getDuration(), TimeUnit.MILLISECONDS);
        device.settle(100);
        assertFalse(rain.isRaining());
    }

    @Test
    public void adIconNeedsTheCloudSwitchAndBackFirstStopsTheRain() throws Exception {
        MainActivity main = launchMain();
        WifiBoosterPrefs.getInstance().setMainPageAnimIcon(false);
        // The icon's visibility follows the pref only when the options menu is rebuilt.
        main.refreshOptionsMenu();
        device.settle(100);
        assertEquals(View.GONE, main.findViewById(R.id.ad_gif).getVisibility());

        WifiBoosterPrefs.getInstance().setMainPageAnimIcon(true);
        main.refreshOptionsMenu();
        device.settle(100);
        device.tap("ad_gif");
        // The first back press only stops the rain; the second finishes the activity.
        main.onBackPressed();
        assertFalse(main.emojiRainLayout.isRaining());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void hourAlarmSetWhenTheStatsTimeIsAheadIsAddressedToTheAppsTaskReceiver() throws Exception {
        // commit writes at once, so a stat time one day ahead (86,400,000 ms) is stored before the
        // launch reads it.
        app.getSharedPreferences("wifi-booster", Context.MODE_PRIVATE).edit()
                .putLong("stat_update_time", System.currentTimeMillis() + 86_400_000L).commit();
        launchMain();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The pending intent of the next scheduled alarm is the hour_task broadcast.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("hour_task", alarm.getAction());
        assertEquals(app.getPackageName(), alarm.getPackage());
        // Resolving the intent through the package manager shows that the explicit package reaches
        // TaskAlarmReceiver as the first matching receiver.
        assertEquals("com.jalvavo.speedtest.netmaster.receiver.TaskAlarmReceiver",
                app.getPackageManager().queryBroadcastReceivers(alarm, 0).get(0).activityInfo.name);
    }
}
