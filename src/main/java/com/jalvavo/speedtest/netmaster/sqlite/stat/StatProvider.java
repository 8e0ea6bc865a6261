/*
 * Serves the stat_task table to content resolver clients, mapping the collection URI to code 1 and
 * a URI ending in a numeric row id to code 2. Each operation matches the URI, builds the table and
 * where clause for that code, and runs it on the shared database helper. Writes that reach the
 * database notify observers of the URI, and query results register for those notifications. As a
 * result, cursors opened by one client are told about changes made by another.
 */
package com.jalvavo.speedtest.netmaster.sqlite.stat;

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

public class StatProvider extends ContentProvider{

    /**
     * Maps each exposed column to itself; once it is set, the query builder expands a null
     * projection into these five columns.
     */
    private static Map<String, String> PROJECTION_MAP = new HashMap<>();

    private UriMatcher uriMatcher;

    private DatabaseHelper dbHelper;

    static {
        PROJECTION_MAP.put(StatContract.StatColumns._ID, StatContract.StatColumns._ID);
        PROJECTION_MAP.put(StatContract.StatColumns.PKG_NAME, StatContract.StatColumns.PKG_NAME);
        PROJECTION_MAP.put(StatContract.StatColumns.LAST_REBOOT_STAT, StatContract.StatColumns.LAST_REBOOT_STAT);
        PROJECTION_MAP.put(StatContract.StatColumns.MONTH_STAT, StatContract.StatColumns.MONTH_STAT);
        PROJECTION_MAP.put(StatContract.StatColumns.UPDATE_TIME, StatContract.StatColumns.UPDATE_TIME);
    }

    @Override
    public boolean onCreate() {
        // The codes 1 and 2 registered here drive every switch below; '#' only matches a path
        // segment made of digits.
        dbHelper = DatabaseHelper.getInstance(getContext());
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(StatContract.AUTHORITY, "stat", 1);
        uriMatcher.addURI(StatContract.AUTHORITY, "stat/#", 2);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            switch (uriMatcher.match(uri)) {
                case 1:
                    qb.setTables("stat_task");
                    qb.setProjectionMap(PROJECTION_MAP);
                    break;
                case 2:
                    qb.setTables("stat_task");
                    qb.setProjectionMap(PROJECTION_MAP);
                    // For a URI ending in /stat/5, path segment 1 is 5, which gives the fixed
                    // condition _id=5; the builder then joins this with the caller's selection.
                    qb.appendWhere(StatContract.StatColumns._ID + "=" + uri.getPathSegments().get(1));
                    break;
                default:
                    AppLogger.error("Unknown URI " + uri);
            }
            // Any exception from here on is caught below, and null is returned in place of a
            // cursor.
            cursor = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to the request URI, so the notifyChange calls in insert, update and
            // delete mark it as changed.
            cursor.setNotificationUri(BoosterApplication.getAppContext().getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {

        // Code 1 reports a directory type and code 2 a single-item type; an unmatched URI yields
        // an empty string.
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
            // Copies the caller's values into a fresh instance, and a null argument becomes an
            // empty one, so the database insert never receives null.
            values = new ContentValues(contentValues);
        } else {
            values = new ContentValues();
        }

        Uri result = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                rowId = dbHelper.getWritableDatabase().insert("stat_task", "", values);
                // The database insert returns -1 on failure. A new id such as 7 gives a URI ending
                // in /stat/7, which is announced to observers. A failure returns an empty URI, and
                // an unmatched URI returns null.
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
        // Stays -1 only for an unmatched URI, which returns before any change notification.
        int result = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
                result = db.delete("stat_task", selection, selectionArgs);
                break;
            case 2:
                String id = uri.getPathSegments().get(1);
                // The caller's selection is wrapped in parentheses so its own OR terms cannot
                // widen the id condition, for example _id=5 AND (pkg_name=?).
                result = db.delete("stat_task", StatContract.StatColumns._ID + "=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : ""), selectionArgs);
                break;
            default:
                AppLogger.error("Unknown URI " + uri);
                return result;
        }
        // Notifies observers even when no row was deleted, since the count is not checked.
        BoosterApplication.getAppContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
                result = db.update("stat_task", contentValues, selection, selectionArgs);
                break;
            case 2:
                String id = uri.getPathSegments().get(1);
                // Uses the same id-plus-selection combination as delete, so a code 2 update
                // touches at most the row with that id.
                result = db.update("stat_task", contentValues,
                        StatContract.StatColumns._ID + "=" + id
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;
            default:
                AppLogger.error("Unknown URI " + uri);
                return result;
        }
        // Observers are told of the change no matter how many rows were updated.
        BoosterApplication.getAppContext().getContentResolver().notifyChange(uri, null);
        return result;
    }
}
