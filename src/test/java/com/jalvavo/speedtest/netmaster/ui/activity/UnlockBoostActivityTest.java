/*
 * Tests UnlockBoostActivity. A boost started from the application context stops the seeded running
 * apps, writes the result text and the last boost time, then finishes. Pressing back during a
 * boost opens a dialog: keep stays on the screen and leaves protection on, and turn off finishes
 * with protection off. setUp resets and seeds before each test. startBoost creates a Device,
 * starts the screen through UnlockBoostActivity.start and settles 100 ms.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.AppPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnlockBoostActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
    }

    private Device startBoost() {
        Device device = new Device();
        UnlockBoostActivity.start(app);
        return device.settle(100);
    }

    @Test
    public void boostStopsTheRunningAppsShowsTheResultAndCloses() throws Exception {
        Device device = startBoost();
        Activity boost = device.current();
        // The result view is taken before waiting, so the condition below polls the same view.
        TextView result = boost.findViewById(R.id.unlock_boost_result_text);

        // The result text is empty until the boost finishes, so non-empty text marks the end of
        // the boost.
        device.until(() -> result.getText().length() > 0);

        // The count matches the three running apps in the seed file.
        assertEquals("3 background apps stopped", result.getText().toString());
        assertTrue(AppPrefs.getInstance().getLastBoostTime() > 0);
        // 2.5 s after the result, the screen is finishing by itself.
        device.settle(2500);
        assertTrue(boost.isFinishing());
    }

    @Test
    public void backWhileBoostingAsksAndOnlyTurnOffLeavesWithProtectionOff() throws Exception {
        WifiBoosterPrefs.getInstance().setRealTimeProtectEnable(true);
        UnlockBoostActivity boost = Robolectric.buildActivity(UnlockBoostActivity.class).create().get();
        boost.onBackPressed();
        // Keep leaves the screen open and the protection flag unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock_boost_keep).performClick();
        assertFalse(boost.isFinishing());
        assertTrue(WifiBoosterPrefs.getInstance().isRealTimeProtectEnable());
        // A second back press while still boosting shows the dialog again rather than leaving.
        boost.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(boost.isFinishing());

        // A fresh screen is built, and protection is still on from the start of this test.
        boost = Robolectric.buildActivity(UnlockBoostActivity.class).create().get();
        boost.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock_boost_off).performClick();
        assertTrue(boost.isFinishing());
        assertFalse(WifiBoosterPrefs.getInstance().isRealTimeProtectEnable());
    }
}
