/*
 * Describes the daily_data table: the content URI that DailyDataProvider matches, visible only
 * inside this package, and the CREATE statement DatabaseHelper runs.
 */
package com.jalvavo.speedtest.netmaster.sqlite.dailydata;

import android.net.Uri;
import android.provider.BaseColumns;

public class DailyDataContract {

    public static final class DailyDataColumns implements BaseColumns {

        /**
         * The content:// style URL for this table
         */
        static final Uri CONTENT_URI = Uri.parse("content://com.jalvavo.speedtest.netmaster.authority.dailydata/dailydata");


        /**
         * Yields "CREATE TABLE IF NOT EXISTS daily_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT,
         * day_of_year REAL DEFAULT 0, data_of_day REAL DEFAULT 0)", so both value columns are REAL
         * and default to 0.
         */
        public static StringBuffer getCreateTableSql() {
            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE IF NOT EXISTS ")
                    .append("daily_data")
                    .append(" ( ")
                    .append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("day_of_year" + " REAL DEFAULT 0, ")
                    .append("data_of_day" + " REAL DEFAULT 0")
                    .append(")");

            return sb;
        }
    }
}
