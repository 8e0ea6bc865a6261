/*
 * A city found by search or lookup. WeatherService saves it as the current city and sends Key as
 * the location key for both weather requests. The display-name helpers choose the localized name
 * when it is non-empty and fall back to the English name.
 */
package com.jalvavo.speedtest.netmaster.weather.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class SearchCityEntity extends BaseWeatherBean implements Serializable {
    /**
     * Defaults to "", so an unset key is empty rather than null; WeatherService treats an empty
     * key as "no city" and starts a lookup.
     */
    public String Key = "";
    public String Type = "";
    public String Rank = "";
    public String LocalizedName = "";
    public String EnglishName = "";
    public Country Country;
    public AdministrativeArea AdministrativeArea;
    public String isautolocate;
    // 标记是否自动定位
    public boolean locationCity;
    public Details Details;
    public boolean fromWdmWeather;

    /**
     * TextUtils.isEmpty covers both null and "", so LocalizedName "" with EnglishName "Paris"
     * returns "Paris"; if both are empty, the result is EnglishName as it stands.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(LocalizedName)) {
            return EnglishName;
        } else {
            return LocalizedName;
        }
    }

    /**
     * Falls back to the city's own name only when AdministrativeArea is null; if the area exists
     * but has no names, it returns the area's EnglishName, which may be null.
     */
    public String getAdministrativeAreaDisplayName() {
        if (AdministrativeArea != null) {
            if (TextUtils.isEmpty(AdministrativeArea.LocalizedName)) {
                return AdministrativeArea.EnglishName;
            } else {
                return AdministrativeArea.LocalizedName;
            }
        }

        return getDisplayName();
    }

    @Override
    public String toString() {
        return "SearchCityEntity [Key=" + Key + ", Type=" + Type + ", Rank=" + Rank + ", LocalizedName=" + LocalizedName + ", EnglishName=" + EnglishName + ", Country=" + Country + ", AdministrativeArea="
                + AdministrativeArea + ", locationCity=" + locationCity + ", Details=" + Details + "]";
    }

    public static class Country implements Serializable {
        public String ID = "";
        /**
         * The name fields are private, so outside code reads them only through getDisplayName or
         * toString.
         */
        private String LocalizedName;
        private String EnglishName;

        public String getDisplayName() {
            if (TextUtils.isEmpty(LocalizedName)) {
                return EnglishName;
            } else {
                return LocalizedName;
            }
        }

        @Override
        public String toString() {
            return "Country [ID=" + ID + ", LocalizedName=" + LocalizedName + ", EnglishName=" + EnglishName + "]";
        }
    }

    public static class AdministrativeArea implements Serializable {

        public String ID = "";
        private String LocalizedName;
        private String EnglishName;

        public String getDisplayName() {
            if (TextUtils.isEmpty(LocalizedName)) {
                return EnglishName;
            } else {
                return LocalizedName;
            }
        }

        @Override
        public String toString() {
            return "AdministrativeArea [ID=" + ID + ", LocalizedName=" + LocalizedName + ", EnglishName=" + EnglishName + "]";
        }
    }

    public static class Details implements Serializable {
        public String CanonicalLocationKey = "";

        @Override
        public String toString() {
            return "Details [CanonicalLocationKey=" + CanonicalLocationKey + "]";
        }
    }

}
