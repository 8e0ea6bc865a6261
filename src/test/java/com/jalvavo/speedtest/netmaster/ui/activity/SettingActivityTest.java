/*
 * Tests that the notification and floating-window rows in settings flip their switches, store the
 * choice in WifiBoosterPrefs and start BoosterService with an action extra. openSettings launches
 * the seeded app, opens settings and empties Robolectric's record of started services, so later
 * reads see only the starts made by taps. tapForService clicks a row and returns the next recorded
 * start, asserting it targets BoosterService.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;

import com.jalvavo.speedtest.netmaster.BoosterService;
import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Device openSettings() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        Device device = Device.launch().settle(3000);
        device.menu("action_settings");
        // Each getNextStartedService call removes one recorded start, so looping until null
        // empties the queue.
        while (shadowOf(app).getNextStartedService() != null) {
            // drops the service starts of the main screen
        }
        return device;
    }

    /** Taps the row and returns the service start it made at once (before anything can run it). */
    private Intent tapForService(Device device, String idName) {
        device.find(idName).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BoosterService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void switchesStoreTheChoiceAndTellBoosterService() throws Exception {
        Device device = openSettings();
        CompoundButton notify = device.current().findViewById(R.id.notify_switch);
        CompoundButton floating = device.current().findViewById(R.id.float_switch);
        // Both switches start on in the seeded state.
        assertTrue(notify.isChecked());
        assertTrue(floating.isChecked());

        // Turning notifications off sends the cancel action, and the pref follows the switch.
        assertTrue(tapForService(device, "rl_notification").getBooleanExtra("noti_cancel_action", false));
        assertFalse(notify.isChecked());
        assertFalse(WifiBoosterPrefs.getInstance().isNotificationShow());

        assertTrue(tapForService(device, "rl_float").getBooleanExtra("float_window_cancel_action", false));
        assertFalse(floating.isChecked());
        assertFalse(WifiBoosterPrefs.getInstance().isFloatWinShow());

        // Turning notifications back on sends the refresh action instead.
        assertTrue(tapForService(device, "rl_notification").getBooleanExtra("booster_refresh_action", false));
        assertTrue(WifiBoosterPrefs.getInstance().isNotificationShow());

        // The language row leads to MultiLanguageActivity, the screen the language tests drive.
        device.tap("ll_language");
        assertTrue(device.current() instanceof MultiLanguageActivity);
    }

    @Test
    public void turningTheFloatingWindowOnRefreshesOnlyWhileTheServiceHasSomethingToShow() throws Exception {
        Device device = openSettings();
        tapForService(device, "rl_notification");
        tapForService(device, "rl_float");
        // This click goes through performClick directly because no service start is expected, and
        // tapForService would fail without one.
        device.find("rl_float").performClick();
        assertTrue(WifiBoosterPrefs.getInstance().isFloatWinShow());
        // With notifications off, turning the floating window back on stores the choice but starts
        // no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
