package com.jalvavo.speedtest.netmaster.utils;

/**
 * Formats a duration for the "protected for" label, e.g. "1 h 5 min " or "12 min ".
 */
public class TimeFormatter {

    public static String formatDuration(long ms) {
        long minutes = ms / 60000;
        long hours = minutes / 60;
        if (hours > 0) {
            return hours + " h " + (minutes % 60) + " min ";
        }
        return minutes + " min ";
    }
}
