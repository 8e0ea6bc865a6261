/*
 * Reads and writes per-package statistics through the content resolver and the stat URI, so every
 * access passes through the provider rather than the database. A single lazily created instance
 * holds the resolver, taken from the application context when that instance is built. Writes are
 * upserts keyed by package name, and reads turn each row into a DailyStat object.
 */
package com.jalvavo.speedtest.netmaster.sqlite.stat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.stat.DailyStat;

import java.util.ArrayList;
import java.util.List;

public class StatDao {

    /**
     * Captured once at construction, so the application context must exist before the first
     * getInstance call.
     */
    private final ContentResolver resolver = BoosterApplication.getAppContext().getContentResolver();

    String[] PROJECTION = new String[]{StatContract.StatColumns._ID, StatContract.StatColumns.PKG_NAME, StatContract.StatColumns.LAST_REBOOT_STAT,
            StatContract.StatColumns.MONTH_STAT, StatContract.StatColumns.UPDATE_TIME};

    private StatDao(){}

    /**
     * The holder class is initialized on first access, which builds the one instance lazily and
     * relies on class initialization to avoid creating it twice.
     */
    private static class InstanceHolder{
        private final static StatDao instance = new StatDao();
    }

    public static StatDao getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Inserts a row for the package. If at least one row already has that name, it instead
     * overwrites every such row with the new values and the current time in milliseconds.
     */
    public void addDailyData(String pkgName, double rebootStat, double monthStat){
        Cursor cursor = null;
        try {
            AppLogger.debug("task", "addDailyData pkg = " + pkgName);
            ContentValues values = new ContentValues();
            values.put(StatContract.StatColumns.PKG_NAME, pkgName);
            values.put(StatContract.StatColumns.LAST_REBOOT_STAT, rebootStat);
            values.put(StatContract.StatColumns.MONTH_STAT, monthStat);
            values.put(StatContract.StatColumns.UPDATE_TIME, System.currentTimeMillis());
            // This lookup only decides between update and insert; none of its rows are read.
            cursor = resolver.query(StatContract.StatColumns.CONTENT_URI, PROJECTION, StatContract.StatColumns.PKG_NAME + "=?", new String[]{pkgName}, null );
            if(cursor != null && cursor.getCount() > 0){
                resolver.update(StatContract.StatColumns.CONTENT_URI, values, StatContract.StatColumns.PKG_NAME + "=?", new String[]{pkgName});
            }else{
                resolver.insert(StatContract.StatColumns.CONTENT_URI, values);
            }

        }catch (Exception e){
            // Failures are logged; the method has no return value to report them to the caller.
            AppLogger.debug("task", "addDailyData failed pkg = " + pkgName + " error = " + e);
        }finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Returns every row whose package name is non-empty, mapping the reboot column to base traffic
     * and the month column to daily offset. An empty table or a null cursor yields an empty list.
     */
    public List<DailyStat> queryAllDailyData(){
        List<DailyStat> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(StatContract.StatColumns.CONTENT_URI, PROJECTION, null, null, null );
            while(cursor!=null && cursor.moveToNext()){
                String pkgName = cursor.getString(cursor.getColumnIndexOrThrow(StatContract.StatColumns.PKG_NAME));
                double rebootStat = cursor.getDouble(cursor.getColumnIndexOrThrow(StatContract.StatColumns.LAST_REBOOT_STAT));
                double monthStat = cursor.getDouble(cursor.getColumnIndexOrThrow(StatContract.StatColumns.MONTH_STAT));
                long updateTime = cursor.getLong(cursor.getColumnIndexOrThrow(StatContract.StatColumns.UPDATE_TIME));
                if(!TextUtils.isEmpty(pkgName)){
                    DailyStat stat = new DailyStat();
                    stat.setPackageName(pkgName);
                    stat.setBaseTraffic(rebootStat);
                    stat.setDailyOffset(monthStat);
                    stat.setUpdateTime(updateTime);
                    list.add(stat);
                }
            }
        }catch (IllegalArgumentException e){
            // Thrown by getColumnIndexOrThrow when a column is absent; the rows gathered before it
            // are still returned.
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
}
