/*
 * Keeps per-network records: cacheValue hands a speed result to WifiBoosterPrefs, while isBoostDue
 * and recordBoostTime read and write boost_task rows through the content resolver at
 * BoostColumns.CONTENT_URI, which BoostProvider serves. Both boost methods select by pk_name with
 * the SSID as a bound argument, so the SSID string is the row key. recordBoostTime stamps the
 * current time and isBoostDue compares against that stamp, so a boost recorded now makes
 * isBoostDue return false for the next 15 minutes.
 */
package com.jalvavo.speedtest.netmaster.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.sqlite.BoostContract.BoostColumns;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

public class AppDatabase {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built object to other
     * threads.
     */
    private static volatile AppDatabase instance = null;
    /**
     * Column list for both queries; isBoostDue reads "time" from it by name.
     */
    String[] projection = new String[]{BoostColumns._ID, "pk_name", "time"};
    private WifiBoosterPrefs cache;
    private ContentResolver resolver;

    /**
     * BoosterApplication.getAppContext() must return a context before the first getInstance call,
     * because the constructor asks it for a content resolver.
     */
    private AppDatabase() {
        cache = WifiBoosterPrefs.getInstance();
        resolver = BoosterApplication.getAppContext().getContentResolver();
    }

    public static AppDatabase getInstance() {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = new AppDatabase();
                }
            }
        }
        return instance;
    }

    public void cacheValue(String SSID, double speed) {
        // Null or empty SSIDs are dropped before they reach the preferences.
        if (SSID == null || SSID.isEmpty())
            return;
        cache.setSpeedTest(SSID, speed);
    }

    // A boost is due unless the last recorded boost is less than 15 minutes old.
    public boolean isBoostDue(String SSID) {
        // A null cursor, no row for the SSID, or any exception all fall through to true, so an
        // unknown network counts as due.
        Cursor cursor = null;
        try {
            cursor = resolver.query(BoostColumns.CONTENT_URI, projection, "pk_name" + "=?", new String[]{SSID},null);
            if (cursor != null && cursor.moveToFirst()) {
                long time = cursor.getLong(cursor.getColumnIndex("time"));
                // The window is 900,000 ms: a boost stored at 1,000,000 and checked at 1,500,000
                // gives 500,000, under the limit, so the result is false.
                if (System.currentTimeMillis() - time < 1000 * 60 * 15)
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return true;
    }


    public void recordBoostTime(String SSID) {
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("pk_name", SSID);
            values.put("time", System.currentTimeMillis());
            // The existence query picks the write: a row with this pk_name is updated in place,
            // otherwise a new row is inserted.
            cursor = resolver.query(BoostColumns.CONTENT_URI, projection, "pk_name" + "=?", new String[]{SSID}, null);
            if (cursor != null && cursor.getCount() > 0) {
                resolver.update(BoostColumns.CONTENT_URI, values, "pk_name" + "=?", new String[]{SSID});
            } else {
                resolver.insert(BoostColumns.CONTENT_URI, values);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller gets no signal that the time was
            // not stored.
            AppLogger.info("boost", "recordBoostTime failed SSID = " + SSID + " error = " + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }
}
