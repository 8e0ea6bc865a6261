/*
 * Exposes the wifi_check table through content URIs, with code 1 for the whole collection and code
 * 2 for a single row named by a numeric id at the end of the path. Every operation switches on the
 * matched code to choose the table and any id condition, then runs against the database from the
 * shared helper. Writes that reach the database call notifyChange on the URI, and query cursors
 * subscribe to that URI, so open result sets learn of later inserts, updates and deletes.
 */
package com.jalvavo.speedtest.netmaster.sqlite.wificheck;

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

import java.util.HashMap;
import java.util.Map;

public class WifiCheckProvider extends ContentProvider {

    /**
     * Identity mapping of the four exposed columns; when the caller passes a null projection, the
     * builder selects all of them.
     */
    private static Map<String, String> PROJECTION_MAP = new HashMap<>();

    private UriMatcher uriMatcher;

    private DatabaseHelper dbHelper;

    static {
        PROJECTION_MAP.put(WifiCheckContract.WifiCheckColumns._ID, WifiCheckContract.WifiCheckColumns._ID);
        PROJECTION_MAP.put(WifiCheckContract.WifiCheckColumns.SSID, WifiCheckContract.WifiCheckColumns.SSID);
        PROJECTION_MAP.put(WifiCheckContract.WifiCheckColumns.RISK_LEVEL, WifiCheckContract.WifiCheckColumns.RISK_LEVEL);
        PROJECTION_MAP.put(WifiCheckContract.WifiCheckColumns.LAST_RECORD_TIME, WifiCheckContract.WifiCheckColumns.LAST_RECORD_TIME);
    }

    @Override
    public boolean onCreate() {
        dbHelper = DatabaseHelper.getInstance(getContext());
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // These codes are the values that query, getType, insert, delete and update switch on; the
        // '#' pattern accepts only digits.
        uriMatcher.addURI(WifiCheckContract.AUTHORITY, "wificheck", 1);
        uriMatcher.addURI(WifiCheckContract.AUTHORITY, "wificheck/#", 2);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            switch (uriMatcher.match(uri)) {
                case 1:
                    qb.setTables("wifi_check");
                    qb.setProjectionMap(PROJECTION_MAP);
                    break;
                case 2:
                    qb.setTables("wifi_check");
                    qb.setProjectionMap(PROJECTION_MAP);
                    // A URI ending in /wificheck/3 has path segment 1 equal to 3, so rows are
                    // limited to _id=3 in addition to any caller selection.
                    qb.appendWhere(WifiCheckContract.WifiCheckColumns._ID + "=" + uri.getPathSegments().get(1));
                    break;
                default:
                    AppLogger.error("Unknown URI " + uri);
            }
            // If this call or the line after it throws, the catch below swallows the exception and
            // the method returns null.
            cursor = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            // Registers the cursor for change notifications on the same URI that the write methods
            // notify.
            cursor.setNotificationUri(BoosterApplication.getAppContext().getContentResolver(), uri);
        }catch (Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the directory type for code 1, the item type for code 2, and an empty string for
        // anything else.
        String type = "";
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/vnd.com.jalvavo.speedtest.netmaster.list";
                break;
            case 2:
                type = "vnd.android.cursor.item/vnd.com.jalvavo.speedtest.netmaster.item";
                break;
            default:
                AppLogger.error("Unkown Uri :" + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        ContentValues values;
        long rowId;
        if (contentValues != null) {
            // Works on a copy of the caller's values, and a null argument becomes an empty set, so
            // the database insert never receives null.
            values = new ContentValues(contentValues);
        } else {
            values = new ContentValues();
        }

        Uri result = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                rowId = dbHelper.getWritableDatabase().insert("wifi_check", "", values);
                // A positive row id such as 12 gives a URI ending in /wificheck/12, which is also
                // announced to observers. A failed insert returns an empty URI, and an unmatched
                // URI returns null.
                if (rowId > 0) {
                    result = ContentUris.withAppendedId(uri, rowId);
                    BoosterApplication.getAppContext().getContentResolver().notifyChange(result, null);
                } else {
                    AppLogger.error("Failed insert");
                    result = Uri.parse("");
                }
                break;
            default:
                AppLogger.error("Unknown URI " + uri);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
                result = db.delete("wifi_check", selection, selectionArgs);
                break;
            case 2:
                String id = uri.getPathSegments().get(1);
                // Parenthesizing the caller's selection keeps it from overriding the id test, for
                // example _id=3 AND (ssid=? OR ssid=?).
                result = db.delete("wifi_check", WifiCheckContract.WifiCheckColumns._ID + "=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : ""), selectionArgs);
                break;
            default:
                AppLogger.error("Unknown URI " + uri);
                return result;
        }
        // Reached only for matched URIs; it fires even when zero rows were deleted.
        BoosterApplication.getAppContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
                result = db.update("wifi_check", contentValues, selection, selectionArgs);
                break;
            case 2:
                String id = uri.getPathSegments().get(1);
                // Same id-and-selection combination as delete, so a code 2 update affects at most
                // one row.
                result = db.update("wifi_check", contentValues,
                        WifiCheckContract.WifiCheckColumns._ID + "=" + id
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;
            default:
                AppLogger.error("Unknown URI " + uri);
                return result;
        }
        // Notifies observers of the URI whatever the update count; an unmatched URI has already
        // returned -1 without notifying.
        BoosterApplication.getAppContext().getContentResolver().notifyChange(uri, null);
        return result;
    }
}
