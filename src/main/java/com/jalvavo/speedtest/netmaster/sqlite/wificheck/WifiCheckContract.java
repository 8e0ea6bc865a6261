/*
 * Defines the content URI and column names for per-network check records, and builds the SQL
 * creating their table, wifi_check. The provider and DAO in this package address the table by
 * these names.
 */
package com.jalvavo.speedtest.netmaster.sqlite.wificheck;

import android.net.Uri;
import android.provider.BaseColumns;

public class WifiCheckContract {

    static final String AUTHORITY = "com.jalvavo.speedtest.netmaster.authority.wificheck";

    public static final class WifiCheckColumns implements BaseColumns {

        static final Uri CONTENT_URI = Uri.parse("content://" + WifiCheckContract.AUTHORITY + "/wificheck");

        public static final String RISK_LEVEL = "risk_level";

        public static final String SSID = "ssid";

        public static final String LAST_RECORD_TIME = "last_record_time";

        /**
         * Returns a buffer that the caller must convert to a string. The ssid defaults to empty
         * text, and the risk level and record time to zero.
         */
        public static StringBuffer createTableSql(){
            return new StringBuffer("CREATE TABLE IF NOT EXISTS ")
                    .append("wifi_check").append(" ( ")
                    .append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(SSID).append(" TEXT NOT NULL DEFAULT '', ")
                    .append(RISK_LEVEL).append(" INTEGER DEFAULT 0, ")
                    .append(LAST_RECORD_TIME).append(" INTEGER DEFAULT 0 ")
                    .append(")");
        }

    }
}
