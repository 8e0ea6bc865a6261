/*
 * Keeps per-app and device-wide traffic baselines up to date on a background thread. The first
 * monitored run stores negative baselines for every installed user app and for the device total,
 * so that later readings added to them give usage since that run. Later passes classify the day
 * difference since the last stat update. A due day or month rollover saves yesterday's figures and
 * moves the baselines forward, a reboot pass (setRebooted called before start) folds current
 * readings into the baselines, and -1 re-arms the hourly broadcast alarm. Each pass ends by
 * stamping the update time unless it deferred a rollover.
 */
package com.jalvavo.speedtest.netmaster.stat.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.traffic.AppTrafficInfo;
import com.jalvavo.speedtest.netmaster.model.stat.DailyStat;
import com.jalvavo.speedtest.netmaster.sqlite.dailydata.DailyDataStore;
import com.jalvavo.speedtest.netmaster.sqlite.stat.StatDao;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.TimeUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class UpdateDBThread extends Thread {

    /**
     * Set only through setRebooted and never cleared, so it must be set before start() for run to
     * take the reboot path.
     */
    private boolean rebooted;
    /**
     * Derived in run from a day difference of 2; it stays false on passes that skip the rollover
     * branch.
     */
    private boolean monthly;

    public void setRebooted() {
        this.rebooted = true;
    }

    @Override
    public void run() {
        // This thread was built without a Runnable, so the inherited run does no work.
        super.run();

        // Device-wide bytes received plus sent, from counters that restart at boot; each part is 0
        // when per-UID stats are unsupported.
        long trafficData_session = getRxBytes() + getTxBytes();
        boolean rolloverPending = false;
        if (WifiBoosterPrefs.getInstance().isFirstMonitorUsedApp()) {//首次运行，record所有应用至今总流量
            AppLogger.debug("task", "init stat");
            PackageManager pm = BoosterApplication.getAppContext().getPackageManager();
            List<AppTrafficInfo> appList = AppUtil.getInstalledUserApps(pm, false,false);
            for (AppTrafficInfo appTrafficInfo : appList) {
                // The base is stored as minus the traffic so far, so base plus a later reading
                // gives usage since now. For example, 500 now and 800 later gives -500 + 800 =
                // 300. Nothing is used yet today, so the daily offset starts at 0.
                StatDao.getInstance().addDailyData(appTrafficInfo.getPackageName(), -appTrafficInfo.getTraffic(), 0);
            }

            // The session reading is kept as is, while the month offset starts at its negative, so
            // offset plus a later reading gives bytes since now; e.g. 2000 now and 2600 later give
            // 600.
            WifiBoosterPrefs.getInstance().setTrafficData(trafficData_session);   //重启前流量 记录
            WifiBoosterPrefs.getInstance().setDataLastReboot(-trafficData_session);
            // Clearing the flag sends every later pass down the update branch.
            WifiBoosterPrefs.getInstance().setFirstMonitorUsedApp(false);
            WifiBoosterPrefs.getInstance().markRealMode();
            AppLogger.debug("task", "init end:" + WifiBoosterPrefs.getInstance().getDataMonthYestoday());


        } else {//daily update
            AppLogger.log("monitor", "application , updateDBThread run .. ");
            PackageManager pm = BoosterApplication.getAppContext().getPackageManager();
            List<AppTrafficInfo> dataTraffic = AppUtil.getInstalledUserApps(pm, false,false);

            List<DailyStat> dbTrafficBeans = StatDao.getInstance().queryAllDailyData();

            // Above 0 a rollover is due and 2 also resets the monthly figures; -1 takes the alarm
            // branch, and 0 without a reboot only restamps the update time.
            int type = TimeUtils.getDayDiff(WifiBoosterPrefs.getInstance().getStatUpdateTime());
            AppLogger.debug("task", "update start: type:" + type + " reboot:" + rebooted);
            if (type > 0 || rebooted) {
                // A reboot pass only carries baselines over, so a due rollover is left to the next pass.
                rolloverPending = rebooted && type > 0;
                monthly = (type == 2);
                Calendar now = Calendar.getInstance();
                // Steps back one day so the figure saved below is keyed to yesterday's day of
                // year; Calendar is lenient, so on 1 January day 0 becomes 31 December of the
                // prior year (365 or 366).
                now.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR) - 1);

                // The device-wide figures in prefs are kept only below Android M; from M on only
                // the per-app rows change here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (rebooted) {
                        // A reboot pass adds the current session reading to the stored offset and
                        // saves no daily figure.
                        WifiBoosterPrefs.getInstance().setDataLastReboot(WifiBoosterPrefs.getInstance().getDataLastReboot()+trafficData_session);
                    }else{
                        // Offset plus session is the total since the month baseline, and
                        // subtracting the total saved at the previous rollover leaves yesterday's
                        // usage; e.g. offset -1000, session 5000 and 3000 saved before give 4000 -
                        // 3000 = 1000.
                        long lastMonthTotal = WifiBoosterPrefs.getInstance().getDataLastReboot()+trafficData_session - WifiBoosterPrefs.getInstance().getDataMonthYestoday();
                        DailyDataStore.getInstance().saveDayData(now.get(Calendar.DAY_OF_YEAR),lastMonthTotal);
                        if (monthly) {
                            // A new month restarts the total at zero by making the offset cancel
                            // the current reading.
                            WifiBoosterPrefs.getInstance().setDataLastReboot(-trafficData_session);//monthly:record
                            WifiBoosterPrefs.getInstance().setDataMonthYestoday(0);
                        } else {
                            // Otherwise today's month total becomes the reference for the next
                            // day's subtraction.
                            WifiBoosterPrefs.getInstance().setDataMonthYestoday(WifiBoosterPrefs.getInstance().getDataLastReboot()+trafficData_session);

                        }
                    }
                }

                // With no stat rows nothing per-app is written and the stored session total stays
                // unchanged, even on a reboot pass.
                if (dbTrafficBeans.size() > 0) {


                    for (DailyStat dbTrafficBean : dbTrafficBeans) {

                        // Each stat row scans the apps still unmatched; matched apps are removed,
                        // so an app is handled at most once and whatever remains afterwards has no
                        // row.
                        Iterator<AppTrafficInfo> it = dataTraffic.iterator();
                        while (it.hasNext()) {
                            AppTrafficInfo bean = it.next();
                            if (dbTrafficBean.getPackageName().equals(bean.getPackageName())) {
                                double dbTraffic = dbTrafficBean.getBaseTraffic();
                                AppLogger.debug("task", "update monitor dbTrafficBean");
                                if (rebooted) {
                                    // Adds the current reading into the base and keeps the daily
                                    // offset; e.g. base -500 and reading 200 store -300.
                                    StatDao.getInstance().addDailyData(bean.getPackageName(), dbTraffic + bean.getTraffic(), dbTrafficBean.getDailyOffset());
                                } else {
                                    // A month rollover resets the base to minus the reading and
                                    // today's figure to 0; a daily one keeps the base and stores
                                    // base plus reading, e.g. -1200 + 2000 = 800.
                                    double dailyTraffic;
                                    if (monthly) {
                                        dailyTraffic = 0;
                                        AppLogger.debug("task", "month");
                                    } else {
                                        dailyTraffic = bean.getTraffic() + dbTraffic;
                                        AppLogger.debug("task", "daily");
                                    }
                                    StatDao.getInstance().addDailyData(bean.getPackageName(), monthly ? -bean.getTraffic() : dbTraffic, dailyTraffic);
                                }
                                it.remove();

                                // The scan for this row stops at its first matching app.
                                break;
                            }
                        }
                    }


                    // apps that had no row in the stat table yet
                    if (rebooted && dataTraffic.size() > 0) {
                        // Apps without a row get their current reading as both base and daily
                        // offset.
                        for (AppTrafficInfo bean : dataTraffic) {
                            AppLogger.log("monitor", " ");
                            StatDao.getInstance().addDailyData(bean.getPackageName(), bean.getTraffic(), bean.getTraffic());
                        }
                    }

                    // The value stored at first run or by the previous pass that reached this
                    // point.
                    long trafficData_reboot = WifiBoosterPrefs.getInstance().getTrafficData();

                    // A reboot pass stores the negated difference and a normal pass the difference
                    // itself; e.g. session 900 and stored 400 give -500 or 500.
                    if (rebooted) {
                        WifiBoosterPrefs.getInstance().setTrafficData(-(trafficData_session - trafficData_reboot)); //重启后流量 记录
                    } else {
                        WifiBoosterPrefs.getInstance().setTrafficData(trafficData_session - trafficData_reboot); //重启后流量 记录
                    }


                }
            } else if (type == -1) {

                // reschedule the hourly "hour_task" broadcast
                AlarmManager am = (AlarmManager) BoosterApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);

                // Request code 1 with a package-bound intent; a matching PendingIntent identifies
                // the same alarm, so the cancel below removes any alarm set with it earlier.
                PendingIntent sender = PendingIntent.getBroadcast(BoosterApplication.getAppContext(), 1,
                        new Intent("hour_task").setPackage(BoosterApplication.getAppContext().getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                long triggerAtTime = System.currentTimeMillis();
                // Cancel and set are guarded separately, so a failure cancelling still lets the
                // new alarm be set.
                try{
                    am.cancel(sender);
                    AppLogger.log("updateStat","alarm cancel success");
                }catch (Exception e){
                    e.printStackTrace();
                    AppLogger.log("updateStat","alarm cancel error");
                }

                // RTC uses wall-clock time and does not wake the device; the first broadcast is
                // due at once.
                try{
                    // repeat every hour
                    am.setRepeating(AlarmManager.RTC, triggerAtTime, 3600000L, sender);
                    AppLogger.log("updateStat","alarm set repeating");
                }catch (Exception e){
                    e.printStackTrace();
                    AppLogger.log("updateStat","alarm error");
                }

            }
        }
        // Runs on every path, including the first run and the alarm branch, so getUpdateType
        // measures from this pass, unless a reboot pass left a rollover for the next pass.
        if (!rolloverPending) {
            WifiBoosterPrefs.getInstance().recordStatUpdateTime();
        }
        AppLogger.debug("task", "UpdateDBThread done");
    }

    private long getRxBytes() {
        // The app's own UID serves only as a support check; when supported, the device-wide
        // received total is returned.
        return TrafficStats.getUidRxBytes(BoosterApplication.getAppContext().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getTotalRxBytes();
    }

    private long getTxBytes() {
        // Same check for sent bytes.
        return TrafficStats.getUidTxBytes(BoosterApplication.getAppContext().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getTotalTxBytes();
    }
}
