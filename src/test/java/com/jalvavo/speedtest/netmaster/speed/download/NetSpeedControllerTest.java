/*
 * Tests download speed measuring and its fallback figures. BoosterService measures against the
 * local server a minute after it is created and stores the result as "level,speed". saveSpeed and
 * getSpeedCandidates store a speed and give 26 figures scaled to the kind of network now
 * connected.
 */
package com.jalvavo.speedtest.netmaster.speed.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.BoosterService;
import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.DownloadHandler;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NetSpeedControllerTest {
    private WifiBoosterPrefs prefs;

    @Before
    public void device() throws Exception {
        LocalServer.start();
        Device.reset();
        Device.seed("stubs/device.json");
        prefs = WifiBoosterPrefs.getInstance();
    }

    @Test
    public void boosterServiceMeasuresTheSpeedAMinuteAfterItStarts() throws Exception {
        Robolectric.buildService(BoosterService.class).create();
        // Advancing the main looper by 60 s makes the delayed measurement due; the download then
        // runs on its own, so the result is polled.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);

        assertTrue(new Device().until(() -> !TextUtils.isEmpty(prefs.getNetSpeedTotalData())));
        // The stored text is "0,<speed>", so substring(2) skips the level and its comma. The speed
        // must lie between 0.3 and 1.5 times the server's rate.
        double speed = Double.parseDouble(prefs.getNetSpeedTotalData().substring(2));
        assertTrue(prefs.getNetSpeedTotalData(), prefs.getNetSpeedTotalData().startsWith("0,")
                && speed > DownloadHandler.RATE * 0.3 && speed < DownloadHandler.RATE * 1.5);
    }

    @Test
    public void fallbackFiguresScaleTheSavedSpeedToTheCurrentNetwork() {
        // With no saved speed there are no candidates, and saving 0 stores nothing.
        assertNull(NetSpeedController.getSpeedCandidates());
        NetSpeedController.saveSpeed(0);
        assertEquals("", prefs.getNetSpeedTotalData());

        NetSpeedController.saveSpeed(6000);
        // 6000 saved at level 0 is stored as "0,6000.0".
        assertEquals("0,6000.0", prefs.getNetSpeedTotalData());
        assertAround(6000, NetSpeedController.getSpeedCandidates());
        // The same saved 6000 gives a base of 4000 on UMTS and 66600 on LTE, so the figures are
        // rescaled to the network, not replayed as saved.
        Device.connectMobile(TelephonyManager.NETWORK_TYPE_UMTS);
        assertAround(4000, NetSpeedController.getSpeedCandidates());
        Device.connectMobile(TelephonyManager.NETWORK_TYPE_LTE);
        assertAround(66600, NetSpeedController.getSpeedCandidates());

        // A speed saved at level 4 still gives 4000 on UMTS, so the base follows the current
        // network whatever level it was saved at.
        prefs.setNetSpeedTotalData("4,66600");
        Device.connectMobile(TelephonyManager.NETWORK_TYPE_UMTS);
        assertAround(4000, NetSpeedController.getSpeedCandidates());

        // a network of level 1 (mobile, unknown kind) saves nothing
        Device.connectMobile(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        NetSpeedController.saveSpeed(9000);
        assertEquals("4,66600", prefs.getNetSpeedTotalData());
    }

    /**
     * There must be 26 figures, the last equal to the base and all within 5 % of it plus 0.01 for
     * rounding; for a base of 6000 that is 5700 to 6300.
     */
    private static void assertAround(double base, List<Double> figures) {
        assertEquals(26, figures.size());
        assertEquals(base, figures.get(25), 0.01);
        for (double figure : figures) {
            assertTrue(figure + " near " + base, Math.abs(figure - base) <= base * 0.05 + 0.01);
        }
    }
}
