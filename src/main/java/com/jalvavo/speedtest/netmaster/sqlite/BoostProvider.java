/*
 * Serves the boost_task table of DatabaseHelper's database to content-resolver callers. Each
 * operation first classifies the URI with uriMatcher: code 1 is the whole table ("boost") and code
 * 2 a single row ("boost/<id>"), whose id segment is added to the WHERE clause. Writes call
 * notifyChange on the app's content resolver, and query registers the returned cursor under the
 * request URI, so observers of that URI hear about later changes. Unmatched URIs are logged;
 * insert returns null and delete and update return -1 without writing.
 */
package com.jalvavo.speedtest.netmaster.sqlite;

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
import com.jalvavo.speedtest.netmaster.sqlite.BoostContract.BoostColumns;

import java.util.HashMap;

public class BoostProvider extends ContentProvider {
    /**
     * Maps each client-visible column to the same table column; once set on SQLiteQueryBuilder,
     * projections naming anything other than _id, pk_name or time are rejected.
     */
    private static HashMap<String, String> projectionMap;
    private DatabaseHelper dbHelper;
    private UriMatcher uriMatcher;

    static {
        projectionMap = new HashMap<>();
        projectionMap.put(BoostColumns._ID, BoostColumns._ID);
        projectionMap.put("pk_name", "pk_name");
        projectionMap.put("time", "time");
    }

    @Override
    public boolean onCreate() {
        // Uses the shared DatabaseHelper instance, so this table lives in the same database file
        // as the other providers' tables.
        dbHelper = DatabaseHelper.getInstance(getContext());

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 1 matches the bare "boost" path; code 2 matches "boost" followed by a numeric
        // segment, such as boost/42.
        uriMatcher.addURI("com.jalvavo.speedtest.netmaster.authority", "boost", 1);
        uriMatcher.addURI("com.jalvavo.speedtest.netmaster.authority", "boost/#", 2);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            switch (uriMatcher.match(uri)) {
                case 1:
                    qb.setTables("boost_task");
                    qb.setProjectionMap(projectionMap);
                    break;
                case 2:
                    qb.setTables("boost_task");
                    qb.setProjectionMap(projectionMap);
                    // For a URI ending in boost/42, getPathSegments() is ["boost", "42"], so
                    // get(1) gives "42" and the query gains _id=42, ANDed with any caller
                    // selection.
                    qb.appendWhere(BoostColumns._ID  + "="
                            + uri.getPathSegments().get(1));
                    break;
                default:
                    AppLogger.logError("Unknown URI " + uri);
                    break;
            }

            // The caller's selection, arguments and sort order pass through unchanged; no GROUP BY
            // or HAVING is applied.
            c = qb.query(dbHelper.getReadableDatabase(), projection, selection,
                    selectionArgs, null, null, sortOrder);
            // Ties the cursor to this URI so a later notifyChange on it reaches the cursor's
            // observers.
            c.setNotificationUri(BoosterApplication.getAppContext().getContentResolver(), uri);
        } catch (Exception e) {
            // Any failure, including a rejected column, is printed and the method returns null.
            e.printStackTrace();
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Code 1 reports a directory MIME type and code 2 an item type; anything else is logged
        // and gets an empty string.
        switch (uriMatcher.match(uri)) {
            case 1:
                return  "vnd.android.cursor.dir/vnd.com.jalvavo.speedtest.netmaster.list";

            case 2:
                return  "vnd.android.cursor.item/vnd.com.jalvavo.speedtest.netmaster.item";

            default:
                AppLogger.logError("Unkown Uri :" + uri);
                return "";
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri resultUri = null;
        ContentValues values;
        if (initialValues != null){
            // Inserts from a copy of the caller's values; null input becomes an empty
            // ContentValues.
            values = new ContentValues(initialValues);
        }
        else{
            values = new ContentValues();
        }
        // Only the table URI accepts inserts; a row URI or an unknown URI is logged and null is
        // returned.
        switch (uriMatcher.match(uri)) {
            case 1:
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                long rowId = db.insert("boost_task", "", values);
                // On success the result is the request URI plus the new id, such as boost/7, and
                // that URI is notified; a failed insert returns an empty URI rather than null.
                if (rowId > 0){
                    resultUri = ContentUris.withAppendedId(uri, rowId);
                    BoosterApplication.getAppContext().getContentResolver().notifyChange(resultUri, null);
                }
                else{
                    AppLogger.logError("Failed insert");
                    resultUri = Uri.parse("");
                }
                break;
            default:
                AppLogger.logError("Unknown URI " + uri);
                break;
        }
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Remains -1 only when the URI matches neither code.
        int count = -1;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("boost_task", where, whereArgs);
                break;
            case 2:
                String rowId = uri.getPathSegments().get(1);
                // A row delete is narrowed to that id: with id 42 and where "time<5" the clause is
                // _id=42 AND (time<5), and whereArgs bind inside the caller's part.
                count = db.delete("boost_task", BoostColumns._ID
                        + "="
                        + rowId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                        whereArgs);
                break;

            default:
                AppLogger.logError("Unknown URI " + uri);
                return count;
        }
        // Notifies the request URI after any matched delete, even when count is 0.
        BoosterApplication.getAppContext().getContentResolver().notifyChange(uri, null);
        return count;

    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        int count = -1;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update("boost_task", values, where, whereArgs);
                break;
            case 2:
                String rowId = uri.getPathSegments().get(1);
                // Same id-plus-selection clause as delete, here applied to an update.
                count = db.update("boost_task", values,BoostColumns._ID
                        + "="
                        + rowId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                        whereArgs);
                break;

            default:
                AppLogger.logError("Unknown URI " + uri);
                return count;
        }
        // As in delete, observers are told even when no row changed.
        BoosterApplication.getAppContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
