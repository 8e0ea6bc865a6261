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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MemoryUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The names in the list of the boost scan, or of the device-info tab (CPU first). */
    private List<String> listed(boolean deviceTab) {
        return MemoryUtils.getAppMemoryList(app, deviceTab, true).stream().map(AppDetail::getName).collect(Collectors.toList());
    }

    @Test
    public void boostedAppsStayOutOfTheBoostListForFifteenMinutesButNotOutOfTheDeviceTab() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        AppDatabase.getInstance().recordBoostTime("com.example.maps");

        assertEquals(Arrays.asList("Chat", "Music Player"), listed(false));
        assertEquals(Arrays.asList("System", "Maps", "Chat", "Music Player"), listed(true));

        // The boost was 15 minutes ago.
        ContentValues earlier = new ContentValues();
        earlier.put("time", System.currentTimeMillis() - 15 * 60_000L);
        app.getContentResolver().update(BoostColumns.CONTENT_URI, earlier, "pk_name=?", new String[]{"com.example.maps"});
        assertEquals(Arrays.asList("Maps", "Chat", "Music Player"), listed(false));
    }

    @Test
    public void rowsGoByCpuThenByMemoryEvenWithManyTies() {
        List<AppDetail> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            AppDetail row = new AppDetail();
            row.setCpuUsage(i % 3);
            row.setMemory((i * 7) % 5);
            rows.add(row);
        }
        Collections.shuffle(rows, new java.util.Random(4));

        Collections.sort(rows, new CpuUsageComparator());
        for (int i = 1; i < rows.size(); i++) {
            AppDetail before = rows.get(i - 1);
            AppDetail after = rows.get(i);
            assertTrue(before.getCpuUsage() > after.getCpuUsage()
                    || before.getCpuUsage() == after.getCpuUsage() && before.getMemory() >= after.getMemory());
        }
        Collections.sort(rows, new MemoryUsageComparator());
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(rows.get(i - 1).getMemory() >= rows.get(i).getMemory());
        }
    }
}
