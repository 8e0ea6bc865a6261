/*
 * Defines the boost table: the content URI that BoostProvider matches and the CREATE statement
 * that DatabaseHelper runs for boost_task.
 */
package com.jalvavo.speedtest.netmaster.sqlite;

import android.net.Uri;
import android.provider.BaseColumns;

public class BoostContract {

    public static final class BoostColumns implements BaseColumns {

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalvavo.speedtest.netmaster.authority/boost");


        /**
         * Yields "CREATE TABLE IF NOT EXISTS boost_task ( _id INTEGER PRIMARY KEY AUTOINCREMENT,
         * pk_name TEXT NOT NULL DEFAULT '', time INTEGER DEFAULT 0 )", which runs without error on
         * a database that already has the table.
         */
        public static StringBuffer getCreateTableSql() {
            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE IF NOT EXISTS ")
                    .append("boost_task")
                    .append(" ( ")
                    .append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("pk_name" + " TEXT NOT NULL DEFAULT '', ")
                    .append("time" + " INTEGER DEFAULT 0 ")
                    .append(")");

            return sb;
        }
    }
}
