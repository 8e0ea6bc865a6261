/*
 * Tests the screen-on broadcast while the app runs. By default the broadcast opens
 * LockScreenProtectActivity, whose weather line fills in from the local server, and a tap on it
 * opens WeatherActivity for London. With the "background_enabled" preference off, the app stays on
 * MainActivity.
 */
package com.jalvavo.speedtest.netmaster.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.ui.activity.LockScreenProtectActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.MainActivity;
import com.jalvavo.speedtest.netmaster.utils.AppPrefs;
import com.jalvavo.speedtest.netmaster.weather.WeatherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ScreenOnReceiverTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
        LocalServer.start();
        Device.seed("stubs/device.json");
    }

    @Test
    public void screenOnShowsTheLockScreenWithTheWeatherOfTheLocatedCity() throws Exception {
        // Gives the launch 3000 ms to finish before the broadcast, so the screen change is seen
        // against a running app.
        Device device = Device.launch().settle(3000);

        device.broadcast(Intent.ACTION_SCREEN_ON);

        assertTrue(device.current() instanceof LockScreenProtectActivity);
        TextView weather = device.current().findViewById(R.id.screenlock_weather_temperture);
        // The result of until is not asserted, because the exact check below fails anyway if the
        // text never arrives.
        device.until(() -> weather.getText().toString().startsWith("14°C"));
        // The expected text has two spaces between the temperature and the sky condition.
        assertEquals("14°C  Cloudy", weather.getText().toString());
        device.tap("screenlock_weather_layout");
        assertTrue(device.current() instanceof WeatherActivity);
        assertEquals("London", ((TextView) device.find("weather_location")).getText().toString());
    }

    @Test
    public void screenOnWithTheLockScreenSwitchedOffStaysOnTheApp() throws Exception {
        // Set before launch so the app reads the switched-off value from the start.
        AppPrefs.getInstance().put("background_enabled", false);
        Device device = Device.launch().settle(3000);

        device.broadcast(Intent.ACTION_SCREEN_ON);

        assertTrue(device.current() instanceof MainActivity);
    }
}
