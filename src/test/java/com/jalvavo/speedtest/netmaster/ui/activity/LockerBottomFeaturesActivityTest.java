/*
 * Tests the quick-settings panel that a swipe up on the lock screen opens. panel() shows the lock
 * screen through LockScreenProtectActivityTest.lockScreen, keeps it in the lock field and swipes
 * lock_bottom upwards, so each test can check both the lock screen and the panel. The tests tap
 * the panel's tiles and read the results from the shadowed Wi-Fi, Bluetooth, camera, app-ops and
 * system settings services. Hotspot state broadcasts and the receivers registered on the
 * application show how the hotspot tile reacts.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockerBottomFeaturesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ContentResolver settings = app.getContentResolver();
    /**
     * Set by each panel() call, so it names the lock screen under the most recent panel.
     */
    private Activity lock;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
    }

    private Device panel() {
        Device device = LockScreenProtectActivityTest.lockScreen();
        lock = device.current();
        // A 120 px upward swipe on the lock screen's bottom strip opens the panel.
        device.swipe("lock_bottom", 0, -120);
        assertTrue(device.current() instanceof LockerBottomFeaturesActivity);
        return device;
    }

    @Test
    public void swipeUpOpensThePanelWhoseTogglesReachTheirManagers() {
        Device device = panel();
        assertEquals("HomeNet", ((TextView) device.find("wifi_text")).getText().toString());

        device.tap("wifi_switch");
        assertFalse(wifi.isWifiEnabled());
        device.tap("bluetooth_switch");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Full alpha marks an active tile; the hotspot test expects 0.5 for an inactive one.
        assertEquals("the tile lights up", 1f, device.find("bluetooth_switch").getAlpha(), 0f);
        device.tap("torch");
        // The torch tile switches the torch of camera id 0.
        assertTrue(shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0"));
        ((SeekBar) device.find("bright_seekbar")).setProgress(40);
        // Moving the bar writes the system brightness setting at once; progress 40 is stored as
        // 102.
        assertEquals(102, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, 0));
        device.tap("check_layout");
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, 0));

        Activity panel = device.current();
        panel.findViewById(R.id.speed).performClick();
        Intent speed = shadowOf(app).getNextStartedActivity();
        assertEquals(NBSpeedTestActivity.class.getName(), speed.getComponent().getClassName());
        assertEquals(4, speed.getIntExtra("speed_entry", 0));
        // The speed tile starts the speed test with speed_entry 4, and the panel finishes as it
        // does so.
        assertTrue(panel.isFinishing());
    }

    @Test
    public void hotspotSwitchIsFreedWhenTheStartFailsAndFollowsTheHotspotState() {
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "PhoneAP";
        hotspot.preSharedKey = "phone-ap-key";
        // With a saved hotspot configuration that has a name and a key, the switch tries to start
        // the hotspot. The next test shows that without one it opens the hotspot screen.
        wifi.setWifiApConfiguration(hotspot);
        Device device = panel();
        View hotspotSwitch = device.find("hot_switch");

        device.tap("hot_switch");
        assertTrue("Android 15 has no setWifiApEnabled: the start fails and frees the switch",
                hotspotSwitch.isEnabled());
        assertFalse("Wi-Fi goes off for the hotspot", wifi.isWifiEnabled());
        // Disabled here so that the broadcast that follows is what has to enable it again.
        hotspotSwitch.setEnabled(false);
        // 14 is the state that the assertion below calls failed.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 14));
        device.settle(100);
        assertTrue("the failed state frees the switch", hotspotSwitch.isEnabled());
        // 13, the platform's enabled hotspot state, keeps the switch free and lights the tile
        // fully.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        device.settle(100);
        assertTrue(hotspotSwitch.isEnabled());
        assertEquals(1f, hotspotSwitch.getAlpha(), 0f);
        // Wi-Fi is back on before the second tap, so a tap that started the hotspot would turn it
        // off again.
        wifi.setWifiEnabled(true);
        device.tap("hot_switch");
        assertTrue("a hotspot that is on is stopped, not started again", wifi.isWifiEnabled());
        // 11, the platform's disabled hotspot state, dims the tile to half alpha.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        device.settle(100);
        assertEquals(0.5f, hotspotSwitch.getAlpha(), 0f);
    }

    @Test
    public void withoutASavedHotspotSetupTheSwitchOpensTheHotspotScreen() {
        // With no saved configuration, the switch opens WifiAPActivity and leaves Wi-Fi as it was.
        wifi.setWifiApConfiguration(null);
        Device device = panel();
        device.tap("hot_switch");
        assertTrue(device.current() instanceof WifiAPActivity);
        assertTrue("no open hotspot was started", wifi.isWifiEnabled());
    }

    @Test
    public void aPauseWithoutStopKeepsOneHotspotReceiver() {
        Activity panel = panel().current();
        long receivers = hotspotReceivers();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause and then resume, with no onStop in between. If resume registered again without
        // pause unregistering, the count would grow by one.
        instrumentation.callActivityOnPause(panel);
        instrumentation.callActivityOnResume(panel);
        assertEquals(receivers, hotspotReceivers());
    }

    private long hotspotReceivers() {
        // Counts every application receiver whose filter has the hotspot state action, whichever
        // component registered it.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("android.net.wifi.WIFI_AP_STATE_CHANGED")).count();
    }

    @Test
    public void systemSettingsShortcutsOpenTheirScreenAndCloseTheLocker() {
        String[] switches = {"data_switch", "flight_switch", "check_layout"};
        String[] screens = {Settings.ACTION_WIRELESS_SETTINGS, Settings.ACTION_AIRPLANE_MODE_SETTINGS,
                Settings.ACTION_MANAGE_WRITE_SETTINGS};
        // MODE_ERRORED for WRITE_SETTINGS denies the app the right to write system settings. The
        // auto-brightness tile therefore opens the write-settings screen instead of changing the
        // mode.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // The two arrays are paired by index: each switch with the screen its tap must open.
        for (int i = 0; i < switches.length; i++) {
            // A fresh lock screen and panel for each switch, since each tap closes both.
            Device device = panel();
            Activity panel = device.current();
            device.tap(switches[i]);
            // Only the newest external intent is compared, because earlier rounds of the loop left
            // theirs in the list.
            assertEquals(screens[i], device.external.get(device.external.size() - 1).getAction());
            assertTrue(switches[i], panel.isFinishing() && lock.isFinishing());
        }
    }
}
