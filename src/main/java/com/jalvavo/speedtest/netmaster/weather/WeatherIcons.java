/*
 * Maps the service's numeric weather icons onto a small set of drawables, and derives the day
 * labels and millisecond times that the forecast display uses. The methods are independent static
 * helpers.
 */
package com.jalvavo.speedtest.netmaster.weather;

import com.jalvavo.speedtest.netmaster.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Icons for the weather service's icon numbers (1-44, AccuWeather's set) and the day labels of the
 * forecast slots.
 */
public class WeatherIcons {

    public static int getIconRes(int icon) {
        switch (icon) {
            case 1: case 2: case 3: case 4: case 30:
                return R.drawable.wea_sunny;
            case 6: case 7: case 8: case 32: case 38:
                return R.drawable.wea_cloudy;
            case 5: case 11: case 37:
                return R.drawable.wea_fog;
            case 12: case 13: case 14: case 18: case 39: case 40:
                return R.drawable.wea_rain;
            case 15: case 16: case 17: case 41: case 42:
                return R.drawable.wea_storm;
            case 19: case 20: case 21: case 22: case 23: case 24: case 25: case 26: case 29: case 31:
            case 43: case 44:
                return R.drawable.wea_snow;
            case 33: case 34: case 35: case 36:
                return R.drawable.wea_night;
            // Numbers not listed above, such as 9, 10, 27, 28 or 0, get the generic icon.
            default:
                return R.drawable.x_wea;
        }
    }

    /**
     * "MM/dd" of the four days after the given day (epoch milliseconds).
     */
    public static List<String> getDayLabels(long epochMillis) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochMillis);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // The day is advanced before formatting, so the first label is the day after the given
            // one; Calendar carries the change across month and year ends.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            labels.add(format.format(calendar.getTime()));
        }
        return labels;
    }

    /**
     * The service's EpochDate (seconds) as milliseconds.
     */
    public static long parseEpochDate(String epochDate) {
        // Example: "86400" gives 86400000; text that is not a whole number throws
        // NumberFormatException.
        return Long.parseLong(epochDate.trim()) * 1000L;
    }
}
