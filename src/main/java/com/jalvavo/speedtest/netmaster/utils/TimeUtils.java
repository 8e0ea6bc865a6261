package com.jalvavo.speedtest.netmaster.utils;

import java.util.Calendar;

public class TimeUtils {

    /**
     * Compares a stored time with now: -1 never stored (or later than now), 0 the same day,
     * 1 a new day, 2 a new month.
     */
    public static int getDayDiff(long time) {
        long now = System.currentTimeMillis();
        if (time <= 0 || time > now) {
            return -1;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        if (then.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                || then.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
            return 2;
        }
        return then.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH) ? 1 : 0;
    }

    /**
     * Whole calendar days from the given time to today (0 on the same day).
     */
    public static long getDayOffset(long time) {
        Calendar then = startOfDay(time);
        Calendar today = startOfDay(System.currentTimeMillis());
        return Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / (24 * 3600 * 1000.0));
    }

    /**
     * The start of tomorrow, in wall-clock milliseconds.
     */
    public static long getNextDayStart() {
        Calendar day = startOfDay(System.currentTimeMillis());
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day.getTimeInMillis();
    }

    private static Calendar startOfDay(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
