/*
 * Wraps the private "language_prefs" SharedPreferences file in a small typed store for string and
 * boolean values. Each getInstance call builds a new Store over the same file, so instances see
 * the same data and none needs to be kept. Writes use apply, which updates memory at once and
 * saves to disk in the background.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The language choice store. It works with any Context, also before an activity is attached.
 */
public class PrefsHelper {

    public static class Store {
        private final SharedPreferences prefs;

        private Store(Context context) {
            prefs = context.getSharedPreferences("language_prefs", Context.MODE_PRIVATE);
        }

        public static Store getInstance(Context context) {
            return new Store(context);
        }

        public void put(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        public void put(String key, boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }

        public String get(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        public boolean get(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }
    }
}
