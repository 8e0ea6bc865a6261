/*
 * Listens for app-op changes. Once the watched op is allowed for this app's uid, it stops
 * listening, reports a success event, saves the usage-allowed flag and opens the target activity.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

final class PermissionWatcher implements AppOpsManager.OnOpChangedListener {
    final AppOpsManager appOps;
    final String opName;
    final Context context;
    final Class targetActivity;

    PermissionWatcher(AppOpsManager appOps, String opName, Context context, Class target) {
        this.appOps = appOps;
        this.opName = opName;
        this.context = context;
        this.targetActivity = target;
    }

    @Override
    public void onOpChanged(String op, String packageName) {
        // The op and package passed to the callback are ignored; the watched op's mode is read
        // again for this app, so callbacks for other changes do nothing unless it is now allowed.
        int usageMode = appOps.checkOpNoThrow(opName,
                Process.myUid(), context.getPackageName());
        if (usageMode == AppOpsManager.MODE_ALLOWED) {
            // Unregistering first means later op changes do not open the activity again.
            this.appOps.stopWatchingMode(this);
            AppLogger.log("monitor", "startWatchingPermission onOpChanged MODE_ALLOWED");
            EventTracker.trackEvent("monitor_user_success");
            // report success event and open the target page
            WifiBoosterPrefs.getInstance().setUsageAllowed(true);
            Intent intent = new Intent(context, targetActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

        }
    }


}
