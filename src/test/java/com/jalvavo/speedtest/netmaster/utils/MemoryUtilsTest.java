/*
 * Tests MemoryUtils.getAppMemoryList against the apps in the seeded device file. The boost list
 * hides an app boosted less than 15 minutes ago, while the device-info list keeps it and puts a
 * System row first. Boost times live in AppDatabase: the first test writes one with
 * recordBoostTime, then back-dates it by updating the time column through the content resolver.
 * The second test calls the list twice, with a short busy shell loop in between, and reads the
 * System row's CPU figure from the second call.
 */
package com.jalvavo.speedtest.netmaster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.model.process.AppDetail;
import com.jalvavo.speedtest.netmaster.sqlite.AppDatabase;
import com.jalvavo.speedtest.netmaster.sqlite.BoostContract.BoostColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MemoryUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The names in the list of the boost scan, or of the device-info tab (CPU first). */
    private List<String> listed(boolean deviceTab) {
        // Maps each AppDetail to its name, so that whole lists, order included, compare with
        // assertEquals.
        return MemoryUtils.getAppMemoryList(app, deviceTab, true).stream().map(AppDetail::getName).collect(Collectors.toList());
    }

    @Test
    public void boostedAppsStayOutOfTheBoostListForFifteenMinutesButNotOutOfTheDeviceTab() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        // Marks Maps as boosted just now, which puts it inside the 15-minute window.
        AppDatabase.getInstance().recordBoostTime("com.example.maps");

        // Maps drops out of the boost list but stays in the device tab, after System.
        assertEquals(Arrays.asList("Chat", "Music Player"), listed(false));
        assertEquals(Arrays.asList("System", "Maps", "Chat", "Music Player"), listed(true));

        // The boost was 15 minutes ago.
        ContentValues earlier = new ContentValues();
        // The time is 15 minutes back when written and slightly more by the time of the check, and
        // Maps comes back into the list.
        earlier.put("time", System.currentTimeMillis() - 15 * 60_000L);
        // The row is matched on pk_name, the package name recorded above.
        app.getContentResolver().update(BoostColumns.CONTENT_URI, earlier, "pk_name=?", new String[]{"com.example.maps"});
        assertEquals(Arrays.asList("Maps", "Chat", "Music Player"), listed(false));
    }

    @Test
    public void theDeviceTabsSystemRowCountsTheCpuTimeOfOtherProcesses() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        // The result of this first call is discarded; the System row is read only from the second
        // call, after the busy loop has run between the two.
        MemoryUtils.getAppMemoryList(app, true, true);
        // An endless shell loop uses CPU for about 500 ms in a process outside the app, and is
        // then destroyed.
        Process busy = new ProcessBuilder("sh", "-c", "while :; do :; done").start();
        Thread.sleep(500);
        busy.destroy();

        AppDetail system = MemoryUtils.getAppMemoryList(app, true, true).get(0);
        assertEquals("System", system.getName());
        // Only a positive value is required, because the CPU time depends on the machine running
        // the test.
        assertTrue(system.getCpuUsage() > 0);
    }
}
