/*
 * Tests the four data stores, each reached through a content provider. Repeating a write for the
 * same key leaves one row that holds the last value. The Wi-Fi check provider is then queried
 * through a single row's URI, and the stat provider through an unknown path.
 */
package com.jalvavo.speedtest.netmaster.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.model.stat.DailyStat;
import com.jalvavo.speedtest.netmaster.sqlite.dailydata.DailyDataStore;
import com.jalvavo.speedtest.netmaster.sqlite.stat.StatDao;
import com.jalvavo.speedtest.netmaster.sqlite.wificheck.WifiCheckDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    @Test
    public void theFourProvidersOfTheManifestKeepOneRowPerKeyWithTheLastWrite() throws Exception {
        Device.reset();
        AppDatabase boosts = AppDatabase.getInstance();
        // A package never boosted is due; after its boost is recorded it is not, while another
        // package stays due.
        assertTrue(boosts.isBoostDue("com.example.chat"));
        boosts.recordBoostTime("com.example.chat");
        boosts.recordBoostTime("com.example.chat");
        assertFalse(boosts.isBoostDue("com.example.chat"));
        assertTrue(boosts.isBoostDue("com.example.maps"));

        StatDao stats = StatDao.getInstance();
        stats.addDailyData("com.example.chat", -100, 0);
        // Two writes for the same package leave one row, which holds the second call's 40.
        stats.addDailyData("com.example.chat", -100, 40);
        List<DailyStat> rows = stats.queryAllDailyData();
        assertEquals(1, rows.size());
        assertEquals(40, rows.get(0).getDailyOffset(), 0);

        WifiCheckDao checks = WifiCheckDao.getInstance();
        checks.addCheckedWifi("HomeNet", 1);
        // Risk 1 and then 0 for HomeNet leave 0; an SSID never checked returns null.
        checks.addCheckedWifi("HomeNet", 0);
        assertEquals(0, checks.findBySsid("HomeNet").getRiskLevel());
        assertNull(checks.findBySsid("CafeFree"));

        DailyDataStore days = DailyDataStore.getInstance();
        days.saveDayData(40, 1000);
        // Day 40 written twice reads 2500, and day 41, never written, reads 0.
        days.saveDayData(40, 2500);
        assertEquals(2500, days.getDataOfDay(40));
        assertEquals(0, days.getDataOfDay(41));

        // a row's own URI (path/#) reaches just that row; an unknown path none
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Row 1 is the first inserted, HomeNet, and exactly one row comes back; try-with-resources
        // closes the cursor.
        try (Cursor row = resolver.query(Uri.parse("content://com.jalvavo.speedtest.netmaster.authority.wificheck/wificheck/1"),
                new String[]{"ssid"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("HomeNet", row.getString(0));
            assertEquals(1, row.getCount());
        }
        // An unknown path returns a null cursor rather than throwing.
        assertNull(resolver.query(Uri.parse("content://com.jalvavo.speedtest.netmaster.authority.stat/other"),
                new String[]{"_id"}, null, null, null));
    }
}
