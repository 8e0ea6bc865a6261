/*
 * Drives the weather screen and the city search against LocalServer, which setUp starts after a
 * device reset, also granting coarse location. weatherScreen opens WeatherActivity as a new task
 * from the application context and returns a Device that tracks it. Tests wait with device.until
 * for text that arrives asynchronously, then read labels by id name, forecast rows through
 * WeatherActivity.forecastItemIds, and search results as visible texts containing a comma. Two
 * tests write a city list and a forecast cache into AppPrefs first, so the screen starts from a
 * saved city.
 */
package com.jalvavo.speedtest.netmaster.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.reset();
        LocalServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private Device weatherScreen() {
        Device device = new Device();
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context
        // rather than an activity.
        app.startActivity(WeatherActivity.createIntent(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return device.settle(300);
    }

    private static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private static String slot(Device device, int slot, int id) {
        // forecastItemIds maps a slot index (0 to 4 here) to the view holding that day's row, and
        // the label is looked up inside that row.
        int slotId = WeatherActivity.forecastItemIds[slot];
        return ((TextView) device.current().findViewById(slotId).findViewById(id)).getText().toString();
    }

    private static List<String> cityRows(Device device) {
        List<String> rows = new ArrayList<>();
        for (String text : device.texts()) {
            // A search result has the form "name,country(region)"; any other visible text with a
            // comma would count as a row as well.
            if (text.contains(",")) {
                rows.add(text);
            }
        }
        return rows;
    }

    @Test
    public void citySearchListsCitiesAndTheWeatherScreenShowsTheChosenCitysFigures() throws Exception {
        Device device = weatherScreen();
        // Before any search, the located city London is shown.
        device.until(() -> text(device, "weather_location").equals("London"));
        // Typing "new" lists two cities, and typing the full "New York" below narrows them to one.
        device.tap("weather_location_search").type("weather_search_edit", "new");
        assertTrue(device.current() instanceof LocationSearchActivity);
        device.until(() -> cityRows(device).size() == 2);
        assertEquals(Arrays.asList("New York,United States(New York)", "Newark,United States(New Jersey)"), cityRows(device));
        device.type("weather_search_edit", "New York");
        assertTrue(device.until(() -> cityRows(device).size() == 1));

        // Tapping the single result returns to WeatherActivity with that city.
        device.tap("weather_search_result_text");

        assertTrue(device.current() instanceof WeatherActivity);
        // Waits until both the current conditions and the day's low are filled in, since they
        // arrive separately.
        device.until(() -> text(device, "weather_temp_now").equals("30") && text(device, "weather_tem_low").equals("22°"));
        assertEquals("New York", text(device, "weather_location"));
        assertEquals(Arrays.asList("°C", "Sunny", "55%", "7m/s", "8.0", "22°", "31°"), Arrays.asList(text(device, "weather_temp_type"),
                text(device, "weather_weather_today"), text(device, "weather_now_RelativeHumidity"),
                text(device, "weather_now_wind_speed"), text(device, "weather_now_uv"),
                text(device, "weather_tem_low"), text(device, "weather_tem_high")));
        assertEquals("22°～31°", slot(device, 0, R.id.weather_item_temp));
        assertEquals("Thunderstorms", slot(device, 2, R.id.weather_item_type));
        assertEquals("20°～27°", slot(device, 4, R.id.weather_item_temp));
        // Tapping the unit label switches to Fahrenheit: 30 °C becomes 86, and slot 1's range
        // reads 73°～91°.
        device.tap("weather_temp_type");
        assertEquals("86", text(device, "weather_temp_now"));
        assertEquals("73°～91°", slot(device, 1, R.id.weather_item_temp));
    }

    /**
     * Saves one New York entry under the given key in the city list, plus a cache of three
     * identical forecast days for that key.
     */
    private static void saveCityWithShortForecast(String key) {
        // The cached values are in Fahrenheit: 71.6 °F and 87.8 °F show as 22° and 31° in Celsius.
        String day = "{\"EpochDate\":\"1700000000\",\"Temperature\":{\"Minimum\":{\"Value\":\"71.6\"},"
                + "\"Maximum\":{\"Value\":\"87.8\"}},\"Day\":{\"Icon\":\"1\"}}";
        AppPrefs.getInstance().put("share_key_weather_city_list", "[{\"Key\":\"" + key + "\",\"LocalizedName\":\"New York\"}]");
        AppPrefs.getInstance().put("share_key_weatherforecasts" + key, "[" + day + "," + day + "," + day + "]");
    }

    @Test
    public void savedCityShowsItsCacheAndEmptySlotsPastAShortForecast() throws Exception {
        // The service knows no city under this key, so the cache stays on screen.
        saveCityWithShortForecast("0");

        Device device = weatherScreen();

        assertEquals("New York", text(device, "weather_location"));
        // Slot 2 is the last of the three cached days, so slots 3 and 4 have no data and show "-".
        assertEquals("22°～31°", slot(device, 2, R.id.weather_item_temp));
        assertEquals("-", slot(device, 3, R.id.weather_item_type));
        assertEquals("-", slot(device, 4, R.id.weather_item_type));
        device.tap("weather_temp_type");
        // In Fahrenheit the current figure comes from the cached range: (71 + 87) / 2 = 79, so
        // both ends are cut to whole degrees before averaging.
        assertEquals("average of 71 °F and 87 °F", "79", text(device, "weather_temp_now"));
    }

    @Test
    public void savedCitysOldCacheIsReplacedByTheServicesWeather() throws Exception {
        // Unlike key 0, this key is one the service answers for, so the fetched weather replaces
        // the cache.
        saveCityWithShortForecast("349727");

        Device device = weatherScreen();

        // The forecast and the current conditions are two requests that may answer in either order.
        assertTrue(device.until(() -> slot(device, 4, R.id.weather_item_temp).equals("20°～27°")
                && text(device, "weather_temp_now").equals("30")));
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanScreenAsksTheServiceForKoreanNames() throws Exception {
        Device device = weatherScreen();
        assertTrue(device.until(() -> text(device, "weather_location").equals("런던")));
    }
}
