/*
 * Shows current conditions and a five-slot forecast for one city, caching each city's data in
 * AppPrefs under keys suffixed with the city Key. onCreate reads the unit preference, binds views
 * and calls loadSavedCity, which either locates the device through CityLocator or shows the cached
 * data and calls loadWeather. A city chosen in LocationSearchActivity, or found by the locator,
 * goes through setCity, which loads weather and moves the city to the front of the saved history.
 * Both fetch callbacks cache their results and redraw through showCurrentWeather and
 * showForecasts. Those two record the raw temperature strings in fields that toggleTempType and
 * averageTemp later reformat; formatTemp treats every one as Fahrenheit. An ad view fills adLayout
 * either from onResume or from the adListener callback once loading finishes.
 */
package com.jalvavo.speedtest.netmaster.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import adcore.AdListener;
import adcore.AdManager;
import adcore.model.AdLoadRequest;
import adcore.model.AdRequest;

import com.jalvavo.ads.callback.AdEventCallback;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.config.AppConfig;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.ui.activity.BaseAppCompatActivity;
import com.jalvavo.speedtest.netmaster.utils.ActivityExitTracker;
import com.jalvavo.speedtest.netmaster.utils.AppPrefs;
import com.jalvavo.speedtest.netmaster.weather.bean.CurrentWeatherForecastsEntity;
import com.jalvavo.speedtest.netmaster.weather.bean.DailyForecastsBean;
import com.jalvavo.speedtest.netmaster.weather.bean.SearchCityEntity;
import com.jalvavo.speedtest.netmaster.weather.bean.WeatherForecastsEntity;
import com.ultralad.ads.AdController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherActivity extends BaseAppCompatActivity implements View.OnClickListener,
        WeatherApi.WeatherCallback<DailyForecastsBean>, CityLocator.CityLocatorListener{
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");
    private TextView weatherTextView;
    private TextView tempLowView;
    private TextView tempHighView;
    private TextView cityNameView;
    private TextView tempNowView;
    private TextView humidityView;
    private TextView windSpeedView;
    private TextView uvIndexView;
    private TextView tempTypeView;
    private LinearLayout locationSearchView;
    private ImageView iconView;
    private SearchCityEntity currentCity;
    /**
     * Latest daily forecast list, kept so that toggleTempType can redraw the forecast slots in the
     * new unit without refetching.
     */
    private List<WeatherForecastsEntity> forecasts;
    private CurrentWeatherForecastsEntity currentWeather;
    private long lastUpdateTime;
    /**
     * True shows Celsius; onCreate replaces it with the stored "share_key_weather_is_temp_type_c"
     * value, and a missing value counts as true.
     */
    private boolean useCelsius = true;
    /**
     * Weather descriptions indexed by icon number minus one, so icon 1 reads element 0; stays null
     * if the resource cannot be loaded.
     */
    String[] iconDescriptions = null;
    private CityLocator cityLocator;
    private Handler mainHandler;
    private long weatherFetchedAt;
    private long lastRefreshTime;
    private boolean permissionShown = false;

    /**
     * View ids of the five forecast slots. Slot 0 shows today, filled by both showCurrentWeather
     * and showForecasts; slots 1 to 4 take forecast days 1 to 4.
     */
    static final int[] forecastItemIds = {
            R.id.weather_item_0, R.id.weather_item_1, R.id.weather_item_2, R.id.weather_item_3, R.id.weather_item_4
    };

    /**
     * Intent that callers pass to startActivity to open this screen; it carries no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, WeatherActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the framework restores no saved view or
        // fragment state, so the screen is always rebuilt from the cached prefs.
        super.onCreate(null);
        setContentView(R.layout.activity_weather);


        // The listener is created with the activity, before onCreate runs, so it is registered
        // here and removed again in onDestroy.
        AdManager.addListener((AdManager.Listener) adListener);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Handler on the main looper, used only by saveCityHistory to delay writing the city list.
        mainHandler = new Handler(Looper.getMainLooper());

        try {
            iconDescriptions = getResources().getStringArray(R.array.weather_icon_desc);
        } catch (Exception e) {
        }

        // The stored value is a Boolean object, so null means the unit was never chosen; in that
        // case it defaults to Celsius.
        Boolean isCStr = AppPrefs.getInstance().get("share_key_weather_is_temp_type_c", Boolean.class);
        if (isCStr == null) {
            isCStr = true;
        }
        useCelsius = isCStr;

        // The views must be bound before loadSavedCity, because that method writes the cached
        // weather straight into them.
        initViews();
        loadSavedCity();
        checkLocationPermission();
    }


    private void initViews() {
        locationSearchView = (LinearLayout) findViewById(R.id.weather_location_search);

        weatherTextView = (TextView) findViewById(R.id.weather_weather_today);
        tempLowView = (TextView) findViewById(R.id.weather_tem_low);
        tempHighView = (TextView) findViewById(R.id.weather_tem_high);
        cityNameView = (TextView) findViewById(R.id.weather_location);
        tempNowView = (TextView) findViewById(R.id.weather_temp_now);
        humidityView = (TextView) findViewById(R.id.weather_now_RelativeHumidity);
        windSpeedView = (TextView) findViewById(R.id.weather_now_wind_speed);
        // Prefixes a space to the layout's placeholder wind text; showCurrentWeather later
        // replaces the whole text once weather is shown.
        final TextView textView=findViewById(R.id.weather_now_wind_speed);
        textView.setText(" "+textView .getText().toString().trim());
        uvIndexView = (TextView) findViewById(R.id.weather_now_uv);
        tempTypeView = (TextView) findViewById(R.id.weather_temp_type);
        iconView = (ImageView) findViewById(R.id.weather_icon_today);
        // adLayout is declared further down; showAd fills it.
        adLayout  = (LinearLayout)findViewById(R.id.weather_ad_layout);

        locationSearchView.setOnClickListener(this);
        tempNowView.setOnClickListener(this);
        tempTypeView.setOnClickListener(this);

    }

    /**
     * The head of the saved city history decides the start-up city. With none, or an empty Key,
     * the device is located instead, and cityLocator is created only on this path. Otherwise
     * cached data is shown, and a null cache shows the placeholders, until loadWeather brings
     * fresh weather for a cache older than two hours.
     */
    private void loadSavedCity() {
        SearchCityEntity city = getLastCity();
        // selectedCity holds the history head even when it is null, which is the path that starts
        // the locator.
        selectedCity=city;
        if (city == null || TextUtils.isEmpty(city.Key)) {
            cityLocator = new CityLocator(this);
            cityLocator.setListener(WeatherActivity.this);
            cityLocator.locate(-1);
            return;
        }

        cityNameView.setText(city.getDisplayName());

        // Cached entries are keyed by a fixed prefix plus the city Key, so each city in the
        // history has its own cache.
        CurrentWeatherForecastsEntity weather = AppPrefs.getInstance().get(
                "share_key_current_weather" + city.Key, CurrentWeatherForecastsEntity.class);

        if (weather != null) {
            showCurrentWeather(city, weather);
        }else {
           weather = null;
            showCurrentWeather(city, weather);
        }
        List<WeatherForecastsEntity> forecasts = AppPrefs.getInstance().getList(
                "share_key_weatherforecasts" + city.Key, WeatherForecastsEntity.class);


        if (forecasts != null) {
            this.forecasts = forecasts;
            showForecasts(forecasts);
        }else {
            forecasts=null;
            showForecasts(forecasts);
        }
        // Shows the cached data first, then asks loadWeather to refresh it if the cache is stale
        // or missing.
        loadWeather(city);
    }

    /**
     * The locator and the ad listener both hold this activity, so both are detached before the
     * activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (cityLocator != null) {
            cityLocator.removeListener(this);
            cityLocator.release();
        }

        if (adListener!=null){
            AdManager.removeListener((AdManager.Listener) adListener);
        }
        super.onDestroy();
    }

    /**
     * Tapping either the current temperature or its unit label switches between Celsius and
     * Fahrenheit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weather_location_search:
                openLocationSearch();
                break;
            case R.id.weather_temp_now:
            case R.id.weather_temp_type: {
                toggleTempType();
                break;
            }
        }

    }

    /**
     * Flips and saves the unit, then broadcasts "com.clean.weather.update" so that receivers can
     * re-read it. It redraws the current temperature from the stored imperial string, and falls
     * back to averageTemp when no current reading has arrived.
     */
    public void toggleTempType() {
        useCelsius = !useCelsius;
        AppPrefs.getInstance().put("share_key_weather_is_temp_type_c", useCelsius);
        try {
            sendBroadcast(new Intent("com.clean.weather.update"));
        } catch (Exception exception) {
        }

        if (!useCelsius) {
            tempTypeView.setText("°F");
        } else {
            tempTypeView.setText("°C");
        }
        if (!TextUtils.isEmpty(tempMinValue) && !TextUtils.isEmpty(tempMaxValue)) {
        }

        if (!TextUtils.isEmpty(currentTempImperial)) {
            tempNowView.setText(formatTempText(currentTempImperial, true));
        } else {
            tempNowView.setText(averageTemp());
        }
        // Redraws the forecast slots from the kept list; a null list resets them to placeholders.
        showForecasts(forecasts);
    }

    /**
     * Parses the string as Fahrenheit. In Celsius mode it converts, rounding when isImperial is
     * true and truncating otherwise: "77.5" gives 25.28, so both give 25, while "50" gives 10. In
     * Fahrenheit mode it truncates, so "77.5" gives 77. Text that does not parse is returned
     * unchanged.
     */
    public String formatTemp(String tempStr, boolean isImperial) {
        boolean isC = useCelsius;
        try {
            float temp = Float.parseFloat(tempStr);
            int tempInt = (int) temp;
            if (isC) {
                float tmp1 = fahrenheitToCelsius(temp);
                tempInt = isImperial ? Math.round(tmp1) : (int) tmp1;
            }
            return tempInt + "";
        }catch (Exception e ){
            e.printStackTrace();
            return tempStr;
        }

    }

    /**
     * Pads a single-character result with spaces on both sides so the big temperature keeps its
     * width: "41" in Celsius gives 5, shown as " 5 ". A null input gives an empty string.
     */
    public String formatTempText(String tempStr, boolean isImperial) {
        if (tempStr == null) {
            return "";
        }
        String result = formatTemp(tempStr, isImperial);
        if (result.length() == 1) {
            return " " + result + " ";
        }
        return result;
    }

    /**
     * Prefers the app's own description for the icon number. It uses the text from the server when
     * no descriptions loaded, when the locale starts with "ko" and that text is non-empty, or when
     * the icon is not a number within the array.
     */
    private void setWeatherText(String weatherIcon, String h5WeatherText) {
        if (iconDescriptions == null
                || iconDescriptions.length == 0) {
            weatherTextView.setText(h5WeatherText);
            return;
        }

        boolean isKorean = false;
        try {
            String local = getResources().getConfiguration().locale.toString();
            isKorean = !TextUtils.isEmpty(local)
                    && local.toLowerCase().startsWith("ko");
            if (isKorean && !TextUtils.isEmpty(h5WeatherText)) {
                weatherTextView.setText(h5WeatherText);
                return;
            }
        } catch (Throwable e) {
        }

        // Icon "0" gives index -1, which throws and is caught, so the server text is shown
        // instead.
        try {
            int index = Integer.parseInt(weatherIcon);
            weatherTextView.setText(iconDescriptions[index - 1]);
        } catch (Exception e) {
            weatherTextView.setText(h5WeatherText);
        }
    }

    /**
     * Slot 0 and the low and high views take forecasts[0]; slots 1 to 4 take forecasts[1] to
     * forecasts[4], with day labels days.get(0) to days.get(3). The whole body is wrapped in a
     * catch, so a bad entry stops the filling at that slot and leaves the later slots as they
     * were.
     */
    private void showForecasts(List<WeatherForecastsEntity> forecasts) {
        List<String> days = null;
        int i = 0;
        try {
            if (forecasts == null || forecasts.size() == 0) {
                tempLowView.setText(R.string.txt_null);
                tempHighView.setText(R.string.txt_null);
            } else {
                WeatherForecastsEntity forecasts1 = forecasts.get(0);
                // The two forecast sources use different EpochDate formats, so isWMDWeather
                // chooses how the first day's date is parsed for the labels.
                if (forecasts1.isWMDWeather) {
                    try {
                        days = WeatherIcons.getDayLabels(Long.parseLong(forecasts1.EpochDate));
                    } catch (Throwable e) {
                    }
                } else {
                    days = WeatherIcons.getDayLabels(WeatherIcons.parseEpochDate(forecasts1.EpochDate));
                }
                // These fields are shared with toggleTempType and averageTemp, which reformat them
                // later.
                tempMinValue = forecasts1.Temperature.Minimum.Value;
                tempMaxValue = forecasts1.Temperature.Maximum.Value;

                tempLowView.setText(formatTemp(tempMinValue, true) + "°");
                tempHighView.setText(formatTemp(tempMaxValue, true) + "°");
                // Slot 0 gets only its temperature range here; its icon and "today" label come
                // from showCurrentWeather.
                ViewGroup child = (ViewGroup) findViewById(forecastItemIds[0]);
                TextView tempText = (TextView) child.findViewById(R.id.weather_item_temp);
                tempText.setText(
                        formatTemp(tempMinValue, true) + "°～" + formatTemp(tempMaxValue, true) + "°");
                tempText.setTextColor(getResources().getColor(R.color.white));
            }

            for (i = 0; i < forecastItemIds.length - 1; i++) {
                ViewGroup itemView = (ViewGroup) findViewById(forecastItemIds[i + 1]);
                ImageView iconView = (ImageView) itemView.findViewById(R.id.weather_item_icon);
                TextView tempText2 = (TextView) itemView.findViewById(R.id.weather_item_temp);
                TextView dateText = (TextView) itemView.findViewById(R.id.weather_item_dayofmonth);
                TextView weekText = (TextView) itemView.findViewById(R.id.weather_item_type);
                // A list shorter than i + 2 entries leaves slot i + 1 with placeholder icon, text
                // and a "-" label.
                if (forecasts == null || forecasts.size() <= i + 1) {
                    iconView.setImageResource(R.drawable.x_wea);
                    tempText2.setText(R.string.txt_null);
                    dateText.setText(R.string.txt_null);
                    weekText.setText("-");
                } else {
                    WeatherForecastsEntity weather = forecasts.get(i + 1);
                    iconView.setImageResource(getIconRes(weather.Day.Icon));
                    String low = weather.Temperature.Minimum.Value;
                    String high = weather.Temperature.Maximum.Value;
                    tempText2.setText(formatTemp(low, true) + "°～" + formatTemp(high, true) + "°");
                    // The slot's label is the icon description, looked up by the day's icon number
                    // minus one.
                    weekText.setText(iconDescriptions[Integer.parseInt(weather.Day.Icon) - 1]);
                    dateText.setText(days.get(i));
                }
            }
        }catch (Throwable e){}
    }

    /**
     * Request code 1024 is matched in onActivityResult to pick up the chosen city.
     */
    private void openLocationSearch() {
        Intent intent = new Intent(this, LocationSearchActivity.class);
        startActivityForResult(intent, 1024);
    }

    /**
     * Midpoint of the converted low and high, using integer division: 10 and 15 give 12, and -3
     * and 4 give 0. Any parse failure, including a null field, leaves "--".
     */
    public String averageTemp() {
        String result = "--";
        try {
            int low = Integer.parseInt(formatTemp(tempMinValue, true));
            int high = Integer.parseInt(formatTemp(tempMaxValue, true));
            result = String.valueOf(low + (high - low) / 2);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Maps an icon number to a drawable through WeatherIcons; text that does not parse gives the
     * x_wea placeholder.
     */
    public int getIconRes(String icon) {
        try {
            return WeatherIcons.getIconRes(Integer.parseInt(icon));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.drawable.x_wea;
    }

    /**
     * A null weather resets every current-condition view to a placeholder but keeps the unit label
     * in step with useCelsius. Any failure while filling real data is caught, so views set before
     * the failure keep their new values.
     */
    private void showCurrentWeather(SearchCityEntity city, CurrentWeatherForecastsEntity weather) {
        AppLogger.d("notifyweather","进入设置天气值");
        try {
            if (weather == null) {
                AppLogger.d("notifyweather","进入设置默认值");
                tempNowView.setText(" -");
                String strTen = useCelsius ? "°C" : "°F";
                tempTypeView.setText(strTen);
                iconView.setImageResource(R.drawable.x_wea);
                windSpeedView.setText("－ ");
                uvIndexView.setText("-");
                humidityView.setText("－ ");
                weatherTextView.setText(R.string.txt_null);
            } else {
                setWeatherText(weather.WeatherIcon, weather.WeatherText);
                iconView.setImageResource(getIconRes(weather.WeatherIcon));
                // The raw imperial string is kept so that toggleTempType can redraw it in the
                // other unit.
                currentTempImperial = weather.Temperature.Imperial.Value;

                tempNowView.setText(formatTempText(currentTempImperial, true));
                if (useCelsius) {
                    tempTypeView.setText("°C");
                } else {
                    tempTypeView.setText("°F");
                }
                humidityView.setText(weather.RelativeHumidity + "%");
                // km/h to m/s
                float speed = Float.parseFloat(weather.Wind.Speed.Metric.Value) * 1000f / 60f / 60f;
                // 18 km/h gives 5.0 m/s, and 10 km/h gives 2.78, which rint rounds to 3.
                int speedInt = (int) Math.rint(speed);
                windSpeedView.setText(speedInt + "m/s");

                // The UV index is truncated and always shown with ".0", so "3.7" appears as "3.0".
                int currUV = (int) Float.parseFloat(weather.UVIndex);
                uvIndexView.setText(currUV + ".0");

                // Slot 0 shows today: the current icon, the "today" string and the icon's
                // description, all in white.
                ViewGroup child = (ViewGroup) findViewById(forecastItemIds[0]);
                ImageView iconView2 = (ImageView) child.findViewById(R.id.weather_item_icon);
                iconView2.setImageResource(getIconRes(weather.WeatherIcon));
                TextView dateText2 = (TextView) child.findViewById(R.id.weather_item_dayofmonth);
                dateText2.setText(R.string.txt_td);
                TextView weekText2 = (TextView) child.findViewById(R.id.weather_item_type);
                weekText2.setText(iconDescriptions[Integer.parseInt(weather.WeatherIcon) - 1]);
                dateText2.setTextColor(getResources().getColor(R.color.white));
                weekText2.setTextColor(getResources().getColor(R.color.white));
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Entry point for a city from the search screen or from the locator. It shows the localized
     * name, refreshes weather and saves the city as the newest history entry. Exceptions, such as
     * a null city reaching loadWeather, are caught and only printed.
     */
    public void setCity(SearchCityEntity city) {
        try {
            if (cityNameView != null && city != null) {
                cityNameView.setText(city.LocalizedName);
            }

            loadWeather(city);
            selectedCity = city;
            saveCityHistory(city);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Uses the cache when "weather_time" for this city is under 7,200,000 ms (two hours) old.
     * Otherwise, or when either cached part is missing, it calls fetchWeather.
     */
    private void loadWeather(SearchCityEntity city) {
        lastUpdateTime = AppPrefs.getInstance().getLong("weather_time" + city.Key);
        if (System.currentTimeMillis() - lastUpdateTime > 7200000L) {
            fetchWeather(city);
        } else {
            CurrentWeatherForecastsEntity weather = AppPrefs.getInstance().get(
                    "share_key_current_weather" + city.Key, CurrentWeatherForecastsEntity.class);
            if (weather != null) {
                showCurrentWeather(city, weather);
            } else {
                fetchWeather(city);
            }
            currentWeather = null;
            List<WeatherForecastsEntity> forecasts = AppPrefs.getInstance().getList(
                    "share_key_weatherforecasts" + city.Key, WeatherForecastsEntity.class);
            if (forecasts != null) {
                showForecasts(forecasts);
            } else {
                fetchWeather(city);
            }
        }
    }

    /**
     * The current locale string, for example "en_US", is sent as the language of both requests;
     * the two calls run independently and each redraws its own part.
     */
    private void fetchWeather(SearchCityEntity city) {
        String lang = getResources().getConfiguration().locale.toString();
        fetchCurrentWeather(city, lang);
        fetchDailyForecasts(city, lang);
    }

    private void fetchCurrentWeather(SearchCityEntity city, String lang) {
        AppLogger.d("notifyweather","获取天气信息。。。");
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("language", lang);
        queryParams.put("locationKey", city.Key);
        WeatherApi.getInstance().getCurrentWeather(queryParams, new WeatherApi.WeatherCallback<CurrentWeatherForecastsEntity[]>() {
            @Override
            public void onSuccess(CurrentWeatherForecastsEntity[] entitys) {
                // Responses arriving after the activity began finishing are dropped, so nothing is
                // drawn or cached.
                if (isFinishing()) {
                    return;
                }
                if (entitys == null || entitys.length == 0) {
                    return;
                }
                AppLogger.d("notifyweather","获取天气信息成功");
                // Only the first entry of the array is used; it is tagged with the city Key before
                // being cached.
                CurrentWeatherForecastsEntity entity = entitys[0];
                entity.cityKey = city.Key;
                showCurrentWeather(city, entity);
                currentWeather = entity;
                AppPrefs.getInstance().put("share_key_current_weather" + city.Key, entity);
                // Stamping weather_time here restarts the two-hour freshness window that
                // loadWeather checks.
                AppPrefs.getInstance().put("weather_time" + city.Key, System.currentTimeMillis());
                sendBroadcast(new Intent("com.clean.weather.update"));
                weatherFetchedAt = System.currentTimeMillis();
                updateRefreshTime();
            }
        }, true);
    }

    /**
     * Fetches the daily list. Unlike the current-weather callback, this one does not check
     * isFinishing before caching and drawing.
     */
    private void fetchDailyForecasts(SearchCityEntity city, String lang) {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("language", lang);
        queryParams.put("locationKey", city.Key);
        WeatherApi.getInstance().getDailyForecasts(queryParams, new WeatherApi.WeatherCallback<DailyForecastsBean>() {
            @Override
            public void onSuccess(DailyForecastsBean entity) {
                AppLogger.d("notifyweather","加载未来天气成功");
                if (entity == null) {
                    return;
                }
                List<WeatherForecastsEntity> result = entity.DailyForecasts;
                if (result == null || result.size() == 0) {
                    return;
                }
                // Both callbacks write the same weather_time key, so whichever finishes last sets
                // the timestamp.
                AppPrefs.getInstance().put("share_key_weatherforecasts" + city.Key, result);
                AppPrefs.getInstance().put("weather_time" + city.Key, System.currentTimeMillis());
                forecasts = result;
                showForecasts(forecasts);
                lastUpdateTime = System.currentTimeMillis();
            }
        }, true);
    }

    /**
     * Records when current weather was last refreshed; onResume resets it to 0.
     */
    public void updateRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Keeps at most five cities, newest first, with no duplicate keys (compared ignoring case).
     * For example, history A,B,C,D,E,F plus C becomes C,A,B,D,E.
     */
    private void saveCityHistory(final SearchCityEntity city) {
        List<SearchCityEntity> cityList = loadCityHistory();
        // When the city is already at the head, nothing changes, and the current city key below is
        // not rewritten either.
        if (cityList != null && cityList.size() > 0 && cityList.get(0).Key.equalsIgnoreCase(city.Key)) {
            return;
        }

        final List<SearchCityEntity> cities = new ArrayList<>();
        cities.add(city);
        if (cityList != null) {
            for (SearchCityEntity item : cityList) {
                if (!item.Key.equalsIgnoreCase(city.Key)) {
                    if (cities.size() < 5) {
                        cities.add(item);
                    }
                }
            }
        }

        // The list is written and broadcast 500 ms later on the main thread, and skipped if the
        // activity is finishing by then.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                AppPrefs.getInstance().put("share_key_weather_city_list", cities);
                try {
                    sendBroadcast(new Intent("com.clean.weather.update"));
                } catch (Exception e) {
                }
            }
        }, 500);

        // The current city key is written at once, ahead of the delayed list write.
        AppPrefs.getInstance().put("share_key_current_weather_city_key", city.Key);
    }

    /**
     * Returns whatever AppPrefs holds for the list key; callers treat null and empty alike.
     */
    private List<SearchCityEntity> loadCityHistory() {
        List<SearchCityEntity> cities = AppPrefs.getInstance().getList(
                "share_key_weather_city_list", SearchCityEntity.class);
        return cities;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result for request 1024 is used, whatever the result code; the city travels
        // as a Serializable extra named "SearchCityEntity".
        if (requestCode == 1024 && data != null) {
            AppLogger.d("notifyweather","weather back city"+data.getSerializableExtra("SearchCityEntity"));
            setCity((SearchCityEntity) data.getSerializableExtra("SearchCityEntity"));
        }
    }

    /**
     * WeatherCallback entry on the activity itself; it caches the list under currentCity's Key and
     * redraws. Unlike the fetch callback, it does not touch weather_time.
     */
    @Override
    public void onSuccess(DailyForecastsBean entity) {
        if (entity == null) {
            return;
        }
        List<WeatherForecastsEntity> result = entity.DailyForecasts;
        if (result == null || result.size() == 0) {
            return;
        }

        AppPrefs.getInstance().put("share_key_weatherforecasts" + currentCity.Key, result);
        forecasts = result;
        showForecasts(forecasts);
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * A located city goes through the same path as one picked in search, so it is also saved to
     * the history.
     */
    @Override
    public void onCityLocated(SearchCityEntity city) {
        setCity(city);
    }

    /**
     * saveCityHistory always puts the newest city first, so the head is the most recently chosen
     * city.
     */
    public SearchCityEntity getLastCity() {
        List<SearchCityEntity> cityList = loadCityHistory();
        if (cityList != null && cityList.size() > 0) {
            return cityList.get(0);
        }
        return null;
    }
    /**
     * Explains the location request first. Only the agree button triggers the system prompt, with
     * request code 105, which onRequestPermissionsResult matches.
     */
    private void showPermissionDialog(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_weather_permission, null);
        final AlertDialog dlg = new AlertDialog.Builder(this, R.style.AlertDialog).create();

        dlg.setView(view);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        view.findViewById(R.id.weather_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        view.findViewById(R.id.weather_agree).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                WeatherActivity.this.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"},105);
            }
        });
    }


    /**
     * Runtime permissions exist only from Android M, so older devices skip the dialog entirely.
     */
    private void checkLocationPermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (ContextCompat.checkSelfPermission(WeatherActivity.this,Manifest.permission.ACCESS_COARSE_LOCATION)
                !=PackageManager.PERMISSION_GRANTED){
                showPermissionDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 105:
                if (grantResults != null && grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // cityLocator exists only when start-up had no saved city, so granting
                    // permission re-runs the location lookup only in that case.
                    if (cityLocator != null) {
                        cityLocator.locate(-1);
                    }
                }
                break;
        }
    }

    private boolean adShown = false;
    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen clears the refresh timestamp.
        lastRefreshTime = 0;
        if (prepareAd()){
            showAd();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when ads are enabled and a weather-page ad is ready. Otherwise it starts a
     * load, even when ads are disabled, and returns false; the load's outcome arrives through
     * adListener.
     */
    private boolean prepareAd(){
        if (AppPrefs.getInstance().isAdEnabled()
                && AdController.getInstance(this).isAdReady(new AdRequest(AppConfig.AdConfig.getWeatherPage()))){
            return true;
        }
        AdController.getInstance(this).load(new AdLoadRequest(new AdRequest(AppConfig.AdConfig.getWeatherPage()), new AdEventCallback()));
        return false;
    }
    private LinearLayout adLayout;
    /**
     * Reacts only to events for the weather page. After a load it shows the ad only if none is
     * already shown and the controller reports it ready.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded(String page) {
            super.onAdLoaded(page);
            if (AppConfig.AdConfig.getWeatherPage().equals(page) && !adShown) {
                AppLogger.i(logTag, "原生广告加载成功。。。page : " + page);
                adLoaded = true;
                if (AdController.getInstance(WeatherActivity.this).isAdReady(new AdRequest(AppConfig.AdConfig.getWeatherPage())))
                    showAd();
            }
        }

        @Override
        public void onAdFailed(String page, String errorCode) {
            super.onAdFailed(page, errorCode);
            if (AppConfig.AdConfig.getWeatherPage().equals(page)) {
                AppLogger.i(logTag, "原生广告加载失败。。。page : " + page + " --- ErrorCode : = " + errorCode);
                adLoaded =false;
            }
        }
    };
    private boolean adLoaded;
    /**
     * Instance initializer using the runtime class name; the listener reads it only inside
     * callbacks, after construction has finished.
     */
    private final String logTag = getClass().getSimpleName();


    /**
     * Ads that are disabled are never placed, even when a view is ready. A null view from the
     * controller leaves adLayout unchanged and adShown false.
     */
    private void showAd() {
        if (!AppPrefs.getInstance().isAdEnabled()) {
            return;
        }
        AdRequest adRequest = new AdRequest(AppConfig.AdConfig.getWeatherPage());
        adRequest.setAutoShow(true);

        View adView = AdController.getInstance(WeatherActivity.this).getAdView(adRequest);
         if (adView!=null){
             adLayout.removeAllViews();
             adLayout.addView(adView);
             adLayout.setVisibility(View.VISIBLE);
             adShown=true;
         }

    }


    /**
     * Marks the exit with ActivityExitTracker before finishing, so both the toolbar home button
     * and the back key take this path.
     */
    @Override
    public void onBackPressed() {
        ActivityExitTracker.markExit(-1);
        finish();
    }

    /**
     * 32 °F gives 0 and 212 °F gives 100; the result is fractional, and callers round or truncate
     * it.
     */
    public static float fahrenheitToCelsius(float f) {
        return (f - 32) * 5f / 9f;
    }

    public SearchCityEntity selectedCity;
    /**
     * Raw Fahrenheit strings from the last current reading and the first forecast day, which
     * toggleTempType and averageTemp reformat.
     */
    String currentTempImperial;
    String tempMinValue;
    String tempMaxValue;
}
