/*
 * Fixed ad placement names, each given by its own static getter, so callers read a placement
 * through a method call rather than a shared constant.
 */
package com.jalvavo.speedtest.netmaster.config;

/**
 * Ad placement names handed to the ad stand-ins.
 */
public class AppConfig {

    /**
     * Holds only static getters, and each one returns the same literal on every call.
     */
    public static class AdConfig {

        public static String getUnlockBoostPlacement() {
            return "unlock_boost";
        }

        public static String getWeatherPage() {
            return "weather";
        }

        public static String getFullScreenAdPos() {
            return "full_screen";
        }

        public static String getInsertAdPos() {
            return "insert";
        }

        public static String getNativeAdPos() {
            return "native";
        }
    }
}
