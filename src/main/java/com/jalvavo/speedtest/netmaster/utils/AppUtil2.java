/*
 * Builds lists of installed and home-screen (launcher) packages from the PackageManager, then
 * scans `ps` output and reports whether the kept app process with the lowest nonzero oom score
 * belongs to a launcher. Each row is split on whitespace, and it is kept only if its user starts
 * with "u0_a", its ninth column is an installed package without ":", and no filter protects it;
 * its score comes from /proc/<pid>/oom_score. handledUsers is shared state: it is cleared at the
 * start of each scan and filled by parsePsLine, so each user contributes at most one process.
 * launcherPackages must be filled before filters are built, because SystemAppFilter's constructor
 * reads it.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.process.ProcessInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil2 {

    private static AppUtil2 instance;


    /**
     * Holds names from getInstalledPackages plus any home-activity package not already present, so
     * parsePsLine accepts launchers too.
     */
    private ArrayList<String> installedPackages = new ArrayList();
    /**
     * Holds one entry per activity answering MAIN/HOME, so a package with several such activities
     * appears more than once.
     */
    private ArrayList<String> launcherPackages = new ArrayList();
    /**
     * Holds users already accepted during the current scan, and is also the lock object for
     * killBackgroundProcesses.
     */
    private ArrayList<String> handledUsers = new ArrayList();


    /**
     * parsePsLine checks these in order, and the first one that returns true drops the process.
     */
    protected AppUtil2.AppFilter[] filters;

    public AppUtil2() {
        Intent localIntent = new Intent("android.intent.action.MAIN", null);
        localIntent.addCategory("android.intent.category.LAUNCHER");
        PackageManager localPackageManager = BoosterApplication.getAppContext().getPackageManager();

        try {
            // On an exception the stack trace is printed and the list keeps whatever was added
            // before the failure.
            for (PackageInfo packageInfo : localPackageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES)) {
                installedPackages.add(packageInfo.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent localIntent2 = new Intent("android.intent.action.MAIN");
        localIntent2.addCategory("android.intent.category.HOME");

        try {
            // Home activities are queried with flags 0, and any package not yet known is added to
            // installedPackages so it can pass parsePsLine's installed check.
            for (Iterator iterator = localPackageManager.queryIntentActivities(localIntent2, 0).iterator();
                 iterator.hasNext(); ) {
                ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
                launcherPackages.add(resolveInfo.activityInfo.packageName);
                if (!this.installedPackages.contains(resolveInfo.activityInfo.packageName)) {
                    installedPackages.add(resolveInfo.activityInfo.packageName);
                }
            }
        } catch (Exception e) {
            AppLogger.d("AppUtil", e.getMessage());
        }

        // Built last because SystemAppFilter's constructor calls isLauncherPackage on this
        // instance.
        filters = new AppFilter[]{new SystemAppFilter(), new PackageNameFilter()};
    }


    /**
     * The package lists are captured when the first call creates the instance and are not
     * refreshed by later calls.
     */
    public static AppUtil2 getInstance() {
        if (instance == null)
            instance = new AppUtil2();
        return instance;
    }

    private boolean isLauncherPackage(String name) {
        return launcherPackages.contains(name);
    }


    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns 1 if the running process with the lowest oom score is a launcher,
     * -1 if no launcher process was found and 0 otherwise.
     */
    public int killBackgroundProcesses() {
        // Locking serializes scans, because parsePsLine both reads and adds to handledUsers.
        synchronized (handledUsers) {
            // Cleared so that each scan can again accept one process per user.
            handledUsers.clear();
            Process localProcess = null;
            InputStream inputStream = null;
            BufferedReader localList = null;

            ArrayList<ProcessInfo> localArrayList = new ArrayList();
            try {
                // Each output line of ps is one row; a header row fails the "u0_a" user check in
                // parsePsLine and is dropped.
                localProcess = Runtime.getRuntime().exec("ps");
                inputStream = localProcess.getInputStream();
                localList = new BufferedReader(new InputStreamReader(inputStream));
                boolean bool = false;
                while (true) {
                    String line;
                    try {
                        line = localList.readLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }
                    AppLogger.d("line", "line:" + line);
                    // A null line marks the end of the ps output.
                    if (line == null) {
                        break;
                    }
                    ProcessInfo processInfo = parsePsLine(line);
                    if (processInfo != null && processInfo.packageName != null && !processInfo.packageName.startsWith("zygote")) {
                        localArrayList.add(processInfo);
                        // bool records that at least one launcher process survived the parse.
                        if (launcherPackages.contains(processInfo.packageName)) {
                            bool = true;
                        }
                    }
                }
                if (!bool) {
                    int i = -1;
                    return i;
                }
                // The candidate is the kept process with the smallest nonzero score; the method
                // returns 1 only when that process is a launcher and otherwise falls through to 0.
                ProcessInfo localList1 = pickKillCandidate(localArrayList);
                if (localList1 != null) {
                    boolean mm = isLauncherPackage(localList1.packageName);
                    if (mm)
                        return 1;
                }
            } catch (IOException e) {
                // An IOException from exec or from setting up the stream reports 0, the same value
                // as a non-launcher candidate.
                e.printStackTrace();
                int i = 0;
                return i;
            } finally {
                // Runs on every exit, including the early returns, closing the reader and stream
                // and destroying the ps process.
                closeQuietly(localList);
                closeQuietly(inputStream);
                if (localProcess != null) {
                    try {
                        localProcess.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Selects the smallest nonzero oomScore, and ties go to the later entry because of <=.
     * Example: scores 0, 300, 150, 150 pick the second 150; if every score is 0 the result is
     * null. The initial -999 is replaced by the first nonzero entry.
     */
    protected ProcessInfo pickKillCandidate(List<ProcessInfo> list) {
        if (list == null || list.isEmpty()) return null;
        int min = -999;
        ProcessInfo selected = null;
        ArrayList<ProcessInfo> localList1 = new ArrayList<ProcessInfo>(list);
        for (ProcessInfo processInfo : localList1) {
            AppLogger.d("oomScore", "oomScore:" + processInfo.oomScore + "  pk:" + processInfo.packageName);
            if (processInfo.oomScore != 0) {
                if (selected == null) {
                    selected = processInfo;
                    min = processInfo.oomScore;
                } else if (processInfo.oomScore <= min) {
                    selected = processInfo;
                    min = processInfo.oomScore;
                }
            }
        }
        return selected;
    }


    /**
     * Returns a ProcessInfo only when every check passes and null otherwise. Example row "u0_a52
     * 1234 567 … com.example.app": userName u0_a52, pid 1234, package taken from index 8.
     */
    protected ProcessInfo parsePsLine(String paramString) {
        ProcessInfo processInfo = null;
        if (!TextUtils.isEmpty(paramString)) {
            // Whitespace runs are turned into commas and then split, so leading whitespace would
            // give an empty first field.
            Pattern pattern = Pattern.compile("\\s+");
            Matcher matcher = pattern.matcher(paramString);
            String tmpStr = paramString;
            if (matcher.find()) {
                tmpStr = matcher.replaceAll(",");
            }
            String[] tmpStrArray = tmpStr.split(",");
            // At least nine fields are needed so that index 8 exists.
            if (tmpStrArray != null && tmpStrArray.length != 0 && tmpStrArray.length > 8) {
                processInfo = new ProcessInfo();
                processInfo.userName = tmpStrArray[0];
                // Only app users (prefix "u0_a") not yet accepted in this scan pass, which gives
                // at most one process per user.
                if (!this.handledUsers.contains(processInfo.userName) && processInfo.userName.startsWith("u0_a")) {
                    paramString = tmpStrArray[8];
                    // Names containing ":" are rejected.
                    if (!TextUtils.isEmpty(paramString) && !paramString.contains(":")) {
                        processInfo.packageName = paramString;
                        if (this.installedPackages.contains(paramString)) {
                            AppUtil2.AppFilter[] filters = this.filters;
                            int len = filters.length;
                            for (int i = 0; i < len; i++) {
                                if (filters[i].isProtected(processInfo)) {
                                    AppLogger.d("apps", "quit");
                                    processInfo = null;
                                    return processInfo;
                                }
                            }
                            // The second column is the pid; an unparsable value leaves pid at 0,
                            // which is rejected.
                            String strPid = tmpStrArray[1];
                            int pid = 0;
                            try {
                                pid = Integer.parseInt(strPid);
                            } catch (Exception e) {

                            }
                            if (pid == 0) {
                                return null;
                            }
                            try {
                                // The third column must be numeric to accept the row, but its
                                // value is not kept.
                                Integer.parseInt(tmpStrArray[2]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                return null;
                            }
                            int oomScore = readOomScore(pid);
                            // -9999 is readOomScore's failure value.
                            if (oomScore == -9999) {
                                return null;
                            }
                            processInfo.oomScore = oomScore;
                            processInfo.packageName = paramString;
                            // Marks this user as handled, so later rows for the same user are
                            // rejected during this scan.
                            this.handledUsers.add(processInfo.userName);
                            return processInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the whole file into memory and parses the trimmed text. Example: pid 1234 reads
     * "/proc/1234/oom_score", and content "512\n" gives 512. Any failure, such as a missing file
     * or non-numeric text, returns -9999.
     */
    public int readOomScore(int paramInt) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("/proc/");
        stringBuilder.append(paramInt);
        stringBuilder.append(File.separator);
        stringBuilder.append("oom_score");
        String path = stringBuilder.toString();

        FileInputStream fileInputStream = null;
        ByteArrayOutputStream bAOutputStream = null;
        byte[] buffer = null;
        int value = -9999;
        try {
            fileInputStream = new FileInputStream(path);
            bAOutputStream = new ByteArrayOutputStream();
            buffer = new byte[1024];
            int length;
            while ((length = fileInputStream.read(buffer)) != -1) {
                bAOutputStream.write(buffer, 0, length);
            }
            value = Integer.parseInt(bAOutputStream.toString().trim());
        } catch (Throwable throwable) {
            // any failure yields the error value -9999
        } finally {
            closeQuietly(bAOutputStream);
            closeQuietly(fileInputStream);
        }
        return value;
    }

    /**
     * A return of true means the process must stay out of the candidate list.
     */
    public interface AppFilter {
        boolean isProtected(ProcessInfo process_info);
    }


    /**
     * Non-static so its constructor can call isLauncherPackage on the enclosing instance.
     */
    private class SystemAppFilter implements AppUtil2.AppFilter {
        private final String[] systemUserNames = new String[]{"root", "system", "radio", "media",
                "camera", "shell", "nfc", "bluetooth", "audit", "dhcp", "smartcard", "jack", "gps"};
        private String[] protectedPackages = new String[]{"com.google.android.gms", "com.sec.android.provider.snote",
                "com.sec.android.app.FlashBarService", "com.samsung.android.providers.context",
                "com.sec.android.provider.logsprovider", "com.xiaomi.xmsf", "com.xiaomi.finddevice",
                "com.miui.core", "com.android.smspush", "android.process.media", "android.process.acore",
                "com.google.android.gms.persistent", "com.android.systemui", "com.baidu.superservice", "lbesec.monitor"};
        /**
         * Holds the search app's package only when that package is not a launcher; an exact match
         * here protects the process.
         */
        private ArrayList<String> allowedPackages = new ArrayList();

        public SystemAppFilter() {
            if (!AppUtil2.this.isLauncherPackage("com.google.android.googlequicksearchbox")) {
                allowedPackages.add("com.google.android.googlequicksearchbox");
            }
        }

        @Override
        public boolean isProtected(ProcessInfo process_info) {
            String s1 = process_info.userName;
            String s2 = process_info.packageName;
            for (String pkg : this.protectedPackages) {
                if (pkg.equals(s2)) {
                    return true;
                }
            }
            Iterator iterator = this.allowedPackages.iterator();

            while (true) {
                String s;
                do {
                    boolean flag;
                    if (iterator.hasNext()) {
                        s = (String) iterator.next();
                    } else {
                        String[] as = this.systemUserNames;
                        int i = as.length;
                        int j = 0;

                        do {
                            if (j >= i) {
                                return s2.startsWith("android.sec.android");
                            }

                            String s3 = as[j];
                            if (s3.equals(s1) && !s2.equals("com.android.settings")) {
                                flag = true;
                                break;
                            }

                            j += 1;
                        } while (true);

                        return flag;
                    }
                } while (!s.equals(s2));

                return true;
            }
        }
    }

    /**
     * Returns false (not protected) for names with a fixed prefix or matching dotted alphanumeric
     * segments such as "com.example.app"; "com.my_app" (underscore) or a single segment is
     * protected.
     */
    protected static class PackageNameFilter implements AppUtil2.AppFilter {
        @Override
        public boolean isProtected(ProcessInfo process_info) {
            boolean flag = true;
            String s = process_info.packageName;
            if (!s.startsWith("com.mobisystems.office") && !s.matches("[a-z0-9A-Z]+(\\.[a-z0-9A-Z]+)+")) {
                AppLogger.d("apps", "not the app:" + s);
            } else {
                AppLogger.d("apps", "is the app:" + s);
                flag = false;
            }
            return flag;
        }
    }

}
