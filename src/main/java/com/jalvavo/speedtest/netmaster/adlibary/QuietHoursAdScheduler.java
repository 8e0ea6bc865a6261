/*
 * Keeps ad scheduling out of the window from 1:00 to 12:00 local time. It treats that window as
 * background and moves any delay that would land in it to just after noon before handing it to the
 * base scheduler.
 */
package com.jalvavo.speedtest.netmaster.adlibary;

import java.util.Calendar;
import java.util.Date;

/**
 * Postpones any schedule falling between 1 AM and noon until after noon.
 */
public class QuietHoursAdScheduler extends BaseAdScheduler {

    private static final String TAG = "adlibrary_" + QuietHoursAdScheduler.class.getSimpleName();

    public QuietHoursAdScheduler(AdManager.AdTask refresher) {
        super(refresher);
    }

    @Override
    public boolean isInBackground() {
        // A zero delay tests the current time, so every base call is skipped while the current
        // time is inside the window.
        long delay = getQuietHoursDelay(0);
        return delay > 0;
    }

    @Override
    public void reschedule(long delay) {
        long quietHoursDelay = getQuietHoursDelay(delay);
        if (quietHoursDelay > 0) {
            delay = quietHoursDelay;
            reschedule(delay);
            DebugLog.d(TAG, "ScheduleNext ignored:\t Not between 12:00 PM - 01:00AM");
        } else {
            super.reschedule(delay);
        }
    }

    @Override
    public void schedule(long delay) {
        long quietHoursDelay = getQuietHoursDelay(delay);
        if (quietHoursDelay > 0) {
            delay = quietHoursDelay;
            schedule(delay);
            DebugLog.d(TAG, "ScheduleNext ignored:\t Not between 12:00 PM - 01:00AM");
        } else {
            super.schedule(delay);
        }
    }

    /**
     * Get the delay that moves the trigger time past noon when it falls in quiet hours, else 0
     *
     * @param delay delay
     */
    private long getQuietHoursDelay(long delay) {
        long triggerTime = System.currentTimeMillis() + delay;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Both bounds are taken on the current calendar day, so only a trigger time within today's
        // window is moved.
        cal.set(Calendar.HOUR_OF_DAY, 12);
        long noon = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 1);
        long morning = cal.getTimeInMillis();
        if (triggerTime <= noon && triggerTime >= morning) {
            // Example: at 10:00 with a one-hour delay the trigger is 11:00, so the result is 1 h +
            // 1 h + 1 ms, landing 1 ms after noon; the recursive call in schedule or reschedule
            // then gets 0 here and reaches the base class.
            return noon - triggerTime + delay + 1;
        }
        return 0;
    }
}
