/*
 * Drives one AdTask through two independent single-thread timers: a repeating refresh started by
 * schedule and a one-shot retry started by reschedule. Each timer remembers its next trigger time
 * and is replaced only when that time has passed or the new request would fire sooner. Both calls
 * are skipped while isInBackground is true. onBackground cancels both timers and clears the
 * remembered times, and onForeground then runs the task at once through checkNow.
 */
package com.jalvavo.speedtest.netmaster.adlibary;

import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Schedules ad requests at fixed intervals and on timeouts.
 */
public abstract class BaseAdScheduler implements AdManager.AdScheduler {

    private static final String TAG = "adlibrary_" + BaseAdScheduler.class.getSimpleName();

    private ScheduledThreadPoolExecutor nextExecutor;
    private ScheduledThreadPoolExecutor timeoutExecutor;
    private ScheduledFuture<?> nextFuture;
    private ScheduledFuture<?> timeoutFuture;
    private AdManager.AdTask refresher;
    private long nextScheduleTime = 0;
    private long nextTimeoutTime = 0;

    public BaseAdScheduler(AdManager.AdTask refresher) {
        this.refresher = refresher;
        nextExecutor = new ScheduledThreadPoolExecutor(1);
        timeoutExecutor = new ScheduledThreadPoolExecutor(1);
    }

    @Override
    public void reschedule(long delay) {

        if (isInBackground()) {
            DebugLog.d(TAG, "ScheduleNext ignored:\t Background");
            return;
        }

        long currentTime = System.currentTimeMillis();
        long triggerTime = currentTime + delay;
        // Example: a retry pending at now+20s is kept by reschedule(30000) but replaced by
        // reschedule(10000); a stored time of 0 always counts as passed.
        if (nextTimeoutTime < currentTime || triggerTime < nextTimeoutTime) {
            if (timeoutFuture != null) {
                // cancel(false) lets a run that is already in progress finish.
                timeoutFuture.cancel(false);
            }
            timeoutFuture = timeoutExecutor.schedule(refresher, delay, TimeUnit.MILLISECONDS);
            this.nextTimeoutTime = triggerTime;
            DebugLog.d(TAG, "ScheduleTimeOut:\t" + new Date(nextTimeoutTime));
        } else {
            DebugLog.d(TAG, "ScheduleTimeOut ignored:\t" + nextTimeoutTime + ", " + currentTime + ", " + triggerTime);
        }
    }

    @Override
    public void schedule(long delay) {

        if (isInBackground()) {
            DebugLog.d(TAG, "ScheduleNext ignored:\t Background");
            return;
        }
        long currentTime = System.currentTimeMillis();
        long triggerTime = currentTime + delay;
        if (nextScheduleTime < currentTime || triggerTime < nextScheduleTime) {
            if (nextFuture != null) {
                nextFuture.cancel(false);
            }
            // After the first run the task repeats with 3 540 000 ms (59 minutes) between the end
            // of one run and the start of the next.
            nextFuture = nextExecutor.scheduleWithFixedDelay(refresher, delay, 3540000L, TimeUnit.MILLISECONDS);
            this.nextScheduleTime = triggerTime;
            DebugLog.d(TAG, "ScheduleNext:\t" + new Date(nextScheduleTime));
        } else {
            DebugLog.d(TAG, "ScheduleNext ignored:\t" + nextScheduleTime + ", " + currentTime + ", " + triggerTime);
        }
    }

    protected void onBackground() {
        DebugLog.i(TAG, "Change to background and all ad request should be ignored");
        if (timeoutFuture != null) {
            timeoutFuture.cancel(false);
        }
        if (nextFuture != null) {
            nextFuture.cancel(false);
        }
        // Zeroing both times makes sure the next schedule or reschedule call is not ignored.
        nextScheduleTime = 0;
        nextTimeoutTime = 0;
    }

    protected void onForeground() {
        DebugLog.i(TAG, "Resume from background and ad request should be restarted");
        refresher.checkNow();
    }
}
