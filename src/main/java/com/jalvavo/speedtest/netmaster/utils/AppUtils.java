/*
 * Reads this app's own package metadata (label, version name, version code) through PackageManager
 * and answers permission questions: runtime permissions through ContextCompat, and the usage-stats
 * app-op through AppOpsManager. watchPermission starts a wait for an app-op grant by registering a
 * PermissionWatcher, which ends the watch itself once the op is allowed. Lookup failures are
 * printed and turned into a fallback return value instead of being thrown.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

public class AppUtils {


    /**
     * Returns the label shown for this app, or null when the package lookup fails; only the lookup
     * itself runs inside the class lock.
     */
    public static String getAppName(Context context) {
        String version = null;
        PackageInfo pi = null;
        synchronized (AppUtils.class) {
            try {
                pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (pi != null) {
            version = pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
        }
        return version;
    }

    /**
     * A null context yields an empty string, but a failed lookup yields null, so callers must
     * handle both.
     */
    public static String getVersionName(Context context) {

        if(context == null) {
            return "";
        }

        String version = null;
        PackageInfo pi = null;

        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi != null) {
            version = pi.versionName;
        }

        return version;
    }

    /**
     * Returns 0 for a null context or a failed lookup.
     */
    public static int getVersionCode(Context context) {
        int version = 0;
        PackageInfo pi = null;

        if (context != null) {
            try {
                pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (pi != null) {
                version = pi.versionCode;
            }
        }

        return version;
    }



    public static int checkPermission(Context context, String permission) {

        // Below Android M permissions are granted at install time, so the check reports granted
        // without asking.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PackageManager.PERMISSION_GRANTED;
        }

        if(context != null && !TextUtils.isEmpty(permission)) {
            return ContextCompat.checkSelfPermission(context, permission);
        }

        // -1 equals PackageManager.PERMISSION_DENIED and is returned for a null context or an
        // empty permission name.
        return -1;
    }


    /**
     * Returns an AppOpsManager MODE_ value for the usage-stats op under this app's uid, or -1,
     * which matches no MODE_ value, when no AppOpsManager is available; it uses the application
     * context, so no caller context is needed.
     */
    public static int getUsageStatsMode() {
        int mode = -1;
        AppOpsManager appOps = (AppOpsManager) BoosterApplication.getAppContext().getSystemService(Context.APP_OPS_SERVICE);
        if (appOps != null) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), BoosterApplication.getAppContext()
                            .getPackageName());
            AppLogger.log("usage", "checkOpNoThrow  mode = " + mode);
        }


        return mode;
    }


    public static void watchPermission(Context context, String op, Class targetActivity) {

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        AppOpsManager.OnOpChangedListener permissionWatcher = new PermissionWatcher(appOps, op, context, targetActivity);
        appOps.startWatchingMode(op, context.getPackageName(), permissionWatcher);
    }
}
