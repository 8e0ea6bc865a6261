/*
 * Supplies traffic totals in bytes for today and for the month, plus a per-day chart of the
 * current month. On Android M and later it reads NetworkStatsManager through NetworkTrafficStats,
 * but only when AppUtils.getUsageStatsMode() returns 0 and READ_PHONE_STATE is granted. Otherwise
 * those devices get an empty chart or 0 bytes. Before M it combines TrafficStats counters since
 * boot with totals kept in WifiBoosterPrefs and per-day totals kept in DailyDataStore.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.Manifest;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.sqlite.dailydata.DailyDataStore;
import com.jalvavo.speedtest.netmaster.ui.view.MultiLineChart;

import java.util.ArrayList;
import java.util.Calendar;

public class NetworkTrafficUtils {

    public static ArrayList<MultiLineChart.DataPoint> getTrafficChartData() {
        ArrayList<MultiLineChart.DataPoint> data = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppUtils.getUsageStatsMode() == 0
                && AppUtils.checkPermission(BoosterApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            NetworkStatsManager networkStatsManager = (NetworkStatsManager) BoosterApplication.getAppContext().getSystemService(Context.NETWORK_STATS_SERVICE);
            NetworkTrafficStats trafficStats = new NetworkTrafficStats(networkStatsManager);
            data = trafficStats.getDailyTrafficOfMonth();

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Example for March 5 in a non-leap year: dayOfYear is 64 and the 1st is day 60. Days
            // 60 to 63 become points '1' to '4', today becomes '5', and '6' to '31' get -1, for 31
            // points in all.
            Calendar calender = Calendar.getInstance();
            int dayOfYear = calender.get(Calendar.DAY_OF_YEAR);
            // dayOfWeek holds Calendar.DATE, the day of the month, and is used as today's label.
            int dayOfWeek = calender.get(Calendar.DATE);
            // Moving to the 1st gives the month's first day-of-year. The calendar stays in the
            // same month, so getActualMaximum below still returns this month's length.
            calender.set(Calendar.DATE, 1);
            int days = calender.get(Calendar.DAY_OF_YEAR);
            if (days < dayOfYear) {
                for (int i = days, j = 1; i < dayOfYear; ++i, ++j) {
                    // Stored daily bytes divided by 1024 twice become whole MiB, truncated by the
                    // int cast.
                    data.add(new MultiLineChart.DataPoint(String.valueOf(j), (int) (DailyDataStore.getInstance().getDataOfDay(i) / 1024 / 1024)));
                }
            }
            data.add(new MultiLineChart.DataPoint(String.valueOf(dayOfWeek), (int) (NetworkTrafficUtils.getTotalTraffic() / 1024 / 1024)));
            final int maxDay = calender.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Pads the days after today up to month end with -1 as their value.
            if (data.size() < maxDay) {
                for (int i = dayOfWeek + 1; i <= maxDay; ++i) {
                    data.add(new MultiLineChart.DataPoint(String.valueOf(i), -1));
                }
            }
        }
        return data;
    }


    /**
     * 获取当日累计流量
     */
    public static long getTotalTraffic() {
        // Stays 0 on M or later when the usage-stats mode or permission check fails.
        long data = 0L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppUtils.getUsageStatsMode() == 0
                && AppUtils.checkPermission(BoosterApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            NetworkStatsManager networkStatsManager = (NetworkStatsManager) BoosterApplication.getAppContext().getSystemService(Context.NETWORK_STATS_SERVICE);
            NetworkTrafficStats trafficStats = new NetworkTrafficStats(networkStatsManager);
            data = trafficStats.getTodayTraffic();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //减去昨天的数据才是今天的流量
            data = getMobileRxBytes() + getMobileTxBytes() + WifiBoosterPrefs.getInstance().getDataLastReboot() - WifiBoosterPrefs.getInstance().getDataMonthYestoday();
        }
        return data;
    }

    /**
     * 获取当月累计流量
     */
    public static long getTrafficSum() {
        long data = 0L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppUtils.getUsageStatsMode() == 0
                && AppUtils.checkPermission(BoosterApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            NetworkStatsManager networkStatsManager = (NetworkStatsManager) BoosterApplication.getAppContext().getSystemService(Context.NETWORK_STATS_SERVICE);
            NetworkTrafficStats trafficStats = new NetworkTrafficStats(networkStatsManager);
            data = trafficStats.getMonthTraffic();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The pre-M monthly total is TrafficStats bytes since boot plus WifiBoosterPrefs'
            // getDataLastReboot value. getTotalTraffic subtracts getDataMonthYestoday from this
            // same sum.
            data = getMobileRxBytes() + getMobileTxBytes() + WifiBoosterPrefs.getInstance().getDataLastReboot();
        }
        return data;
    }

    public static long getMobileRxBytes() {
        // Returns the device-wide bytes received since boot from getTotalRxBytes, or 0 when this
        // app's per-uid receive counter reports UNSUPPORTED.
        return TrafficStats.getUidRxBytes(BoosterApplication.getAppContext().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getTotalRxBytes();
    }

    public static long getMobileTxBytes() {
        // Same gate as getMobileRxBytes, returning the device-wide transmitted byte count instead.
        return TrafficStats.getUidTxBytes(BoosterApplication.getAppContext().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getTotalTxBytes();
    }
}
