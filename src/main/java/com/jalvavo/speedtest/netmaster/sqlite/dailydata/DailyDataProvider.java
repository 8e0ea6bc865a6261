/*
 * Exposes the daily_data table of the shared DatabaseHelper database under the dailydata
 * authority, built the same way as BoostProvider. A UriMatcher splits requests into whole-table
 * (code 1, "dailydata") and single-row (code 2, "dailydata/<id>") forms, and the row id is put
 * into the WHERE clause. Each matched delete or update, and each successful insert, notifies
 * observers of the URI. DailyDataStore reads and writes through it. Unmatched URIs are logged;
 * insert returns null and delete and update return -1 for them.
 */
package com.jalvavo.speedtest.netmaster.sqlite.dailydata;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.sqlite.DatabaseHelper;
import com.jalvavo.speedtest.netmaster.sqlite.dailydata.DailyDataContract.DailyDataColumns;

import java.util.HashMap;
import java.util.Map;

public class DailyDataProvider extends ContentProvider {
    /**
     * Permits only _id, data_of_day and day_of_year in query projections; other names make
     * SQLiteQueryBuilder reject the query.
     */
    private static Map<String, String> projectionMap;
    private DatabaseHelper dbHelper;
    private UriMatcher uriMatcher;

    static {
        projectionMap = new HashMap<>();
        projectionMap.put(DailyDataColumns._ID, DailyDataColumns._ID);
        projectionMap.put("data_of_day", "data_of_day");
        projectionMap.put("day_of_year", "day_of_year");

    }

    @Override
    public boolean onCreate() {
        // Same DatabaseHelper singleton as BoostProvider, so daily_data sits in wifi_boost.db.
        dbHelper = DatabaseHelper.getInstance(getContext());

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority ends in ".dailydata" and must match DailyDataColumns.CONTENT_URI for
        // DailyDataStore's calls to reach this provider.
        uriMatcher.addURI("com.jalvavo.speedtest.netmaster.authority.dailydata", "dailydata", 1);
        uriMatcher.addURI("com.jalvavo.speedtest.netmaster.authority.dailydata","dailydata/#", 2);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            switch (uriMatcher.match(uri)) {
                case 1:
                    qb.setTables("daily_data");
                    qb.setProjectionMap(projectionMap);
                    break;
                case 2:
                    qb.setTables("daily_data");
                    qb.setProjectionMap(projectionMap);
                    // For a URI ending in dailydata/3 the segments are ["dailydata", "3"], giving
                    // _id=3 as a fixed condition joined with the caller's selection.
                    qb.appendWhere(DailyDataColumns._ID + "=" + uri.getPathSegments().get(1));
                    break;
                default:
                    AppLogger.logError("Unknown URI " + uri);
                    break;
            }

            // Projection, selection, arguments and sort order pass straight through to the
            // builder.
            c = qb.query(dbHelper.getReadableDatabase(), projection, selection,
                    selectionArgs, null, null, sortOrder);
            // Registers the cursor under the request URI so later notifyChange calls on it reach
            // the cursor's observers.
            c.setNotificationUri(BoosterApplication.getAppContext().getContentResolver(), uri);
        } catch (Exception e) {
            // Errors are printed and null is returned, which DailyDataStore treats as no data.
            e.printStackTrace();
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Directory MIME type for the table, item type for one row, and an empty string with a
        // logged error otherwise.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.com.jalvavo.speedtest.netmaster.list";

            case 2:
                return "vnd.android.cursor.item/vnd.com.jalvavo.speedtest.netmaster.item";

            default:
                AppLogger.logError("Unkown Uri :" + uri);
                return "";
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri;
        // Works on a copy of the caller's values; null input becomes an empty set.
        ContentValues contentValues = values != null ? new ContentValues(values) : new ContentValues();
        switch (uriMatcher.match(uri)) {
            case 1:
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                long id = db.insert("daily_data", "", contentValues);
                // SQLiteDatabase.insert returns -1 on error, so a positive id means success; the
                // result is then a URI such as dailydata/12, and that URI is notified, while
                // failure yields an empty URI.
                if (id > 0) {
                    resultUri = ContentUris.withAppendedId(uri, id);
                    BoosterApplication.getAppContext().getContentResolver().notifyChange(resultUri, null);
                } else {
                    AppLogger.logError("Failed insert");
                    resultUri = Uri.parse("");
                }
                break;
            default:
                AppLogger.logError("Unknown URI " + uri);
                resultUri = null;
                break;
        }
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("daily_data", selection, selectionArgs);
                break;
            case 2:
                String rowId = uri.getPathSegments().get(1);
                // With id 3 and selection "data_of_day>0" the clause becomes _id=3 AND
                // (data_of_day>0); selectionArgs bind inside the caller's part.
                count = db.delete("daily_data", DailyDataColumns._ID + "=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default:
                AppLogger.logError("Unknown URI " + uri);
                // Returns before notifying, so an unknown URI raises no change event.
                return -1;
        }
        // Fires for any matched delete, including one that removed nothing.
        BoosterApplication.getAppContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update("daily_data", values, selection, selectionArgs);
                break;
            case 2:
                String rowId = uri.getPathSegments().get(1);
                // Same id-plus-selection clause as delete, applied to an update.
                count = db.update("daily_data", values, DailyDataColumns._ID+ "=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default:
                AppLogger.logError("Unknown URI " + uri);
                return -1;
        }
        // As with delete, observers are told even when count is 0.
        BoosterApplication.getAppContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
