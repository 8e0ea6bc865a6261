/*
 * Tests how WeatherService fetches and caches weather, and how CityLookupManager chooses a
 * position, against LocalServer. With no saved city the service locates one and stores in AppPrefs
 * its key, the city list, the current weather and a five-day forecast, then sends a
 * com.clean.weather.update broadcast. Cache entries are keyed by a prefix plus the city key, and
 * weather_time plus the key holds the last fetch time, which gates the next fetch. Lookup
 * listeners receive the city found: a last-known GPS fix is used only with fine location
 * permission and within the given age limit, otherwise the city comes from the network address.
 */
package com.jalvavo.speedtest.netmaster.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.utils.AppPrefs;
import com.jalvavo.speedtest.netmaster.weather.bean.CurrentWeatherForecastsEntity;
import com.jalvavo.speedtest.netmaster.weather.bean.SearchCityEntity;
import com.jalvavo.speedtest.netmaster.weather.bean.WeatherForecastsEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
    private static final long HOUR = 3_600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPrefs prefs = AppPrefs.getInstance();

    @Before
    public void setUp() throws Exception {
        Device.reset();
        LocalServer.start();
    }

    private CurrentWeatherForecastsEntity cached(String key) {
        // Reads the cached current weather stored under the given city key.
        return AppPrefs.getInstance().get("share_key_current_weather" + key, CurrentWeatherForecastsEntity.class);
    }

    @Test
    public void withNoCityTheServiceLocatesItAndCachesItsWeather() throws Exception {
        Device device = new Device();
        WeatherService.start(app);
        // Waits for both the current weather and the forecast of the located key, since they are
        // stored separately.
        device.until(() -> cached("328328") != null
                && AppPrefs.getInstance().getList("share_key_weatherforecasts328328", WeatherForecastsEntity.class) != null);

        assertEquals("328328", AppPrefs.getInstance().getString("share_key_current_weather_city_key"));
        assertEquals("London", AppPrefs.getInstance().getList("share_key_weather_city_list", SearchCityEntity.class).get(0).LocalizedName);
        assertEquals("57.2", cached("328328").Temperature.Imperial.Value);
        assertEquals(5, AppPrefs.getInstance().getList("share_key_weatherforecasts328328", WeatherForecastsEntity.class).size());
        // Only the last broadcast is checked, so any broadcasts sent earlier by the service do not
        // matter.
        assertEquals("com.clean.weather.update", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void aSavedCityIsFetchedAgainOnlyAfterTwoHours() throws Exception {
        AppPrefs.getInstance().put("share_key_current_weather_city_key", "178086");
        // The last fetch was one hour ago, which is still within the limit.
        AppPrefs.getInstance().put("weather_time178086", System.currentTimeMillis() - HOUR);
        Device device = new Device();
        WeatherService.start(app);
        // After a second has passed the cache is still empty, so no fetch was made.
        device.pass(1000);
        assertNull(cached("178086"));

        // Three hours ago is past the limit, so the next start fetches again.
        AppPrefs.getInstance().put("weather_time178086", System.currentTimeMillis() - 3 * HOUR);
        WeatherService.start(app);
        device.until(() -> cached("178086") != null);
        assertEquals("28.4", cached("178086").Temperature.Imperial.Value);
    }

    @Test
    public void lookupTakesAFreshEnoughLastKnownPositionWhenAllowedElseTheNetworkAddress() throws Exception {
        CityLookupManager lookup = new CityLookupManager(app);
        List<SearchCityEntity> found = new ArrayList<>();
        // Each city found is collected, and the list is cleared before each new lookup.
        lookup.addListener(found::add);
        Device device = new Device();
        // Without location permission the city comes from the network address: London.
        lookup.startLookup(-1);
        device.until(() -> !found.isEmpty());
        assertEquals("London", found.get(0).EnglishName);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location tokyo = new Location(LocationManager.GPS_PROVIDER);
        tokyo.setLatitude(35.6);
        tokyo.setLongitude(139.8);
        // The fix is two hours old, which -1 accepts and an age limit of HOUR rejects.
        tokyo.setTime(System.currentTimeMillis() - 2 * HOUR);
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, tokyo);
        found.clear();
        lookup.startLookup(-1);
        device.until(() -> !found.isEmpty());
        assertEquals("Tokyo", found.get(0).EnglishName);
        found.clear();
        // HOUR (3,600,000 ms) fits in an int; with it as the limit the two-hour-old fix is too
        // old, and the lookup falls back to London.
        lookup.startLookup((int) HOUR);
        device.until(() -> !found.isEmpty());
        assertEquals("older than allowed", "London", found.get(0).EnglishName);
    }
}
