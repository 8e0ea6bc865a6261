/*
 * One day's forecast: a date, minimum and maximum temperatures, and day and night icon phrases.
 * WeatherService caches a list of these per city. TemperatureValue is also used by the
 * current-conditions temperature, so changing it affects both beans.
 */
package com.jalvavo.speedtest.netmaster.weather.bean;

import java.io.Serializable;

public class WeatherForecastsEntity implements Serializable {
    public String cityKey;
    public String cityName;
    public String Date;
    public String EpochDate;
    /**
     * The nested Temperature type here, not the one in CurrentWeatherForecastsEntity.
     */
    public Temperature Temperature;
    public WeaValue Day;
    public WeaValue Night;
    public boolean isWMDWeather = false;

    @Override
    public String toString() {
        return "WeatherForecastsEntity [cityName=" + cityName + ", cityKey=" + cityKey + ", Date=" + Date + ", EpochDate=" + EpochDate + ", Temperature=" + Temperature + ", Day=" + Day + ", Night=" + Night
                + "]";
    }

    public static class Temperature {
        public TemperatureValue Minimum;
        public TemperatureValue Maximum;

        @Override
        public String toString() {
            return "Temperature [Minimum=" + Minimum + ", Maximum=" + Maximum + "]";
        }
    }

    public static class WeaValue {
        public String Icon;
        public String IconPhrase;

        @Override
        public String toString() {
            return "WeaValue [Icon=" + Icon + ", IconPhrase=" + IconPhrase + "]";
        }
    }

    /**
     * Value, unit and unit type are all strings, so callers parse Value before comparing or
     * converting temperatures.
     */
    public static class TemperatureValue implements Serializable{
        public String Value;
        public String Unit;
        public String UnitType;

        @Override
        public String toString() {
            return "TemperatureValue [Value=" + Value + ", Unit=" + Unit + ", UnitType=" + UnitType + "]";
        }
    }
}
