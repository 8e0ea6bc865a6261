/*
 * Keeps a cached weather report for one saved city in AppPrefs, using a started Android service.
 * Each start command either begins a city lookup, when no city key is stored, or refreshes current
 * conditions and the daily forecast once that city's stored timestamp is over two hours old. A
 * located city comes back through onCityLocated, which saves it as the only city and refreshes at
 * once. The two requests run independently, and each writes the same per-city time key when it
 * succeeds.
 */
package com.jalvavo.speedtest.netmaster.weather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.utils.AppPrefs;
import com.jalvavo.speedtest.netmaster.weather.bean.CurrentWeatherForecastsEntity;
import com.jalvavo.speedtest.netmaster.weather.bean.DailyForecastsBean;
import com.jalvavo.speedtest.netmaster.weather.bean.SearchCityEntity;
import com.jalvavo.speedtest.netmaster.weather.bean.WeatherForecastsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the lookup listener so CityLookupManager can hand back a located city; onBind returns
 * null, so the service is only started, never bound.
 */
public class WeatherService extends Service implements CityLookupManager.CityLookupListener {

    private long lastUpdateTime;
    private CityLookupManager updater;

    public static void start(Context context) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, WeatherService.class);
        appContext.startService(intent);
    }

    public static void stop(Context context) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, WeatherService.class);
        appContext.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls onCreate before any onStartCommand, so the manager and its listener are in
        // place before startLookup can run.
        updater = new CityLookupManager(this);
        updater.setListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no saved city key, a lookup runs instead. Its result reaches onCityLocated, which
        // saves the city and refreshes.
        String cityKey = getCurrentCityKey();
        if (TextUtils.isEmpty(cityKey)) {
            updater.startLookup(-1);
        } else {
            // The time key includes the city key, so each city keeps its own refresh timestamp.
            lastUpdateTime = AppPrefs.getInstance().getLong("weather_time" + cityKey);
            // refresh at most every two hours
            if (System.currentTimeMillis() - lastUpdateTime > 2 * 60 * 60 * 1000) {
                refreshWeather(cityKey);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private String getCurrentCityKey() {
        return AppPrefs.getInstance().getString("share_key_current_weather_city_key");
    }

    private void refreshWeather(final String cityKey) {
        // Locale.toString gives forms such as en_US, which both requests send as the language
        // parameter.
        String language = getResources().getConfiguration().locale.toString();
        // The fetches are not chained: either may finish first, and one may succeed while the
        // other fails.
        fetchCurrentWeather(cityKey, language);
        fetchDailyForecasts(cityKey, language);
    }

    private void fetchCurrentWeather(final String cityKey, String language) {
        Map<String, String> params = new HashMap<>();
        params.put("language", language);
        params.put("locationKey", cityKey);
        WeatherApi.getInstance().getCurrentWeather(params, new WeatherApi.WeatherCallback<CurrentWeatherForecastsEntity[]>() {
            @Override
            public void onSuccess(CurrentWeatherForecastsEntity[] entitys) {

                // A null or empty response leaves the old cache and timestamp in place, so the
                // next start command tries again.
                if (entitys == null || entitys.length == 0) {
                    return;
                }
                CurrentWeatherForecastsEntity current = entitys[0];
                AppPrefs.getInstance().putObject("share_key_current_weather" + cityKey, current);
                // This timestamp resets the two-hour window even if the daily forecast request
                // fails.
                AppPrefs.getInstance().putLong("weather_time" + cityKey, System.currentTimeMillis());

                // The update broadcast is sent only after current conditions are stored; an
                // exception while sending is swallowed, and the stored data stays.
                try {
                    Intent intent = new Intent("com.clean.weather.update");
                    sendBroadcast(intent);
                } catch (Exception e) {
                    // ignore
                }
            }
        }, true);
    }

    private void fetchDailyForecasts(final String cityKey, String language) {
        Map<String, String> params = new HashMap<>();
        params.put("language", language);
        params.put("locationKey", cityKey);
        WeatherApi.getInstance().getDailyForecasts(params, new WeatherApi.WeatherCallback<DailyForecastsBean>() {
            @Override
            public void onSuccess(DailyForecastsBean dailyForecastsBean) {
                if (dailyForecastsBean == null) {
                    return;
                }
                List<WeatherForecastsEntity> forecasts = dailyForecastsBean.DailyForecasts;
                if (forecasts == null || forecasts.size() == 0) {
                    return;
                }
                AppPrefs.getInstance().putObject("share_key_weatherforecasts" + cityKey, forecasts);
                AppPrefs.getInstance().putLong("weather_time" + cityKey, System.currentTimeMillis());
            }
        }, true);
    }

    @Override
    public void onCityLocated(SearchCityEntity city) {
        saveCity(city);

        // Refreshes right away, skipping the two-hour check that onStartCommand applies.
        refreshWeather(city.Key);
    }

    private void saveCity(SearchCityEntity city) {
        // Replaces any saved list with a one-element list, so earlier cities are dropped; the key
        // stored next is what getCurrentCityKey reads on later starts.
        ArrayList<SearchCityEntity> cityList = new ArrayList<>();
        cityList.add(city);
        AppPrefs.getInstance().putObject("share_key_weather_city_list", cityList);
        AppPrefs.getInstance().putObject("share_key_current_weather_city_key", city.Key);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
