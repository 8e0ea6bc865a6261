/*
 * Builds GET requests against the configured weather service and delivers the decoded answers.
 * Each public method composes an HttpUrl from the base URL, a path and query parameters, then
 * hands it with the target type to request. request enqueues the call on the shared OkHttp client,
 * decodes the body with Gson and posts the result through a main-looper Handler. One instance is
 * shared through getInstance, so the client, Gson and Handler are created only once.
 */
package com.jalvavo.speedtest.netmaster.weather;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.weather.bean.CurrentWeatherForecastsEntity;
import com.jalvavo.speedtest.netmaster.weather.bean.DailyForecastsBean;
import com.jalvavo.speedtest.netmaster.weather.bean.GetLocationEntity;
import com.jalvavo.speedtest.netmaster.weather.bean.SearchCityEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the weather service, whose base URL is the weather_base_url setting. The paths and
 * answers follow the AccuWeather v1 JSON the beans mirror: temperatures in °F (Imperial), wind in
 * km/h. Every request carries language (a locale such as "en_US"); weather requests also carry
 * locationKey (SearchCityEntity.Key). Answers come back on the main thread; a failed request or an
 * error body calls nothing back.
 */
public class WeatherApi {

    public interface WeatherCallback<T> {
        void onSuccess(T result);
    }

    private static final String TAG = "WeatherApi";
    /**
     * Volatile, so the double-checked locking in getInstance never hands a half-built instance to
     * another thread.
     */
    private static volatile WeatherApi instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so callbacks posted here run on the UI thread whichever OkHttp
     * thread received the answer.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static WeatherApi getInstance() {
        if (instance == null) {
            synchronized (WeatherApi.class) {
                if (instance == null) {
                    instance = new WeatherApi();
                }
            }
        }
        return instance;
    }

    /**
     * Answer: an array with one observation.
     */
    public void getCurrentWeather(Map<String, String> params, WeatherCallback<CurrentWeatherForecastsEntity[]> callback, boolean onMainThread) {
        // Example: locationKey "123" and language "en_US" give
        // base/currentconditions/v1/123?language=en_US&details=true; addPathSegment
        // percent-encodes the key as a single segment.
        HttpUrl url = baseUrl().newBuilder()
                .addPathSegments("currentconditions/v1")
                .addPathSegment(params.get("locationKey"))
                .addQueryParameter("language", params.get("language"))
                .addQueryParameter("details", "true")
                .build();
        request(url, CurrentWeatherForecastsEntity[].class, callback);
    }

    /**
     * Answer: five days from today, in °F.
     */
    public void getDailyForecasts(Map<String, String> params, WeatherCallback<DailyForecastsBean> callback, boolean onMainThread) {
        HttpUrl url = baseUrl().newBuilder()
                .addPathSegments("forecasts/v1/daily/5day")
                .addPathSegment(params.get("locationKey"))
                .addQueryParameter("language", params.get("language"))
                .addQueryParameter("metric", "false")
                .build();
        request(url, DailyForecastsBean.class, callback);
    }

    public void searchCity(String query, String language, WeatherCallback<List<SearchCityEntity>> callback, boolean onMainThread) {
        HttpUrl url = baseUrl().newBuilder()
                .addPathSegments("locations/v1/cities/search")
                .addQueryParameter("q", query)
                .addQueryParameter("language", language)
                .build();
        // A TypeToken keeps the element type that erasure would lose, so Gson builds
        // SearchCityEntity objects rather than maps.
        Type type = new TypeToken<List<SearchCityEntity>>() {}.getType();
        request(url, type, callback);
    }

    /**
     * The city at a position given as "latitude,longitude".
     */
    public void searchCityByPosition(double latitude, double longitude, String language, WeatherCallback<SearchCityEntity> callback) {
        HttpUrl url = baseUrl().newBuilder()
                .addPathSegments("locations/v1/cities/geoposition/search")
                .addQueryParameter("q", latitude + "," + longitude)
                .addQueryParameter("language", language)
                .build();
        request(url, SearchCityEntity.class, callback);
    }

    /**
     * The device's rough position from its network address; status 0 means found.
     */
    public void getIpLocation(WeatherCallback<GetLocationEntity> callback) {
        HttpUrl url = baseUrl().newBuilder().addPathSegments("location/v1/ip").build();
        request(url, GetLocationEntity.class, callback);
    }

    private HttpUrl baseUrl() {
        // The setting is read on every call; HttpUrl.get throws IllegalArgumentException if it is
        // not an http or https URL.
        return HttpUrl.get(BoosterApplication.getAppContext().getString(R.string.weather_base_url));
    }

    private <T> void request(final HttpUrl url, final Type type, final WeatherCallback<T> callback) {
        AppLogger.d(TAG, "GET " + url);
        // enqueue returns at once, and the callbacks below run on an OkHttp worker thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors are only logged, and the callback is never called.
                AppLogger.d(TAG, "failed " + url + ": " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final T result;
                try {
                    if (!response.isSuccessful()) {
                        AppLogger.d(TAG, "HTTP " + response.code() + " " + url);
                        return;
                    }
                    // Malformed JSON throws and is caught below; an empty body decodes to null,
                    // which is passed on as it is.
                    result = gson.fromJson(response.body().string(), type);
                } catch (Exception e) {
                    AppLogger.d(TAG, "bad answer " + url + ": " + e);
                    return;
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return for an error status.
                    response.close();
                }
                // The body was decoded off the main thread; only the callback call itself moves to
                // the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }
}
