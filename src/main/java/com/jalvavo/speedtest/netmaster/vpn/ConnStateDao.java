/*
 * Reads the connection state rows exposed at VpnProvider's connStateUri and returns one as
 * ContentValues, logging each row it sees.
 */
package com.jalvavo.speedtest.netmaster.vpn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

public class ConnStateDao {

    private static final String TAG = ConnStateDao.class.getSimpleName();

    /**
     * Each row overwrites values, so the last row is returned; null comes back when the cursor is
     * null, has no rows, or the first row fails to read.
     */
    public static ContentValues queryConnState(Context context) {

        ContentValues values = null;
        try {
            Cursor cursor = context.getContentResolver().query(VpnProvider.ConnStateColumns.connStateUri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);

                    AppLogger.log(TAG, "queryState: _id=" + values.getAsString(BaseColumns._ID)
                            + " column_conn_state=" + values.getAsString("column_conn_state"));
                }

                cursor.close();
            }

            if (values == null) {
                AppLogger.log(TAG, "queryState: 暂无数据");
            }

        } catch (Exception e) {
            // Failures are only logged; a row read before the failure is still returned.
            AppLogger.log(TAG, "Exception occur--->" + e);
        }

        return values;
    }
}
