/*
 * Pins down the codes TimeUtils.getDayDiff returns: -1 for time zero or a future time, 0 for
 * earlier today, 1 for an earlier day in the same month and 2 for an earlier month. It also checks
 * getDayOffset. This is plain JUnit, without Robolectric.
 */
package com.jalvavo.speedtest.netmaster.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class TimeUtilsTest {

    @Test
    public void dayDiffTellsNeverSameDayNewDayAndNewMonth() {
        Calendar now = Calendar.getInstance();
        assertEquals(-1, TimeUtils.getDayDiff(0));
        assertEquals(-1, TimeUtils.getDayDiff(now.getTimeInMillis() + 60_000));
        assertEquals(0, TimeUtils.getDayDiff(now.getTimeInMillis() - 1));

        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday falls in the previous month when the test runs on the 1st, and then the
        // expected code is 2 instead of 1.
        boolean sameMonth = yesterday.get(Calendar.MONTH) == now.get(Calendar.MONTH);
        assertEquals(sameMonth ? 1 : 2, TimeUtils.getDayDiff(yesterday.getTimeInMillis()));

        Calendar lastMonth = (Calendar) now.clone();
        lastMonth.add(Calendar.MONTH, -1);
        assertEquals(2, TimeUtils.getDayDiff(lastMonth.getTimeInMillis()));
        // A time exactly 24 hours back gives an offset of 1.
        assertEquals(1, TimeUtils.getDayOffset(now.getTimeInMillis() - 24 * 3600 * 1000L));
    }
}
