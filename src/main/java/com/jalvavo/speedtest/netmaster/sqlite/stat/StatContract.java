/*
 * Defines the content URI and column names for per-package statistics rows, and builds the SQL
 * that creates their table, stat_task. The provider and DAO in this package address the table by
 * these same names.
 */
package com.jalvavo.speedtest.netmaster.sqlite.stat;

import android.net.Uri;
import android.provider.BaseColumns;

public class StatContract {

    static final String AUTHORITY = "com.jalvavo.speedtest.netmaster.authority.stat";

    public static final class StatColumns implements BaseColumns {

        /**
         * Points at the collection path that the provider registers as URI code 1; appending a
         * numeric id selects a single row instead.
         */
        static final Uri CONTENT_URI = Uri.parse("content://" + StatContract.AUTHORITY + "/stat");

        public static final String PKG_NAME = "pkg_name";

        public static final String UPDATE_TIME = "update_time";

        public static final String LAST_REBOOT_STAT = "last_reboot_stat";

        public static final String  MONTH_STAT = "month_stat";

        /**
         * Returns a buffer that the caller must turn into a string. Package name defaults to empty
         * text, the two statistics to zero, and the update time to zero.
         */
        public static StringBuffer createTableSql(){
            return new StringBuffer("CREATE TABLE IF NOT EXISTS ")
                    .append("stat_task").append(" ( ")
                    .append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(PKG_NAME).append(" TEXT NOT NULL DEFAULT '', ")
                    .append(LAST_REBOOT_STAT).append(" REAL DEFAULT 0, ")
                    .append(MONTH_STAT).append(" REAL DEFAULT 0, ")
                    .append(UPDATE_TIME).append(" INTEGER DEFAULT 0 ")
                    .append(")");
        }

    }
}
