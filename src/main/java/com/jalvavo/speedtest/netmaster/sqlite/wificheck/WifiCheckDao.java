/*
 * Records and looks up per-network check results through the content resolver and the wificheck
 * URI, so all access passes through the provider. One lazily created instance holds the resolver,
 * taken from the application context. Writing is an upsert keyed by ssid; reading scans all rows
 * for the first one whose ssid equals the requested one.
 */
package com.jalvavo.speedtest.netmaster.sqlite.wificheck;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.protect.WifiCheckRecord;

public class WifiCheckDao {

    /**
     * Obtained when the instance is built, so the application context must already exist at the
     * first getInstance call.
     */
    private final ContentResolver resolver = BoosterApplication.getAppContext().getContentResolver();

    String[] PROJECTION = new String[]{WifiCheckContract.WifiCheckColumns._ID, WifiCheckContract.WifiCheckColumns.SSID,
            WifiCheckContract.WifiCheckColumns.RISK_LEVEL, WifiCheckContract.WifiCheckColumns.LAST_RECORD_TIME};

    private WifiCheckDao(){}

    /**
     * Initializing the holder class on first access creates exactly one instance.
     */
    private static class InstanceHolder{
        private final static WifiCheckDao instance = new WifiCheckDao();
    }

    public static WifiCheckDao getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Updates every row with this ssid to the given risk level and the current time in
     * milliseconds, or inserts a new row when the lookup finds none.
     */
    public void addCheckedWifi(String ssid, int riskLevel){
        Cursor cursor = null;
        try {
            AppLogger.info("mytest", "CheckDao addCheckedWifi ssid = "+ ssid);
            ContentValues values = new ContentValues();
            values.put(WifiCheckContract.WifiCheckColumns.SSID, ssid);
            values.put(WifiCheckContract.WifiCheckColumns.RISK_LEVEL, riskLevel);
            values.put(WifiCheckContract.WifiCheckColumns.LAST_RECORD_TIME, System.currentTimeMillis());
            cursor = resolver.query(WifiCheckContract.WifiCheckColumns.CONTENT_URI, PROJECTION, WifiCheckContract.WifiCheckColumns.SSID + "=?", new String[]{ssid}, null );
            if(cursor != null && cursor.getCount() > 0){
                resolver.update(WifiCheckContract.WifiCheckColumns.CONTENT_URI, values, WifiCheckContract.WifiCheckColumns.SSID + "=?", new String[]{ssid});
            }else{
                resolver.insert(WifiCheckContract.WifiCheckColumns.CONTENT_URI, values);
            }

        }catch (Exception e){
            // Failures are logged; the method has no return value to report them to the caller.
            AppLogger.info("mytest", "CheckDao addCheckedWifi failed ssid = " + ssid + " error = " + e);
        }finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Fetches all rows and compares ssids in Java rather than in SQL, returning the first match,
     * or null when none matches. A null ssid throws as soon as it is compared with a row whose
     * ssid is non-empty.
     */
    public WifiCheckRecord findBySsid(String ssid){
        Cursor cursor = null;
        WifiCheckRecord record = null;
        try {
            cursor = resolver.query(WifiCheckContract.WifiCheckColumns.CONTENT_URI, PROJECTION, null, null, null );
            while(cursor!=null && cursor.moveToNext()){
                String ssid_cursor = cursor.getString(cursor.getColumnIndexOrThrow(WifiCheckContract.WifiCheckColumns.SSID));
                int riskLevel = cursor.getInt(cursor.getColumnIndexOrThrow(WifiCheckContract.WifiCheckColumns.RISK_LEVEL));
                long lastCheckTime = cursor.getLong(cursor.getColumnIndexOrThrow(WifiCheckContract.WifiCheckColumns.LAST_RECORD_TIME));
                if(!TextUtils.isEmpty(ssid_cursor) && ssid.equals(ssid_cursor)){
                    record = new WifiCheckRecord();
                    record.setSsid(ssid_cursor);
                    record.setRiskLevel(riskLevel);
                    record.setCheckTime(lastCheckTime);
                    // Stops at the first match, so when several rows share an ssid, only the first
                    // one the cursor returns is used.
                    break;
                }
            }
        }catch (IllegalArgumentException e){
            // Raised by getColumnIndexOrThrow for a missing column. Null is then returned, because
            // a match ends the loop before any further column lookup.
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return record;
    }
}
