/*
 * Runnable that reloads RealtimeProtectActivity's installed-app list while holding appListLock.
 * The previous realtimeApps contents move into cacheApps, realtimeApps is refilled from AppUtil,
 * and refreshAppList runs. cacheApps takes the new apps only when the old list was empty. After
 * the lock is released, message 257 is posted unless the handler is null or the activity is
 * stopped.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.traffic.AppTrafficInfo;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;

import java.util.List;

class RealtimeAppLoader implements Runnable {

    final RealtimeProtectActivity activity;

    RealtimeAppLoader(RealtimeProtectActivity activity) {
        this.activity = activity;
    }

    public void run() {
        synchronized (this.activity.appListLock) {
            List traffic = null;
            try {
                traffic = AppUtil.getInstalledApps(this.activity, this.activity.appFilter);
                AppLogger.debug("realtime", "realtimeAppSpeedList size = " + traffic.size());
            } catch (Exception e) {
                // A failed fetch leaves traffic null, but the lists are still rotated:
                // realtimeApps ends empty and refreshAppList still runs.
                e.printStackTrace();
            }
            // the previous list becomes the cache before the new one is filled
            if (this.activity.cacheApps != null) {
                this.activity.cacheApps.clear();
                this.activity.cacheApps.addAll(this.activity.realtimeApps);
            }
            if (this.activity.realtimeApps != null) {
                this.activity.realtimeApps.clear();
            }
            if (this.activity.cacheApps != null) {
                this.activity.cacheEmpty = this.activity.cacheApps.size() == 0;
            }
            // A null list returns from inside the lock, which skips both refreshAppList and
            // message 257.
            if (this.activity.realtimeApps == null || this.activity.cacheApps == null) {
                return;
            }
            if (traffic != null && traffic.size() > 0) {
                for (AppTrafficInfo appInfo : (List<AppTrafficInfo>) traffic) {
                    if (appInfo != null) {

                        this.activity.realtimeApps.add(appInfo);
                        // Example: on a first run both lists are empty, so cacheEmpty is true and
                        // each app lands in both lists. On the next run cacheApps receives those
                        // apps first, so only realtimeApps is refilled.
                        if (this.activity.cacheEmpty) {
                            AppLogger.debug("realtime", " add to cacheApps ");
                            this.activity.cacheApps.add(appInfo);
                        }
                    }
                }
            }
            this.activity.refreshAppList();
        }
        if (!(this.activity.handler == null || this.activity.stopped)) {
            this.activity.handler.sendEmptyMessage(257);
        }
    }
}
