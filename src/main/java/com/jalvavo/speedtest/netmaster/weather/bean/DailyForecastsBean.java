/*
 * Daily forecast response that WeatherService unpacks into the list it caches.
 */
package com.jalvavo.speedtest.netmaster.weather.bean;

import java.util.List;

public class DailyForecastsBean extends BaseWeatherBean {
    public List<WeatherForecastsEntity> DailyForecasts;

    @Override
    public String toString() {
        // Iterates DailyForecasts directly, so the list must not be null; each entry gets a
        // trailing comma, e.g. two entries give "{ A,B,} ".
        StringBuffer result = new StringBuffer();
        result.append("DailyForecastsBean : { ");
        for (WeatherForecastsEntity entity : DailyForecasts) {
            result.append(entity.toString()).append(",");
        }
        result.append("} ");
        return result.toString();
    }
}
