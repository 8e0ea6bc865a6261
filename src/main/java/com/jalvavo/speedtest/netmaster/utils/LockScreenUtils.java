package com.jalvavo.speedtest.netmaster.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activities that make up the open locker (the lock screen and its bottom panel), so that
 * leaving for a system screen can close all of them at once.
 */
public class LockScreenUtils {

    private static final List<WeakReference<Activity>> lockers = new ArrayList<>();

    public static synchronized void attach(Activity activity) {
        for (WeakReference<Activity> ref : lockers) {
            if (ref.get() == activity) {
                return;
            }
        }
        lockers.add(new WeakReference<>(activity));
    }

    public static synchronized void detach(Activity activity) {
        for (int i = lockers.size() - 1; i >= 0; i--) {
            Activity item = lockers.get(i).get();
            if (item == null || item == activity) {
                lockers.remove(i);
            }
        }
    }

    public static synchronized void clear() {
        lockers.clear();
    }

    public static void closeLocker() {
        List<WeakReference<Activity>> open;
        synchronized (LockScreenUtils.class) {
            open = new ArrayList<>(lockers);
            lockers.clear();
        }
        for (WeakReference<Activity> ref : open) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
