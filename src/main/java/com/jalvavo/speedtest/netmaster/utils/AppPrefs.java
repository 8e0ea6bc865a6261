package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavo.speedtest.netmaster.BoosterApplication;

import java.util.List;

/**
 * Lock-screen and weather settings and caches. Every value is kept as a string: strings as they
 * are, everything else as Gson JSON, so a value written by put can be read by get, getLong or
 * getString alike.
 */
public class AppPrefs {

    private static volatile AppPrefs instance;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

    private AppPrefs() {
        prefs = BoosterApplication.getAppContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        String text = value instanceof String ? (String) value : gson.toJson(value);
        prefs.edit().putString(key, text).apply();
    }

    public void putObject(String key, Object value) {
        put(key, value);
    }

    public void putList(String key, List<?> list) {
        put(key, list);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    /**
     * Null when the key is missing or its text does not parse as the class.
     */
    public <T> T get(String key, Class<T> cls) {
        String text = prefs.getString(key, null);
        if (text == null) {
            return null;
        }
        if (cls == String.class) {
            return cls.cast(text);
        }
        try {
            return gson.fromJson(text, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public <T> List<T> getList(String key, Class<T> cls) {
        String text = prefs.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            return gson.fromJson(text, TypeToken.getParameterized(List.class, cls).getType());
        } catch (Exception e) {
            return null;
        }
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public long getLong(String key) {
        Long value = get(key, Long.class);
        return value == null ? 0 : value;
    }

    private boolean getBoolean(String key, boolean defValue) {
        Boolean value = get(key, Boolean.class);
        return value == null ? defValue : value;
    }

    public boolean isAdEnabled() {
        return getBoolean("ad_enabled", true);
    }

    /**
     * The lock screen's master switch: the screen-on starter, the unlock boost and the locker's
     * stopped state all follow it.
     */
    public boolean isBackgroundEnabled() {
        return getBoolean("background_enabled", true);
    }

    public boolean isUnlockBoostEnabled() {
        return getBoolean("unlock_boost_enabled", true);
    }

    public boolean isUnlockBoostAdEnabled() {
        return getBoolean("unlock_boost_ad_enabled", true);
    }

    /**
     * 0 when unset; the lock screen then uses 6 hours.
     */
    public int getUnlockBoostHours() {
        Integer value = get("unlock_boost_hours", Integer.class);
        return value == null ? 0 : value;
    }

    /**
     * The last boost of any kind, the same record the home tab reads.
     */
    public long getLastBoostTime() {
        return WifiBoosterPrefs.getInstance().getLastBoosterTime();
    }
}
