/*
 * Opens the SQLite file wifi_boost.db at schema version 1 and creates its tables. onCreate builds
 * the boost, stat, wifi-check and daily tables when the file is first created, and onOpen
 * re-issues the stat, wifi-check and daily statements on every open. BoostProvider and
 * DailyDataProvider both obtain it through getInstance, so they share one helper and one database.
 */
package com.jalvavo.speedtest.netmaster.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.sqlite.dailydata.DailyDataContract;
import com.jalvavo.speedtest.netmaster.sqlite.stat.StatContract;
import com.jalvavo.speedtest.netmaster.sqlite.wificheck.WifiCheckContract;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance = null;


    /**
     * Fixed at version 1 with no cursor factory.
     */
    private DatabaseHelper(Context context) {
        super(context, "wifi_boost.db", null, 1);
    }

    /**
     * Class-level locking makes construction happen once; the context from the first call is the
     * one kept and later contexts are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        synchronized (DatabaseHelper.class) {
            if (instance == null) {
                instance = new DatabaseHelper(context);
            }
        }

        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLogger.logDebug("db", "DatabaseHelper  onCreate");
        // Runs only when the database file is new; each contract supplies its own CREATE
        // statement.
        db.execSQL(BoostContract.BoostColumns.getCreateTableSql().toString());
        db.execSQL(StatContract.StatColumns.createTableSql().toString());
        db.execSQL(WifiCheckContract.WifiCheckColumns.createTableSql().toString());
        db.execSQL(DailyDataContract.DailyDataColumns.getCreateTableSql().toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // The daily statement uses IF NOT EXISTS, so repeating it on each open leaves an existing
        // daily_data table and its rows as they are.
        db.execSQL(StatContract.StatColumns.createTableSql().toString());
        db.execSQL(WifiCheckContract.WifiCheckColumns.createTableSql().toString());
        db.execSQL(DailyDataContract.DailyDataColumns.getCreateTableSql().toString());
    }

}
