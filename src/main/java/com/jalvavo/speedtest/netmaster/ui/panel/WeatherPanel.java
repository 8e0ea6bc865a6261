/*
 * Shows the current weather on the lock screen from values cached in AppPrefs. The current city
 * key selects the cached forecast, and a temperature preference picks Celsius or Fahrenheit. A
 * receiver registered in the constructor redraws the line on each "com.clean.weather.update"
 * broadcast until release unregisters it. Any missing or unparsable value ends in the catch block,
 * which shows wifi_no_data and a fallback icon.
 */
package com.jalvavo.speedtest.netmaster.ui.panel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.AppPrefs;
import com.jalvavo.speedtest.netmaster.weather.WeatherActivity;
import com.jalvavo.speedtest.netmaster.weather.WeatherIcons;
import com.jalvavo.speedtest.netmaster.weather.bean.CurrentWeatherForecastsEntity;

/**
 * The lock screen's weather line: the cached current weather of the current city, in the unit the
 * weather screen last chose (Celsius unless changed). Without cached weather it shows
 * wifi_no_data. A tap opens the weather screen; "com.clean.weather.update" redraws it.
 */
public class WeatherPanel extends LockerPanel implements View.OnClickListener {

    private final TextView temperatureView;
    private final ImageView iconView;
    /**
     * Re-reads the city key on each broadcast, so a changed city is picked up.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWeather(AppPrefs.getInstance().getString("share_key_current_weather_city_key"));
        }
    };

    public WeatherPanel(Activity activity, ViewGroup root) {
        super(activity, root);
        temperatureView = (TextView) root.findViewById(R.id.screenlock_weather_temperture);
        iconView = (ImageView) root.findViewById(R.id.screenlock_weather_icon);
        root.findViewById(R.id.screenlock_weather_layout).setOnClickListener(this);
        // Paired with the unregister in release, which must run once; unregistering an
        // unregistered receiver throws IllegalArgumentException.
        activity.registerReceiver(updateReceiver, new IntentFilter("com.clean.weather.update"));
        updateWeather(AppPrefs.getInstance().getString("share_key_current_weather_city_key"));
    }

    public void updateWeather(String cityKey) {
        // An empty key gives null, and the dereference below then throws into the catch, showing
        // no data.
        CurrentWeatherForecastsEntity weather = TextUtils.isEmpty(cityKey) ? null
                : AppPrefs.getInstance().get("share_key_current_weather" + cityKey, CurrentWeatherForecastsEntity.class);
        try {
            // The cached temperature is a Fahrenheit string; a parse failure also lands in the
            // catch.
            float fahrenheit = Float.parseFloat(weather.Temperature.Imperial.Value);
            // A null value, when no unit was ever chosen, means Celsius.
            Boolean celsius = AppPrefs.getInstance().get("share_key_weather_is_temp_type_c", Boolean.class);
            String temperature = celsius == null || celsius
                    ? Math.round(WeatherActivity.fahrenheitToCelsius(fahrenheit)) + "°C"
                    : Math.round(fahrenheit) + "°F";
            temperatureView.setText(temperature + "  " + weather.WeatherText);
            // The cached icon code is parsed as an int and mapped to a drawable.
            iconView.setImageResource(WeatherIcons.getIconRes(Integer.parseInt(weather.WeatherIcon)));
        } catch (Exception e) {
            temperatureView.setText(R.string.wifi_no_data);
            iconView.setImageResource(R.drawable.x_wea);
        }
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(WeatherActivity.createIntent(activity));
        // The lock screen closes after opening the weather screen.
        activity.finish();
    }

    @Override
    public void release() {
        activity.unregisterReceiver(updateReceiver);
    }
}
