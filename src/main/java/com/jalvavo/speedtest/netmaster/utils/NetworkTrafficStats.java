/*
 * Reads mobile-data byte counts from NetworkStatsManager, both for the whole device and for each
 * app, over time windows. getDeviceTraffic is the shared query behind today, this month and each
 * day of the month, and every window starts from startOfToday, which is local midnight.
 * getAppTrafficSince sums the per-UID buckets in one pass and then maps each UID to an installed
 * package through the PackageManager. Query failures are printed and count as zero traffic or
 * missing entries instead of being thrown.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.traffic.AppTrafficInfo;
import com.jalvavo.speedtest.netmaster.ui.view.MultiLineChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Mobile-data usage from NetworkStatsManager (API 23+). Callers check the usage-access and
 * phone-state grants first; a failed query counts as no traffic.
 */
@TargetApi(23)
public class NetworkTrafficStats {

    /**
     * The system service that every query goes through, supplied by the caller.
     */
    private final NetworkStatsManager manager;

    public NetworkTrafficStats(NetworkStatsManager manager) {
        this.manager = manager;
    }

    /**
     * May be null; NetworkStatsManager then matches every mobile subscriber.
     */
    public String getSubscriberId(Context context, int networkType) {
        // Any exception, such as a SecurityException when the phone-state grant is missing, is
        // logged and turns into null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Exception e) {
            AppLogger.info("traficData", "no subscriber id: " + e.getMessage());
            return null;
        }
    }

    private long getDeviceTraffic(long start, long end) {
        try {
            String subscriberId = getSubscriberId(BoosterApplication.getAppContext(), ConnectivityManager.TYPE_MOBILE);
            NetworkStats.Bucket bucket = manager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, subscriberId, start, end);
            // Both directions count: received plus sent bytes on the mobile network between start
            // and end; a null bucket gives 0.
            return bucket == null ? 0 : bucket.getRxBytes() + bucket.getTxBytes();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        // Zeroing every field below the day gives local midnight, so the today window runs from
        // 00:00:00.000 up to now.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public long getTodayTraffic() {
        return getDeviceTraffic(startOfToday().getTimeInMillis(), System.currentTimeMillis());
    }

    public long getMonthTraffic() {
        Calendar start = startOfToday();
        // Moving midnight to day 1 gives the first instant of the month; on the 17th, for example,
        // the window covers 16 whole days plus today so far.
        start.set(Calendar.DAY_OF_MONTH, 1);
        return getDeviceTraffic(start.getTimeInMillis(), System.currentTimeMillis());
    }

    /**
     * One point per day of this month labelled with the day, in MB; days after today get -1.
     */
    public ArrayList<MultiLineChart.DataPoint> getDailyTrafficOfMonth() {
        ArrayList<MultiLineChart.DataPoint> data = new ArrayList<>();
        Calendar day = startOfToday();
        int today = day.get(Calendar.DAY_OF_MONTH);
        // getActualMaximum gives the real length of the month (28 to 31), so the list has one
        // point per calendar day.
        int maxDay = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 1; i <= maxDay; i++) {
            // Days after today get the -1 marker without a query and without advancing the
            // calendar.
            if (i > today) {
                data.add(new MultiLineChart.DataPoint(String.valueOf(i), -1));
                continue;
            }
            long start = day.getTimeInMillis();
            // The calendar now sits at the next midnight, which closes this day's window; add also
            // rolls over the month end correctly.
            day.add(Calendar.DAY_OF_MONTH, 1);
            // For today the window ends now instead of at tomorrow's midnight.
            long end = Math.min(day.getTimeInMillis(), System.currentTimeMillis());
            // Bytes become whole MB by two truncating integer divisions: 5,500,000 bytes give
            // 5,371 KB and then 5 MB, and anything under 1 MB shows 0.
            data.add(new MultiLineChart.DataPoint(String.valueOf(i), (int) (getDeviceTraffic(start, end) / 1024 / 1024)));
        }
        return data;
    }

    /**
     * Mobile traffic per installed non-system app since start, this app excluded; apps without
     * traffic are left out.
     */
    public List<AppTrafficInfo> getAppTrafficSince(long start, String subscriberId, PackageManager pm) {
        List<AppTrafficInfo> apps = new ArrayList<>();
        SparseArray<Long> trafficByUid = new SparseArray<>();
        NetworkStats stats = null;
        try {
            // querySummary can return several buckets for the same UID, so the loop below adds
            // them up per UID.
            stats = manager.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, start, System.currentTimeMillis());
            // A single Bucket object is refilled by getNextBucket on each pass.
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            while (stats != null && stats.hasNextBucket()) {
                stats.getNextBucket(bucket);
                long bytes = bucket.getRxBytes() + bucket.getTxBytes();
                // get with the default 0L starts a UID's total and later buckets add to it;
                // buckets of 300 and 200 bytes for one UID leave 500.
                trafficByUid.put(bucket.getUid(), trafficByUid.get(bucket.getUid(), 0L) + bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stats != null) {
                // Closing in finally releases the query even when reading the buckets failed.
                stats.close();
            }
        }

        String ownPackage = BoosterApplication.getAppContext().getPackageName();
        for (int i = 0; i < trafficByUid.size(); i++) {
            long traffic = trafficByUid.valueAt(i);
            String[] packages = pm.getPackagesForUid(trafficByUid.keyAt(i));
            // UIDs with no packages behind them and UIDs with no bytes are skipped.
            if (traffic <= 0 || packages == null) {
                continue;
            }
            // Several packages can share one UID; the first that is neither a system app nor this
            // app takes the UID's whole total, and the break keeps the total from being counted
            // again.
            for (String packageName : packages) {
                try {
                    PackageInfo info = pm.getPackageInfo(packageName, 0);
                    if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || packageName.equals(ownPackage)) {
                        continue;
                    }
                    AppTrafficInfo app = new AppTrafficInfo();
                    app.setPackageName(packageName);
                    app.setAppName(info.applicationInfo.loadLabel(pm).toString());
                    app.setVersionName(info.versionName);
                    app.setSourceDir(info.applicationInfo.sourceDir);
                    app.setInstallTime(info.firstInstallTime);
                    app.setStatus(1);
                    app.setTraffic(traffic);
                    apps.add(app);
                    break;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return apps;
    }
}
