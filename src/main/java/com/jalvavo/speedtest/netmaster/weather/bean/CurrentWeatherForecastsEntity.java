/*
 * Current weather conditions for one location, which WeatherService caches in AppPrefs under a
 * per-city key. Callers read and write its public fields directly, and values such as humidity and
 * UV index are kept as strings. toString leaves out Wind and isWMDWeather.
 */
package com.jalvavo.speedtest.netmaster.weather.bean;

import java.io.Serializable;

public class CurrentWeatherForecastsEntity implements Serializable {
    public String cityKey;
    public String LocalObservationDateTime;
    public String EpochTime;
    public String WeatherText;
    public String WeatherIcon;
    public String RelativeHumidity;
    /**
     * Combines WeatherForecastsEntity.TemperatureValue readings with an Imperial reading held in
     * the Metric type.
     */
    public Temperature Temperature;

    public Wind Wind;

    public String UVIndex;
    public boolean isWMDWeather = false;

    @Override
    public String toString() {
        return "CurrentWeatherForecastsEntity [cityKey=" + cityKey + ", LocalObservationDateTime=" + LocalObservationDateTime + ", EpochTime=" + EpochTime + ", WeatherText=" + WeatherText + ", WeatherIcon=" + WeatherIcon + ", Temperature=" + Temperature + ", UVIndex=" + UVIndex + ", RelativeHumidity=" + RelativeHumidity + "]";
    }


    public static class Temperature implements Serializable{

        public WeatherForecastsEntity.TemperatureValue Maximum;
        public WeatherForecastsEntity.TemperatureValue Minimum;
        // 真实温度
        public WeatherForecastsEntity.TemperatureValue RealTemperature;
        public Metric Imperial;

        @Override
        public String toString() {
            // Prints only Imperial; Maximum, Minimum and RealTemperature do not appear.
            return "Temperature [Imperial=" + Imperial + "]";
        }
    }

    /**
     * Value and unit pair used for the Imperial temperature and for wind speed.
     */
    public static class Metric {
        public String Value;
        public String Unit;

        @Override
        public String toString() {
            return "Metric [Value=" + Value + ", Unit=" + Unit + "]";
        }
    }

    /**
     * Wind speed and direction; Degrees is a string, so callers must parse it before any
     * arithmetic.
     */
    public static class Wind {
        public Speed Speed;
        public Direction Direction;

        @Override
        public String toString() {
            return "Wind [Speed=" + Speed + ", Direction=" + Direction + "]";
        }
    }

    public static class Speed {
        public Metric Metric;

        @Override
        public String toString() {
            return "Speed [Metric=" + Metric + "]";
        }
    }

    public static class Direction {
        public String Degrees;

        @Override
        public String toString() {
            return "Direction [Degrees=" + Degrees + "]";
        }
    }
}
