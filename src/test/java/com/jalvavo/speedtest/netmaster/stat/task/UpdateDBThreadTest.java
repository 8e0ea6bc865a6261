/*
 * Checks how the traffic statistics task keeps a baseline for each app in the stat database. Each
 * test calls seed(), which loads the device stub and grants both phone-state permission and
 * usage-stats access. The test then either fires the hour alarm that the booster service schedules
 * or runs UpdateDBThread directly on the test thread. Results are read back through stats(), which
 * keys the stored daily rows by package. lastStatUpdate forces the stored time of the last update
 * before a run, and await pumps the main looper so that work the worker thread posts there can
 * finish.
 */
package com.jalvavo.speedtest.netmaster.stat.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.jalvavo.speedtest.netmaster.BoosterService;
import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.model.stat.DailyStat;
import com.jalvavo.speedtest.netmaster.sqlite.stat.StatDao;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateDBThreadTest {

    /**
     * A double, so -35 * MB is computed in floating point, and the stored traffic values are
     * compared against it with zero tolerance.
     */
    private static final double MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();

    /** stubs/device.json with both grants the traffic figures need. */
    private void seed() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    /**
     * The map is rebuilt on each call, so every await poll sees the database as it is at that
     * moment. A second row with the same package name would replace the first.
     */
    private static Map<String, DailyStat> stats() {
        Map<String, DailyStat> stats = new HashMap<>();
        for (DailyStat stat : StatDao.getInstance().queryAllDailyData()) {
            stats.put(stat.getPackageName(), stat);
        }
        return stats;
    }

    /** Runs the main looper and lets the worker thread go on until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // If the condition still fails after the loop, the final assertTrue fails the test rather
        // than letting it go on with stale data.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void lastStatUpdate(long time) {
        // Writes the stored time of the last update under the key stat_update_time by calling
        // putLong through reflection. MainActivityTest writes the same key straight into the
        // wifi-booster shared preferences.
        ReflectionHelpers.callInstanceMethod(WifiBoosterPrefs.getInstance(), "putLong",
                ReflectionHelpers.ClassParameter.from(String.class, "stat_update_time"),
                ReflectionHelpers.ClassParameter.from(long.class, time));
    }

    @Test
    public void hourAlarmSeedsTheBaselinesAndBootCarriesThemOver() throws Exception {
        seed();
        Robolectric.buildService(BoosterService.class).create();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Only alarms whose pending intent carries the hour_task action are fired; any other
            // alarm the service set is left alone.
            if ("hour_task".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
            }
        }
        // Both parts are needed. Three rows means every stub app got a baseline, and the cleared
        // first-monitor flag means the first pass has finished.
        await(() -> stats().size() == 3 && !WifiBoosterPrefs.getInstance().isFirstMonitorUsedApp());
        assertEquals(-35 * MB, stats().get("com.example.chat").getBaseTraffic(), 0);
        assertEquals(0, stats().get("com.example.chat").getDailyOffset(), 0);

        // after a reboot the counters start again: the baseline takes in what they count now
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> stats().get("com.example.music").getBaseTraffic() == 0);
    }

    @Test
    public void aNewMonthRestartsTheBaselineFromTodaysCounters() throws Exception {
        seed();
        // Clears the flag that the hourly test sees cleared after its first pass, so this run
        // starts as for an app that is already being monitored.
        WifiBoosterPrefs.getInstance().setFirstMonitorUsedApp(false);
        StatDao.getInstance().addDailyData("com.example.chat", -10 * MB, 4 * MB);
        // 40L * 24 * 3600 * 1000 is 3,456,000,000 ms, which is 40 days back. The L keeps the
        // product in long, because it is larger than Integer.MAX_VALUE (2,147,483,647).
        lastStatUpdate(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        // run() is called directly, so the work finishes on the test thread before the assertions
        // run.
        new UpdateDBThread().run();
        // The old -10 MB baseline and 4 MB offset are dropped: the baseline equals the fresh value
        // from the first test, and the offset is back to zero.
        assertEquals(-35 * MB, stats().get("com.example.chat").getBaseTraffic(), 0);
        assertEquals(0, stats().get("com.example.chat").getDailyOffset(), 0);
    }

    @Test
    public void anUnknownLastUpdateArmsTheHourAlarmAgain() throws Exception {
        seed();
        WifiBoosterPrefs.getInstance().setFirstMonitorUsedApp(false);
        // One hour ahead of now, so the stored update time lies in the future.
        lastStatUpdate(System.currentTimeMillis() + 3600 * 1000L);
        new UpdateDBThread().run();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals("hour_task", shadowOf(alarm.operation).getSavedIntent().getAction());
        // 3600000 ms is a repeat interval of one hour.
        assertEquals(3600000L, alarm.interval);
    }
}
