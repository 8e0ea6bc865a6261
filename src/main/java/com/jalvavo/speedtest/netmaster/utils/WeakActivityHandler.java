package com.jalvavo.speedtest.netmaster.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its activity weakly, so queued messages do not keep a finished
 * activity alive. Subclasses drop messages once {@link #isActivityGone()} is true.
 */
public class WeakActivityHandler extends Handler {
    private final WeakReference<Activity> activityRef;

    public WeakActivityHandler(Activity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public boolean isActivityGone() {
        Activity activity = activityRef.get();
        return activity == null || activity.isFinishing();
    }
}
