package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.WifiApManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WifiAPActivityTest {

    /**
     * Android 15 has no hidden hotspot call for apps, so startWifiAp can only fail there: this
     * manager records what the screen asks for and answers like a device that has it.
     */
    @Implements(WifiApManager.class)
    public static class HotspotDevice {
        static String ssid;
        static String password;
        static boolean encrypted;
        static int state;

        @Implementation
        protected int startWifiAp(String ssid, String pwd, boolean isEncryption, boolean isHidden) {
            HotspotDevice.ssid = ssid;
            password = pwd;
            encrypted = isEncryption;
            state = 13;
            return 1;
        }

        @Implementation
        protected int getWifiApState() {
            return state;
        }

        @Implementation
        protected boolean stopWifiAp() {
            state = 11;
            return true;
        }
    }

    @Test
    @Config(instrumentedPackages = "com.jalvavo.speedtest.netmaster.utils.WifiApManager", shadows = HotspotDevice.class)
    public void hotspotScreenStartsTheHotspotWithTheTypedValuesAndShowsTheResult() throws Exception {
        HotspotDevice.state = 11;
        Device.reset();
        Device.seed("stubs/device.json");
        Device device = Device.launch().settle(3000).tap("fc_open_hot");
        assertTrue(device.texts().containsAll(java.util.Arrays.asList("AndroidAP_5821", "ap5821pass", "Hotspot is off")));

        device.type("hot_ssid", "MySpot").type("hot_password", "short").tap("hot_confirm");
        assertEquals("The password needs at least 8 characters", ShadowToast.getTextOfLatestToast());
        assertNull(HotspotDevice.ssid);

        device.type("hot_password", "longenough1").tap("hot_confirm");
        assertEquals("MySpot", HotspotDevice.ssid);
        assertEquals("longenough1", HotspotDevice.password);
        assertTrue(HotspotDevice.encrypted);
        assertEquals("Hotspot turned on", ShadowToast.getTextOfLatestToast());
        assertTrue(device.texts().containsAll(java.util.Arrays.asList("Hotspot is on", "Turn off hotspot")));

        device.tap("hot_confirm").tap("hot_password_switch").tap("hot_confirm");
        assertFalse(HotspotDevice.encrypted);
    }

    private ActivityController<WifiAPActivity> openAndTurnOn(boolean wifiStaysOn) throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setWifiModifiable(!wifiStaysOn);
        ActivityController<WifiAPActivity> screen = Robolectric.buildActivity(WifiAPActivity.class).setup();
        screen.get().findViewById(R.id.hot_confirm).performClick();
        return screen;
    }

    @Test
    public void onAndroid15TheDeviceRefusesAndTheScreenSaysSo() throws Exception {
        WifiAPActivity screen = openAndTurnOn(false).get();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        assertFalse(wifi.isWifiEnabled());
        assertEquals("This device does not let apps switch the hotspot", ShadowToast.getTextOfLatestToast());
        assertEquals("Hotspot is off", ((TextView) screen.findViewById(R.id.hot_state)).getText().toString());
    }

    @Test
    public void wifiThatStaysOnSendsTheUserToTetheringWhileTheServiceWatches() throws Exception {
        ActivityController<WifiAPActivity> screen = openAndTurnOn(true);
        assertEquals("Turn off Wi-Fi first, then try again", ShadowToast.getTextOfLatestToast());
        Intent watch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(watch.getBooleanExtra("wlan_switch_check_start", false));
        assertTrue(watch.getBooleanExtra("from_wifi_ap", false));
        assertEquals("com.android.settings.TetherSettings",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        screen.pause().resume();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getBooleanExtra("wlan_switch_check_stop", false));
    }
}
