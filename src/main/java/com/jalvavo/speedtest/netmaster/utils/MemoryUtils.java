/*
 * Builds the per-app CPU or memory list for display and tracks device-wide RAM and CPU load.
 * getAppMemoryList takes processes from the running-services list and builds items through
 * addProcessInfo. Only processes of non-system apps with a launcher activity, other than this app,
 * reach the result. Entries equal per AppDetail.equals are merged, the list is sorted, and in CPU
 * mode a system row is prepended. CPU shares come from cumulative jiffy counters in /proc/stat and
 * /proc/<pid>/stat, while readCpuUsage measures load between successive calls from baselines kept
 * in static fields. Memory figures live in static fields filled by refreshMemoryInfo and reused by
 * getUsedMemory.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Debug;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.process.AppDetail;
import com.jalvavo.speedtest.netmaster.model.process.RunningProcessItem;
import com.jalvavo.speedtest.netmaster.sqlite.AppDatabase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MemoryUtils {

    /**
     * Used RAM as a whole percentage, written only by refreshMemoryInfo.
     */
    private static int memUsedPercent;

    /**
     * Both values are in kB and written only by refreshMemoryInfo; usedMemKb is total minus
     * available memory.
     */
    private static long totalMemKb;
    private static long usedMemKb;

    /**
     * Starts as an empty list, so getCachedList returns a non-null list until setCachedList is
     * given null.
     */
    private static List<AppDetail> cachedList = new ArrayList<>();

    private static boolean enabled = true;


    /**
     * Baselines for readCpuUsage; both stay null until the first call stores them.
     */
    private static Long lastTotalJiffies;
    private static Long lastIdleJiffies;
    /**
     * Kept open across readCpuUsage calls and rewound with seek instead of being reopened.
     */
    private static RandomAccessFile procStatFile;

    private MemoryUtils() {
    }

    /**
     * In CPU mode, the summed dalvikPrivateDirty kB of the listed apps; it is subtracted from used
     * memory to size the system row.
     */
    private static long extraMemory = 0;
    /**
     * In CPU mode, the summed CPU percentages of the listed apps; it is subtracted from total load
     * to get the system row's share.
     */
    private static double totalMemAccum = 0;
    /**
     * Last device load from readCpuUsage, in percent, exposed by getCpuUsage.
     */
    private static double cpuUsage = 0;


    /**
     * Stateless comparator instances shared by every sort.
     */
    private static Comparator cpuComparator = new CpuUsageComparator();
    private static Comparator memoryComparator = new MemoryUsageComparator();

    /**
     * cpuFirst true first cpu  false  first memory
     */
    public static List<AppDetail> getAppMemoryList(final Context context, final boolean cpuFirst, boolean onlyFront) {
        // Rows carry CPU in percent and memory in kB. Memory is filled only when onlyFront is
        // true, and in CPU mode the system row is added at index 0.
        List<AppDetail> resulte = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // One synthesized entry per distinct pid of a running service. An empty list leaves only
        // the system row in CPU mode and an empty result in memory mode.
        List<ActivityManager.RunningAppProcessInfo> backgrouds = getRunningProcessInfos(am);
        long totolJiffles = 0;
        if (cpuFirst) {
            extraMemory = 0;
            totolJiffles = MemoryUtils.getTotalJiffies();
            // getTotalJiffies returns 0 when /proc/stat can't be read. Using 1 instead keeps the
            // later division from dividing by zero, so each share becomes the raw process jiffies.
            if (totolJiffles == 0) {
                totolJiffles = 1;
            }
        }
        List<String> packages = getLauncherPackages(packageManager);

        List<RunningProcessItem> lists = new ArrayList<>();
        List<RunningProcessItem> other = new ArrayList<>();
        String selfPackage = context.getPackageName();

        if (backgrouds != null && backgrouds.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo info : backgrouds) {
                String processName = info.processName;
                // Strips a ':suffix' so a process named 'pkg:remote' is looked up as the package
                // 'pkg'.
                if (processName != null && processName.contains(":")) {
                    processName = processName.substring(0, processName.indexOf(":"));
                }
                // Two hard-coded packages are never listed.
                if (processName != null && (processName.equals("com.jalvavo.antivirus.applock.wifi") || processName.equals("com.hawk.security"))) {
                    continue;
                }
                // A package that can't be resolved throws, and the empty catch simply skips that
                // process.
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(processName, 0);
                    boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;

                    // A null launcher list, from a missing PackageManager or a failed query, means
                    // no process is added at all. Launcher apps go to lists and all others go to
                    // other.
                    if (!isSystemApp && !(applicationInfo.packageName.equals(selfPackage)) && packages != null) {
                        if (packages.contains(processName)) {
                            addProcessInfo(am, info, processName, lists, applicationInfo, context, cpuFirst, totolJiffles);
                        } else {
                            addProcessInfo(am, info, processName, other, applicationInfo, context, cpuFirst, totolJiffles);
                        }
                    }
                } catch (Exception e) {
                }


            }

            // Memory is read in one batch call. getProcessMemoryInfo returns entries in the order
            // of the pid array, so index i maps back to lists.get(i).
            if (onlyFront && lists.size() > 0) {
                //获取内存占用
                int sum = lists.size();
                int[] ids = new int[sum];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = lists.get(i).getPid();

                }
                Debug.MemoryInfo[] infoes = am.getProcessMemoryInfo(ids);
                extraMemory = 0;
                if (infoes != null && infoes.length > 0) {
                    for (int i = 0; i < lists.size(); i++) {
                        // dalvikPrivateDirty is in kB, the same unit as usedMemKb, so extraMemory
                        // can later be subtracted from it.
                        int memory = infoes[i].dalvikPrivateDirty;
                        lists.get(i).setMemory(memory);
                        if (cpuFirst) {
                            extraMemory += memory;
                        }
                    }
                }
            }

        }

        if (cpuFirst) {
            // Resets the sum of app percentages on every CPU-mode call so the system row's
            // remainder uses only this call's apps.
            totalMemAccum = 0;
        }
        // Merges rows by AppDetail.equals. For example, two processes of one app at 1.5 and 0.5
        // percent CPU become one row at 2.0 percent.
        for (int i = 0; i < lists.size(); i++) {
            RunningProcessItem item = lists.get(i);
            AppDetail appDetail = new AppDetail();
            appDetail.setPackageName(item.getPackageName());
            appDetail.setName(item.getLabel());
            if (cpuFirst) {
                // The item holds a fraction; rows show a percentage.
                appDetail.setCpuUsage(item.getCpuUsage() * 100);
                // Accumulates the apps' percentages so the system row can take the remainder.
                totalMemAccum += appDetail.getCpuUsage();
            }
            if (onlyFront) {
                appDetail.setMemory(item.getMemory());
            }
            // The first row is added without a duplicate check; in CPU mode it gets type 2 like
            // every other CPU-mode row.
            if (i == 0) {
                if (cpuFirst) {
                    appDetail.setType(2);
                }
                resulte.add(appDetail);
            } else {
                // duplication
                if (!cpuFirst) {
                    // In memory mode a duplicate adds its memory only when memory was measured
                    // (onlyFront); otherwise it is dropped.
                    if (resulte.indexOf(appDetail) != -1) {
                        if (onlyFront) {
                            int pos = resulte.indexOf(appDetail);
                            AppDetail tempde = resulte.get(pos);
                            long memo = tempde.getMemory() + appDetail.getMemory();
                            tempde.setMemory(memo);
                            resulte.set(pos, tempde);
                        }
                    } else {
                        resulte.add(appDetail);
                    }
                } else {
                    if (cpuFirst) {
                        if (resulte.indexOf(appDetail) != -1) {
                            int pos = resulte.indexOf(appDetail);
                            AppDetail tempde = resulte.get(pos);
                            double cpu = tempde.getCpuUsage();
                            double cpus = cpu + appDetail.getCpuUsage();
                            long memo = tempde.getMemory() + appDetail.getMemory();
                            tempde.setCpuUsage(cpus);
                            tempde.setMemory(memo);
                            tempde.setType(2);
                            resulte.set(pos, tempde);
                        } else {
                            appDetail.setType(2);
                            resulte.add(appDetail);
                        }
                    }
                }
            }

        }


        if (cpuFirst) {
            synchronized (MemoryUtils.class) {
                AppDetail cpuSystem = new AppDetail();
                // System memory is used RAM minus the listed apps' Dalvik private dirty memory.
                // For example, 2,000,000 kB used minus 150,000 kB gives 1,850,000 kB.
                // getUsedMemory may return a value cached by an earlier refresh.
                long cpuSystemRam = MemoryUtils.getUsedMemory(context) - extraMemory;
                cpuSystem.setMemory(cpuSystemRam);//others memory
                // This is the load since the previous readCpuUsage call. The very first call
                // returns 0, so the system row then shows 0 percent.
                cpuUsage = readCpuUsage();
                // Example: 40 percent total load minus 12.5 percent for the listed apps leaves
                // 27.5 for the system row. A negative remainder is clamped to 0 below.
                double cpuSystemPercent = cpuUsage - totalMemAccum;
                if (cpuSystemPercent < 0) {
                    cpuSystemPercent = 0;
                }
                AppLogger.logDebug("cpuSystem===", "" + (MemoryUtils.getUsedMemory(context) - extraMemory));
                cpuSystem.setCpuUsage(cpuSystemPercent);
                cpuSystem.setName(context.getString(R.string.cpu_list_system));
                cpuSystem.setType(2);


                try {


                    // A failed sort is logged, and the list keeps whatever order it then holds.
                    Collections.sort(resulte, cpuComparator);


                } catch (Throwable throwable) {
                    AppLogger.logError("MemoryUtils e = " + throwable.getMessage());
                }
                // Inserted after sorting so the system row sits first whatever its CPU share.
                resulte.add(0, cpuSystem);
            }
        } else {
            if (resulte.size() > 0) {
                try {
                    Collections.sort(resulte, memoryComparator);
                } catch (Throwable throwable) {
                    AppLogger.logError("MemoryUtils e = " + throwable.getMessage());

                }
            }
        }
        return resulte;
    }

    /**
     * //根据包名创建appinfo 获取 进程的 进成名称  以及可以man kill的app
     */
    private static void addProcessInfo(ActivityManager am, ActivityManager.RunningAppProcessInfo info, String processName, List<RunningProcessItem> perList, ApplicationInfo applicationInfo, Context context, boolean cpuFirst, long totalJf) {
        // Nothing is appended when perList already holds an item equal to this one per
        // RunningProcessItem.equals; the existing entry is only fetched.
        RunningProcessItem item = new RunningProcessItem();
        item.setProcessName(processName);
        //process 不仅仅是APK 也是特定app的service 或者 后台进程
        if (perList != null && perList.contains(item)) {
            item = perList.get(perList.indexOf(item));
        } else {
            // Memory mode lists a process only when AppDatabase.isBoostDue reports it due; CPU
            // mode lists every new process.
            if (!cpuFirst && AppDatabase.getInstance().isBoostDue(processName)) {
                try {
                    item.setPid(info.pid);
                    item.setAppInfo(applicationInfo);
                    item.setLabel(context.getPackageManager().getNameForUid(info.uid));
                    item.setLabel(applicationInfo.loadLabel(context.getPackageManager()).toString());
                    item.setPackageName(applicationInfo.packageName);
                    perList.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (cpuFirst) {
                try {
                    item.setPid(info.pid);
                    item.setAppInfo(applicationInfo);
                    item.setLabel(context.getPackageManager().getNameForUid(info.uid));
                    item.setLabel(applicationInfo.loadLabel(context.getPackageManager()).toString());
                    item.setPackageName(applicationInfo.packageName);
                    // The share is a fraction of cumulative counters. For example, 500 process
                    // jiffies over 100,000 total gives 0.005, shown later as 0.5 percent. An
                    // unreadable stat file gives a share of 0, while a parse failure is caught
                    // below and the process is left out.
                    item.setCpuUsage(getProcessJiffies(info.pid) * 1.0 / totalJf);//占比
                    perList.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * get launcher package list
     */
    public static List<String> getLauncherPackages(PackageManager packageManager) {
        // Collects each package with a MAIN/LAUNCHER activity once, in query order. Returns null
        // if packageManager is null or the query throws a RuntimeException.
        List<String> appProcesses;

        if (null == packageManager) {
            return null;
        }

        try {
            appProcesses = new ArrayList<String>();
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = packageManager.queryIntentActivities(launcherIntent, 0);
            for (ResolveInfo app : apps) {
                String appPackageName = app.activityInfo.packageName;
                if (!appProcesses.contains(appPackageName)) {
                    appProcesses.add(appPackageName);
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return appProcesses;
    }

    private static List<ActivityManager.RunningAppProcessInfo> getRunningProcessInfos(ActivityManager am) {
        // Builds RunningAppProcessInfo entries from up to 200 running services. A failed or empty
        // query yields an empty list.
        List<ActivityManager.RunningServiceInfo> servicesList = null;
        try {
            servicesList = am.getRunningServices(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = new ArrayList<>();
        AppLogger.logInfo("MemoryUtils: appProcessInfos.size: ", appProcessInfos.size() + "");
        if (servicesList == null || servicesList.size() == 0) {
            return appProcessInfos;
        } else {
            Iterator i;
            ArrayList<Integer> pids = new ArrayList();
            for (i = servicesList.iterator(); i != null && i.hasNext() && pids != null; ) {
                ActivityManager.RunningServiceInfo serviceInfo = (ActivityManager.RunningServiceInfo) i.next();
                // pid 0 marks a service without a running process. The pids list keeps one entry
                // per process even when it hosts several services.
                if (serviceInfo.pid != 0 && !pids.contains(serviceInfo.pid)) {
                    pids.add(serviceInfo.pid);
                    String processName = serviceInfo.process;

                    if (serviceInfo.process.contains(":")) {
                        String[] processArr = serviceInfo.process.split(":");
                        processName = processArr[0];
                    }
                    // processName keeps the full name with any ':suffix', while the package array
                    // holds only the part before the colon. The uid is copied for getNameForUid in
                    // addProcessInfo.
                    ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo(serviceInfo.process, serviceInfo.pid, new String[]{processName});
                    appProcessInfo.uid = serviceInfo.uid;
                    appProcessInfos.add(appProcessInfo);
                }
            }

        }
        return appProcessInfos;
    }


    public static double getCpuUsage() {
        return cpuUsage;
    }


    /**
     * Gives the device's busy share of CPU time between two calls, as a percentage. The first call
     * only stores the baseline and returns 0. The result is clamped to the range 0 to 98. The stat
     * file stays open and is rewound on later calls.
     */
    public static double readCpuUsage() {

        double percent = 0;

        try {
            if (null == procStatFile) {
                procStatFile = new RandomAccessFile("/proc/stat", "r");
            } else {
                // Seeking to 0 lets the same open handle read the counters again.
                procStatFile.seek(0L);
            }

            String sysCpuLine = procStatFile.readLine();

            // The aggregate line begins with 'cpu' and two spaces, so splitting on one space
            // leaves an empty token at index 1 and the counters start at index 2.
            String[] cpuInfos = sysCpuLine.split(" ");

            long cpu1 = Long.parseLong(cpuInfos[2]);
            long cpu2 = Long.parseLong(cpuInfos[3]);
            long cpu3 = Long.parseLong(cpuInfos[4]);
            long cpu4 = Long.parseLong(cpuInfos[5]);
            long cpu5 = Long.parseLong(cpuInfos[6]);
            long cpu6 = Long.parseLong(cpuInfos[7]);

            // The counters are user, nice, system, idle, iowait, irq and softirq; cpu4 is idle.
            long cpuAllTime = cpu1 + cpu2 + cpu3 + cpu4 + cpu5 + cpu6 + Long.parseLong(cpuInfos[8]);

            if (lastTotalJiffies == null && lastIdleJiffies == null) {
                lastTotalJiffies = cpuAllTime;
                lastIdleJiffies = cpu4;
                return percent;
            }

            // Busy share is elapsed ticks minus elapsed idle, over elapsed ticks. For example,
            // 1000 ticks with 700 idle gives 30 percent. If no ticks elapsed, percent stays 0 and
            // only the baseline moves.
            if (cpuAllTime != lastTotalJiffies) {
                percent = (double) (cpuAllTime - lastTotalJiffies - (cpu4 - lastIdleJiffies)) / (cpuAllTime - lastTotalJiffies) * 100.0;
            }

            lastTotalJiffies = cpuAllTime;
            lastIdleJiffies = cpu4;

        } catch (Exception e) {
            // On a read or parse failure the baseline is left unchanged and 0 is returned.
            e.printStackTrace();
        }

        if (percent < 0.0){
            percent = 0;
        }

        if (percent >= 100.0D) {
            percent = 98d;
        }
        return percent;
    }

    /**
     * Sums utime, stime, cutime and cstime, the 14th to 17th fields of /proc/<pid>/stat (indexes
     * 13 to 16 after splitting on spaces). Returns 0 when the file can't be opened or read; parse
     * errors propagate to the caller.
     */
    public static long getProcessJiffies(int pid) {
        long result = 0;
        try {
            RandomAccessFile procStatFile = new RandomAccessFile("/proc/" + pid + "/stat", "r");

            String procStatString = procStatFile.readLine();
            procStatFile.close();
            String[] procStats = procStatString.split(" ");
            long t13 = Long.parseLong(procStats[13]);
            long t14 = Long.parseLong(procStats[14]);
            long t15 = Long.parseLong(procStats[15]);

            long t16 = Long.parseLong(procStats[16]);
            result = t13 + t14 + t15 + t16;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reads /proc/stat afresh and sums the same seven counters as readCpuUsage (indexes 2 to 8),
     * covering all CPU time since boot. Returns 0 if the file can't be read.
     */
    public static long getTotalJiffies() {
        long result = 0;
        try {
            RandomAccessFile cpuStatFile = new RandomAccessFile("/proc/stat", "r");
            String cpuInfo = cpuStatFile.readLine();
            cpuStatFile.close();
            String[] cpuStats = cpuInfo.split(" ");
            long t2 = Long.parseLong(cpuStats[2]);
            long t3 = Long.parseLong(cpuStats[3]);
            long t4 = Long.parseLong(cpuStats[4]);
            long t6 = Long.parseLong(cpuStats[6]);
            long t5 = Long.parseLong(cpuStats[5]);
            long t7 = Long.parseLong(cpuStats[7]);
            long t8 = Long.parseLong(cpuStats[8]);
            result = t2 + t3 + t4 + t6 + t5 + t7 + t8;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @return the system's Ram memory used percentage
     */

    public static int getMemUsedPercent(Context context) {
        // Refreshes unconditionally, so the percentage is current and the fields read by
        // getUsedMemory are updated too.
        refreshMemoryInfo(context);
        return memUsedPercent;
    }

    /**
     * Refreshes only while the stored value is 0 or less. After one successful read it returns the
     * stored kB figure until refreshMemoryInfo runs again.
     */
    public static long getUsedMemory(Context context) {
        if (usedMemKb <= 0) {
            refreshMemoryInfo(context);
        }
        return usedMemKb;
    }


    /**
     * Example: 4,000,000 kB total and 1,000,000 kB available give usedMemKb 3,000,000 and
     * memUsedPercent 75. The int cast truncates any fraction.
     */
    public static void refreshMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);

        // totalMem exists only from API 16; earlier releases read MemTotal from /proc/meminfo
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            totalMemKb = info.totalMem / 1024;
        } else {
            totalMemKb = getTotalMemFromProc();
        }
        usedMemKb = totalMemKb - (info.availMem / 1024);
        memUsedPercent = (int) ((float) (usedMemKb * 100) / (float) totalMemKb);
    }

    /**
     * Takes the second whitespace-separated token of the first /proc/meminfo line, the MemTotal
     * figure in kB. Returns 0 on an IOException; a non-numeric token throws NumberFormatException.
     */
    private static long getTotalMemFromProc() {
        long result = 0;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String memoryInfo = localBufferedReader.readLine();
            AppLogger.logDebug("cpuSystem====memoryInfo", memoryInfo);
            String[] datas = memoryInfo.split("\\s+");
            String temp = datas[1];

            localBufferedReader.close();
            result = Integer.valueOf(temp).intValue();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Math.abs(result);
    }


    public static void setCachedList(List<AppDetail> cards) {
        // Stores the caller's list itself, so clearCachedList empties that same list object.
        // Storing null makes a later clearCachedList throw NullPointerException.
        cachedList = cards;
    }

    public static List<AppDetail> getCachedList() {
        return cachedList;
    }

    public static void clearCachedList() {
        cachedList.clear();
    }

    public static void setEnabled(boolean enable) {
        // Starts true; this class only stores and returns it.
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
