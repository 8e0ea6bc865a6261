package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        while (shadowOf(app).getNextStartedService() != null) {
            // drops the service starts of the main screen
        }
        return device;
    }

    private Intent serviceIntent() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BoosterService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void switchesStoreTheChoiceAndTellBoosterService() throws Exception {
        Device device = openSettings();
        CompoundButton notify = device.current().findViewById(R.id.notify_switch);
        CompoundButton floating = device.current().findViewById(R.id.float_switch);
        assertTrue(notify.isChecked());
        assertTrue(floating.isChecked());

        device.tap("rl_notification");
        assertFalse(notify.isChecked());
        assertFalse(WifiBoosterPrefs.getInstance().isNotificationShow());
        assertTrue(serviceIntent().getBooleanExtra("noti_cancel_action", false));

        device.tap("rl_float");
        assertFalse(WifiBoosterPrefs.getInstance().isFloatWinShow());
        assertTrue(serviceIntent().getBooleanExtra("float_window_cancel_action", false));

        device.tap("rl_notification");
        assertTrue(WifiBoosterPrefs.getInstance().isNotificationShow());
        assertTrue(serviceIntent().getBooleanExtra("booster_refresh_action", false));

        device.tap("ll_language");
        assertTrue(device.current() instanceof MultiLanguageActivity);
    }

    @Test
    public void turningTheFloatingWindowOnRefreshesOnlyWhileTheServiceHasSomethingToShow() throws Exception {
        Device device = openSettings();
        device.tap("rl_notification");
        device.tap("rl_float");
        while (shadowOf(app).getNextStartedService() != null) {
            // drops the two switch-off intents
        }
        device.tap("rl_float");
        assertTrue(WifiBoosterPrefs.getInstance().isFloatWinShow());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
