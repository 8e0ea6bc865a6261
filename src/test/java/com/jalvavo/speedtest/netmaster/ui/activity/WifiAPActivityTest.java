/*
 * Drives the hotspot screen through the Device harness, seeded from stubs/device.json, and checks
 * both the screen and WifiManager. The first test types values into the SSID and password fields.
 * A short password is refused with a toast before Wi-Fi is touched. A long enough one gets Wi-Fi
 * switched off, then meets the device's refusal to switch the hotspot. The second test makes Wi-Fi
 * unmodifiable, so confirming opens the system tethering screen and starts a watching service,
 * which is told to stop once the screen pauses and resumes.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WifiAPActivityTest {

    @Test
    public void onAndroid15TheTypedValuesReachTheDevicesRefusalAndTheScreenSaysSo() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        Device device = Device.launch().settle(3000).tap("fc_open_hot");
        assertTrue(device.texts().containsAll(java.util.Arrays.asList("AndroidAP_5821", "ap5821pass", "Hotspot is off")));

        device.type("hot_ssid", "MySpot").type("hot_password", "short").tap("hot_confirm");
        assertEquals("The password needs at least 8 characters", ShadowToast.getTextOfLatestToast());
        // Wi-Fi still being on shows the short password stopped the flow before the screen turned
        // Wi-Fi off.
        assertTrue("a refused password goes no further", wifi().isWifiEnabled());

        device.type("hot_password", "longenough1").tap("hot_confirm");
        // With a valid password Wi-Fi goes off first, and the refusal follows, so the status still
        // reads off.
        assertFalse(wifi().isWifiEnabled());
        assertEquals("This device does not let apps switch the hotspot", ShadowToast.getTextOfLatestToast());
        assertTrue(device.texts().contains("Hotspot is off"));
    }

    private static WifiManager wifi() {
        // Looked up on each call, so assertions read the same shadowed WifiManager the screen
        // changed.
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void wifiThatStaysOnSendsTheUserToTetheringWhileTheServiceWatches() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        // With Wi-Fi unable to switch off, confirm takes the tethering path instead.
        shadowOf(wifi()).setWifiModifiable(false);
        ActivityController<WifiAPActivity> screen = Robolectric.buildActivity(WifiAPActivity.class).setup();
        screen.get().findViewById(R.id.hot_confirm).performClick();
        assertEquals("Turn off Wi-Fi first, then try again", ShadowToast.getTextOfLatestToast());
        // Started services are taken in order: the first carries the start flag and names the
        // hotspot screen as its source.
        Intent watch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(watch.getBooleanExtra("wlan_switch_check_start", false));
        assertTrue(watch.getBooleanExtra("from_wifi_ap", false));
        assertEquals("com.android.settings.TetherSettings",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Pausing and resuming the screen starts the service again, now with the stop flag.
        screen.pause().resume();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getBooleanExtra("wlan_switch_check_stop", false));
    }
}
