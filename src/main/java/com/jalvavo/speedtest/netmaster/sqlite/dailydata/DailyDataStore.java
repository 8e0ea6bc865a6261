/*
 * Stores one data amount per day number through DailyDataProvider: saveDayData writes the value
 * for a day, replacing an existing row, and getDataOfDay reads it back. Both methods select rows
 * by day_of_year bound to the day's decimal string, so the day number is the key.
 */
package com.jalvavo.speedtest.netmaster.sqlite.dailydata;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.sqlite.dailydata.DailyDataContract.DailyDataColumns;

public class DailyDataStore {
    String[] projection = new String[]{DailyDataColumns._ID, "data_of_day", "day_of_year"};
    private final ContentResolver resolver;

    private DailyDataStore() {
        resolver = BoosterApplication.getAppContext().getContentResolver();
    }

    public static DailyDataStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM builds the single
     * instance once and lazily without explicit locking.
     */
    private static class SingletonHolder {
        private static final DailyDataStore INSTANCE = new DailyDataStore();
    }

    public void saveDayData(int day, long data) {
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("day_of_year", day);
            values.put("data_of_day", data);
            // The existence query picks the write: for day 45 the argument is "45", and a matching
            // row is updated while no match leads to an insert.
            cursor = resolver.query(DailyDataColumns.CONTENT_URI, projection, "day_of_year" + "=?", new String[]{String.valueOf(day)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                resolver.update(DailyDataColumns.CONTENT_URI, values, "day_of_year" + "=?", new String[]{String.valueOf(day)});
            } else {
                resolver.insert(DailyDataColumns.CONTENT_URI, values);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; the caller is not told the value was not saved.
            AppLogger.info("daily", "saveDayData failed day = " + day + " error = " + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    public long getDataOfDay(int day) {
        Cursor c = null;
        try {
            c = resolver.query(DailyDataColumns.CONTENT_URI, projection, "day_of_year" + "=?", new String[]{String.valueOf(day)}, null);
            if (c != null && c.moveToFirst()) {
                // Reads only the first matching row; getColumnIndexOrThrow throws
                // IllegalArgumentException if the column is absent, which the catch below handles.
                return c.getLong(c.getColumnIndexOrThrow("data_of_day"));
            }
        } catch (IllegalArgumentException e) {
           e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        // A null cursor, no row or a caught IllegalArgumentException all yield 0, so a day with no
        // record reads as zero data.
        return 0;

    }
}
