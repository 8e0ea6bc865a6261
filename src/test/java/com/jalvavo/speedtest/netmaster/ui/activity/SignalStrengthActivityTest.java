/*
 * Tests the signal strength flow: the location permission gate, the strength screen in dBm or
 * percent, the tips screen for a weak signal, the path when location is refused, and the boost
 * screens with their before and after figures. setUp resets, seeds and launches the device. cell
 * replaces the telephony shadow's cell list with a single registered LTE cell at the given RSRP,
 * and tests call it to raise the reading before boosting.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SignalStrengthActivityTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        device = Device.launch().settle(3000);
    }

    /** The seeded LTE cell is registered at this dBm from now on. */
    private static void cell(int dbm) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A single registered cell means the screen has only one reading to use.
        shadowOf(telephony).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder()
                .setRegistered(true)
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(dbm).build())
                .build()));
    }

    @Test
    public void gateAsksForLocationThenStrengthScreenShowsSeededCell() {
        device.tap("fc_signal_strength");
        assertTrue(device.current() instanceof SignalCheckPermissionActivity);

        device.tap("signal_check_btn");
        assertTrue(device.current() instanceof SignalStrengthActivity);
        // The seeded cell reads -101 dBm.
        assertTrue(device.texts().contains("-101"));
        assertTrue(device.texts().contains("dBm"));
    }

    @Test
    public void tapSwitchesToPercentAndWeakSignalOpensTipsOnce() {
        device.tap("fc_signal_strength").tap("signal_check_btn").tap("signal_strength_circle");
        // One tap on the circle switches to percent, where -101 dBm shows as 19, and the choice is
        // stored.
        assertTrue(device.texts().contains("19"));
        assertTrue(WifiBoosterPrefs.getInstance().isSignalStrengthIsPercent());

        // After 3.5 s on a weak reading, the tips screen opens by itself.
        device.settle(3500);
        assertTrue(device.current() instanceof SignalStrengthTipsActivity);
        // Five more seconds after closing the tips, the strength screen is still on top, so the
        // tips do not open a second time.
        device.tap("signal_tips_close").settle(5000);
        assertTrue(device.current() instanceof SignalStrengthActivity);
    }

    @Test
    public void deniedLocationOpensAppSettingsAndStartsServiceCheck() {
        // Emptying Device.allowed makes the location permission request come back refused.
        Device.allowed.clear();
        device.tap("fc_signal_strength").tap("signal_check_btn");

        assertTrue(device.current() instanceof SignalCheckPermissionActivity);
        // Intents that leave the app are recorded in device.external, and the first one opens this
        // app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, device.external.get(0).getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("location permission"));
        assertTrue(((SignalCheckPermissionActivity) device.current()).serviceStarted);
    }

    @Test
    public void boostEndsOnResultWithStoredBeforeAndAfterFigures() {
        device.tap("fc_signal_strength").tap("signal_check_btn");
        // Raising the cell to -82 dBm before the boost makes the stored before figure 19 (from
        // -101) and the after figure 50 (from -82).
        cell(-82);
        device.settle(1000).tap("signal_strength_boost_btn");
        assertTrue(device.current() instanceof SignalBoostActivity);
        assertEquals(19, WifiBoosterPrefs.getInstance().getSignalFadeStrength());
        assertEquals(50, WifiBoosterPrefs.getInstance().getSignalRealStrength());

        // After 4.5 s the boost screen has handed over to the result screen.
        device.settle(4500);
        assertTrue(device.current() instanceof SignalBoostResultActivity);
        assertTrue(device.texts().contains("19%"));
        assertTrue(device.texts().contains("50%"));
    }

    @Test
    public void boostWithin15MinutesOfTheLastResultShowsOnlyTheRealFigure() {
        // A last use one minute ago falls inside the 15-minute window, so the before figure is
        // stored as -1 and only 50% is shown.
        WifiBoosterPrefs.getInstance().setLastSignalUsedTime(System.currentTimeMillis() - 60_000);
        device.tap("fc_signal_strength").tap("signal_check_btn");
        cell(-82);
        device.settle(1000).tap("signal_strength_boost_btn").settle(4500);

        assertEquals(-1, WifiBoosterPrefs.getInstance().getSignalFadeStrength());
        assertTrue(device.texts().contains("50%"));
        assertFalse(device.texts().contains("19%"));
    }
}
