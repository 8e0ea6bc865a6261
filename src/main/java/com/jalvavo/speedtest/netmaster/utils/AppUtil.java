/*
 * Static helpers that open store links, URLs and other apps, read /proc files, list running and
 * installed user apps, and measure network traffic per app. The traffic path starts at
 * getInstalledApps or getInstalledUserApps. That path either asks NetworkStatsManager through
 * getTrafficStatsApps or walks the installed packages, summing TrafficStats counters or falling
 * back to /proc/uid_stat through getUidTraffic. Error codes from that fallback pick an analytics
 * event and switch to the NetworkStatsManager path when no app shows traffic. Screen width is
 * measured once and kept in a static field.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.usage.NetworkStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.traffic.AppTrafficInfo;
import com.jalvavo.speedtest.netmaster.ui.activity.MainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class AppUtil {

    public static List<Drawable> drawableCache = new ArrayList<>();

    /**
     * Returns true when PackageManager knows the package; a NameNotFoundException is logged and
     * becomes false, so callers never see the exception.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Prefers opening the link in the com.android.vending package when it is installed; if that
     * package is missing or starting its activity throws, the same URL goes to openUrl so the
     * system picks any handler.
     */
    public static void openStoreLink(Context context, String url) {
        if (isAppInstalled(context, "com.android.vending")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.android.vending");
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                openUrl(context, url);
            }
        } else {
            openUrl(context, url);
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets this start from a non-activity context such as the application
            // context; failures, for example no app handling the URI, are only logged.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 16 dp at density 2.75 gives
     * 44.0 + 0.5 = 44.5, cast to 44.
     */
    public static int dpToPx(Context context, float dp) {
        float dsty = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * dsty) + 0.5f);
    }

    /**
     * Finds this process's name by matching its pid against the running processes; returns an
     * empty string when nothing matches or the lookup throws, including on a null list.
     */
    public static String getCurrentProcessName() {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) BoosterApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : apps) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the first NUL-terminated field of /proc/<pid>/cmdline, which holds the process name,
     * or null when the file can't be read.
     */
    public static String getProcessCmdline(int pid) {
        String cmdline = null;
        if (cmdline == null) {
            try {
                cmdline = readFileUntilChar("/proc/" + pid + "/cmdline", (char) 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cmdline;
    }

    /**
     * Decodes the bytes before the first byte equal to separator, using the platform default
     * charset; with no separator the whole content comes back, and null only when readFileBytes
     * failed. For content "app\0arg\0" and separator 0 the result is "app".
     */
    public static String readFileUntilChar(final String path, char separator) {
        byte[] data = readFileBytes(path);

        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                if (separator == data[i]) {
                    return new String(data, 0, i);
                }
            }
            return new String(data);
        }

        return null;
    }

    /**
     * Reads the whole file in 256-byte chunks; any exception, such as a missing file or denied
     * access, is swallowed and yields null, while an existing empty file yields an empty array.
     */
    public static byte[] readFileBytes(final String path) {
        byte[] byteRet = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
        byte[] buf = new byte[256];
        int read = 0;
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(path);
            // read returns -1 at end of stream, which ends the loop; with a non-empty buffer it
            // never returns 0.
            while ((read = fi.read(buf)) > 0) {
                bos.write(buf, 0, read);
            }
            byteRet = bos.toByteArray();
        } catch (Exception e) {
        } finally {
            closeQuietly(fi);
            closeQuietly(bos);
        }
        return byteRet;
    }

    /**
     * Closes a possibly null resource and only logs failures, so it can run in finally blocks
     * without replacing the caller's result.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launchMainWithScoreDialog(int score) {
        Intent intent = new Intent(BoosterApplication.getAppContext(), MainActivity.class);
        // The application context needs NEW_TASK; CLEAR_TOP removes activities above an existing
        // MainActivity so it comes back on top carrying the score extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("back_main_show_score_dialog", score);
        BoosterApplication.getAppContext().startActivity(intent);
    }

    /**
     * Starts the first launcher activity of the given package; does nothing when the package isn't
     * installed or declares no launcher activity.
     */
    public static void launchApp(String packageName, Context context) {

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Restricting the query to the package makes queryIntentActivities return only that app's
        // launcher entries.
        resolveIntent.setPackage(packageInfo.packageName);

        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(resolveIntent,0);

        if (resolveInfoList.size() > 0) {
            ResolveInfo resolveInfo = resolveInfoList.iterator().next();
            if (resolveInfo != null) {
                String className = resolveInfo.activityInfo.name;
                String pkgName = resolveInfo.activityInfo.packageName;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(pkgName, className);
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Builds the list of non-system apps with their traffic. When isLowerThanN is true all work
     * goes to getTrafficStatsApps; otherwise each installed package is filtered, given a byte
     * total from TrafficStats or /proc/uid_stat, and kept only if that total is positive.
     * lastMonth only matters for the getTrafficStatsApps calls.
     */
    public static List<AppTrafficInfo> getInstalledUserApps(PackageManager pm, boolean isLowerThanN, boolean lastMonth) {
        List<AppTrafficInfo> models = null;
        if (isLowerThanN) {
            models = getTrafficStatsApps(lastMonth);
        } else {
            List<PackageInfo> appList = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
            models = new ArrayList<>();
            // ret0, ret1 and ret2 change from 0 to -1 once any app hits getUidTraffic error -1, -2
            // or -3 respectively.
            int ret0 = 0;
            int ret1 = 0;
            int ret2 = 0;

            for (PackageInfo info : appList) {
                // Skips system apps, this app itself and four fixed package names.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
                        && !info.packageName.equals(BoosterApplication.getAppContext().getPackageName())
                        && !info.packageName.equals("com.jalvavo.antivirus.applock.wifi")
                        && !info.packageName.equals("com.jalvavo.proxy.freevpn")
                        && !info.packageName.equals("com.health.alarm.wakeup.clock")
                        && !info.packageName.equals("com.jalvavo.camera.flashlight.torch.compass")) {

                    AppTrafficInfo appStatsModel = new AppTrafficInfo();

                    int uid = info.applicationInfo.uid;

                    // UNSUPPORTED means no per-uid counters are available, so the /proc/uid_stat
                    // reader is used instead.
                    if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED) {
                        appStatsModel.setTraffic(getUidTraffic(uid));
                    } else {

                        // The receive and transmit counters are summed into the traffic; a total
                        // of zero or less also falls back to getUidTraffic.
                        long upload = TrafficStats.getUidRxBytes(uid) == (TrafficStats.UNSUPPORTED) ? 0 : TrafficStats
                                .getUidRxBytes(uid);
                        long download = TrafficStats.getUidTxBytes(uid) == (TrafficStats.UNSUPPORTED) ? 0 : TrafficStats
                                .getUidTxBytes(uid);

                        appStatsModel.setTraffic((download + upload));

                        if (appStatsModel.getTraffic() <= 0) {
                            appStatsModel.setTraffic(getUidTraffic(uid));
                        }
                    }

                    // A negative total here comes from getUidTraffic's error codes; the int cast
                    // selects which flag to set, and the app is left out of the list.
                    if (appStatsModel.getTraffic() < 0) {
                        switch ((int) appStatsModel.getTraffic()) {
                            case -1:
                                if (ret0 == 0) {
                                    ret0 = -1;
                                }
                                break;
                            case -2:
                                if (ret1 == 0) {
                                    ret1 = -1;
                                }
                                break;
                            case -3:
                                if (ret2 == 0) {
                                    ret2 = -1;
                                }
                                break;
                        }
                        continue;
                    }


                    AppLogger.info("monitor", "getAllAppInstalled package : " + info.packageName);
                    // Apps with exactly zero traffic are neither counted as errors nor listed.
                    if (appStatsModel.getTraffic() > 0) {
                        appStatsModel.setPackageName(info.packageName);
                        appStatsModel.setAppName(info.applicationInfo.loadLabel(pm).toString());
                        appStatsModel.setVersionName(info.versionName);
                        appStatsModel.setSourceDir(info.applicationInfo.sourceDir);
                        appStatsModel.setInstallTime(info.firstInstallTime);
                        appStatsModel.setStatus(1);

                        models.add(appStatsModel);
                    }
                }
            }

            // With at least one app listed the event records value 0. Otherwise the flags are
            // checked in the fixed order -1, -2, -3, not in the order they were hit, and the first
            // one set picks event value 1, 2 or 3 and replaces the list with getTrafficStatsApps.
            // Example: if one app hit -3 and a later one -2, value 2 is sent.
            if (models.size() > 0) {
                EventTracker.trackEvent("monitor_error", "value", 0);
            } else {
                if (ret0 == -1) {
                    EventTracker.trackEvent("monitor_error", "value", 1);
                    models = getTrafficStatsApps(lastMonth);
                    WifiBoosterPrefs.getInstance().setEmptyApplistException(true);
                    AppLogger.info("monitor", "getAllStatForException enter 1");
                } else if (ret1 == -1) {
                    EventTracker.trackEvent("monitor_error", "value", 2);
                    models = getTrafficStatsApps(lastMonth);
                    WifiBoosterPrefs.getInstance().setEmptyApplistException(true);
                    AppLogger.info("monitor", "getAllStatForException enter 2");
                } else if (ret2 == -1) {
                    EventTracker.trackEvent("monitor_error", "value", 3);
                    models = getTrafficStatsApps(lastMonth);
                    WifiBoosterPrefs.getInstance().setEmptyApplistException(true);
                    AppLogger.info("monitor", "getAllStatForException enter 3");
                } else {
                    // No error codes and no traffic: the list stays empty and the exception
                    // preference is cleared.
                    WifiBoosterPrefs.getInstance().setEmptyApplistException(false);
                }
            }
        }
        return models;
    }

    /**
     * Asks NetworkStatsManager for traffic per app since a start time. Returns an empty list below
     * Android M, or when AppUtils.getUsageStatsMode() is non-zero or READ_PHONE_STATE is not
     * granted.
     */
    public static List<AppTrafficInfo> getTrafficStatsApps(boolean lastMonth) {
        final PackageManager pm = BoosterApplication.getAppContext().getPackageManager();
        List<AppTrafficInfo> appStatsModels = new ArrayList<AppTrafficInfo>();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (AppUtils.getUsageStatsMode() != 0
                    || AppUtils.checkPermission(BoosterApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return appStatsModels;
            }
            NetworkStatsManager ns_manager = (NetworkStatsManager) BoosterApplication.getAppContext().getSystemService(Context.NETWORK_STATS_SERVICE);
            NetworkTrafficStats mNetworkTrafficStats = new NetworkTrafficStats(ns_manager);
            AppLogger.debug("traficData", "start:");
            Calendar startCalendar = Calendar.getInstance();
            // Start is midnight today, or with lastMonth midnight on the 1st of the current month:
            // on the 15th at 14:30 that becomes the 1st at 00:00:00.000 local time.
            if (lastMonth) {
                startCalendar.set(Calendar.DAY_OF_MONTH, 1);
            }
            startCalendar.set(Calendar.HOUR_OF_DAY, 0);
            startCalendar.set(Calendar.MINUTE, 0);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);

            long mstart = startCalendar.getTimeInMillis();
            String SubscriberId = mNetworkTrafficStats.getSubscriberId(BoosterApplication.getAppContext(), 0);
            appStatsModels = mNetworkTrafficStats.getAppTrafficSince(mstart, SubscriberId, pm);
        }

        return appStatsModels;
    }

    // -1: no uid_stat directory, -2: no stats for this uid, -3: stats could not be read
    private static Long getUidTraffic(int uid) {

        // A null listing, when the directory is missing or can't be read, gives -1.
        String[] uidStr = new File("/proc/uid_stat/").list();

        if (uidStr == null) {
            return -1L;
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < uidStr.length; i++) {
            stringBuffer.append(uidStr[i]);
            stringBuffer.append("   ");
        }

        // The uid is matched by its decimal string against the directory entry names.
        List<String> uidStrs = Arrays.asList(uidStr);

        if (!uidStrs.contains(String.valueOf(uid))) {
            return -2L;
        }

        File mUidDir = new File("/proc/uid_stat/" + String.valueOf(uid));

        File trcv = new File(mUidDir, "tcp_rcv");
        File tsnd = new File(mUidDir, "tcp_snd");

        // Both counter files must exist; otherwise the uid counts as having no stats and gets -2.
        if (trcv.exists() && tsnd.exists()) {

            String upload = "0";
            String download = "0";

            FileReader trcvf = null;
            FileReader tsndf = null;
            try {
                trcvf = new FileReader(trcv);
                BufferedReader trcvb = new BufferedReader(trcvf);
                tsndf = new FileReader(tsnd);
                BufferedReader tsndb = new BufferedReader(tsndf);

                // Only the first line of each file is read; an empty file leaves its value at "0".
                String line1 = trcvb.readLine();
                if (line1 != null) {
                    upload = line1;
                }
                String line2 = tsndb.readLine();
                if (line2 != null) {
                    download = line2;
                }
                try {
                    // Closing here and again in the finally block does no harm, since closing an
                    // already closed reader has no effect.
                    trcvf.close();
                    tsndf.close();
                    trcvb.close();
                    tsndb.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return -3L;
            } finally {
                closeQuietly(trcvf);
                closeQuietly(tsndf);
            }

            // Parsing happens after the try, so a first line that isn't a whole number throws
            // NumberFormatException to the caller instead of returning -3. Example: 1200 received
            // and 300 sent give 1500.
            return Long.valueOf(upload) + Long.valueOf(download);

        } else {
            return -2L;
        }
    }

    /**
     * Returns up to five non-system apps in the order PackageManager lists them, leaving out this
     * app and one fixed package; only package name and label are set, no traffic.
     */
    public static List<AppTrafficInfo> getTopUserApps(PackageManager pm) {
        List<PackageInfo> appList = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        List<AppTrafficInfo> models = new ArrayList<>();
        int top = 0;
        for (PackageInfo info : appList) {
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
                    && !info.packageName.equals(BoosterApplication.getAppContext().getPackageName())
                    && !info.packageName.equals("com.jalvavo.antivirus.applock.wifi")) {
                if (top >= 5) {
                    break;
                }

                AppTrafficInfo appStatsModel = new AppTrafficInfo();
                appStatsModel.setPackageName(info.packageName);
                appStatsModel.setAppName(info.applicationInfo.loadLabel(pm).toString());
                models.add(appStatsModel);
                top++;
            }
        }

        return models;
    }

    /**
     * Maps running processes to non-system user apps other than this one and two fixed packages,
     * each with package name and label. Packages are not deduplicated, so an app with services in
     * two processes appears twice.
     */
    public static List<AppTrafficInfo> getRunningAppModels(Context context) {

        List<AppTrafficInfo> models = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String currentActivePackageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = getRunningProcesses(am);
        if (appProcessInfos != null && appProcessInfos.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo processInfo : appProcessInfos) {

                String packageName = processInfo.processName;

                // Cuts the process suffix: "com.example.app:remote" becomes "com.example.app", so
                // secondary processes map to their package.
                if (packageName != null && packageName.contains(":")) {
                    packageName = packageName.substring(0, packageName.indexOf(":"));
                }

                if (packageName != null && (packageName.equals("com.jalvavo.antivirus.applock.wifi")
                                                || packageName.equals("com.hawk.security"))) {
                    continue;
                }

                try {

                    // Process names that aren't package names make getApplicationInfo throw
                    // NameNotFoundException, which the catch below logs before moving on to the
                    // next entry.
                    ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0 || info.packageName.equals(currentActivePackageName)) {
                        continue;
                    }

                    AppTrafficInfo model = new AppTrafficInfo();
                    model.setPackageName(info.packageName);
                    model.setAppName(info.loadLabel(context.getPackageManager()).toString());
                    models.add(model);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return models;
    }

    /**
     * Derives process entries from up to 200 running services rather than from the process list.
     * Each distinct non-zero pid yields one entry whose name is the service's process and whose
     * package list holds that name cut at the first colon. Returns an empty list when the query
     * throws or finds nothing.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(ActivityManager am) {
        List<ActivityManager.RunningServiceInfo> serviceList = new ArrayList<>();
        try {
            serviceList = am.getRunningServices(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<ActivityManager.RunningAppProcessInfo> appProcessList = new ArrayList<>();
        AppLogger.verbose("AppUtil: appProcessInfos.size: ", appProcessList.size() + "");
        if (serviceList == null || serviceList.size() == 0) {
            return appProcessList;
        }
        List<Integer> pids = new ArrayList<Integer>();
        Iterator<ActivityManager.RunningServiceInfo> iterator = serviceList.iterator();
        if (iterator != null) {
            while (iterator.hasNext() && pids != null) {
                ActivityManager.RunningServiceInfo appService = iterator.next();
                // A pid of 0 means the service has no running process, so it is skipped; the pids
                // list keeps one entry per process.
                if (appService.pid != 0 && !pids.contains(appService.pid)) {
                    pids.add(appService.pid);
                    String service = appService.process;
                    if (appService.process.contains(":")) {
                        String[] temp = String.valueOf(appService.process).split(":");
                        service = temp[0];
                    }
                    ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo(appService.process, appService.pid, new String[]{service});
                    processInfo.uid = appService.uid;
                    appProcessList.add(processInfo);
                }
            }
        }
        return appProcessList;
    }

    public static List<AppTrafficInfo> getInstalledApps(Context context, PackageManager pm) {
        // Passes true, which sends getInstalledUserApps to the NetworkStatsManager path, only on
        // Android M or later with usage stats mode 0 and READ_PHONE_STATE granted; otherwise the
        // package scan runs. lastMonth is false, so the time range is today only.
        return getInstalledUserApps(pm,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (AppUtils.getUsageStatsMode()) == 0 && (AppUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) == PackageManager.PERMISSION_GRANTED,
                false);
    }

    /**
     * Returns false only on Android M or later with the SIM absent; an unknown state and every
     * other state count as ready.
     */
    public static boolean isSimReady() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelephonyManager telMgr = (TelephonyManager) BoosterApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telMgr.getSimState();
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT: //Nosim
                    return false;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    return true;
            }
        }
        return true;
    }

    private static int screenWidth = 0;

    /**
     * Measured from the default display and cached; later rotations or size changes are not picked
     * up, since the value is recomputed only while it is 0.
     */
    public static int getScreenWidth() {
        if (screenWidth == 0) {
            WindowManager windowManager = (WindowManager) BoosterApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point outPoint = new Point();
            display.getSize(outPoint);
            screenWidth = outPoint.x;
        }
        return screenWidth;
    }

    private static int cachedValue = 0;

    public static void setCurrentPage(int page) {
        cachedValue = page;
    }

}
