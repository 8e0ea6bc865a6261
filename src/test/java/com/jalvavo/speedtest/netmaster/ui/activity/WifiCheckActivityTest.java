/*
 * Runs the Wi-Fi security check from the Wi-Fi list, from the home card and from a notification
 * intent, and checks what WifiCheckDao stores and what the screens show. The helpers from
 * WifiListFragmentTest open the seeded Wi-Fi tab and read its rows, so a stored risk level shows
 * as Safe or Risk on the connected row. One test plants a serial-day count and yesterday's
 * last-use time in WifiBoosterPrefs so the check counts a second day in a row. Another writes a
 * seed with no connected network and expects no check to run.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.format.DateUtils;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.sqlite.wificheck.WifiCheckDao;
import com.jalvavo.speedtest.netmaster.ui.home.WifiListFragmentTest;
import com.jalvavo.speedtest.netmaster.utils.TimeUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WifiCheckActivityTest {

    @Test
    public void checkFromTheListStoresTheResultAndTheListShowsIt() throws Exception {
        Device device = WifiListFragmentTest.openWifiTab().tap("tv_no_record");
        assertTrue(device.current() instanceof WifiCheckActivity);
        // After settling, the check screen has handed over to the result screen.
        device.settle(4000);
        assertTrue(device.current() instanceof WifiCheckResultActivity);
        // The encrypted HomeNet is stored with risk level 0, read back by its SSID.
        assertEquals(0, WifiCheckDao.getInstance().findBySsid("HomeNet").getRiskLevel());
        assertTrue(device.texts().contains("HomeNet is encrypted."));

        device.tap("wifi_check_applock_button");
        // The app lock button fires an external intent whose data ends with the app lock package
        // id.
        assertTrue(device.external.get(0).getDataString().endsWith("id=com.jalvavo.antivirus.applock.wifi"));
        device.tap("wifi_check_switch");
        assertTrue(device.current() instanceof MainActivity);
        // Row 0 is the Saved networks header, so row 1 is the connected network with its new
        // result.
        assertEquals("HomeNet Safe Connected", WifiListFragmentTest.rows(device).get(1));
    }

    /** A last use at noon yesterday. */
    private static long yesterday() {
        // getNextDayStart minus one day is the start of today, and half a day less again is noon
        // yesterday: from tomorrow's midnight, back 24 h and then 12 h lands on 12:00 yesterday.
        return TimeUtils.getNextDayStart() - DateUtils.DAY_IN_MILLIS - DateUtils.DAY_IN_MILLIS / 2;
    }

    @Test
    public void openNetworkIsARiskAndTheNextDayCountsTwoDaysInARow() throws Exception {
        Device device = WifiListFragmentTest.openWifiTab().tapText("CafeFree", false).tap("freeConnect");
        WifiBoosterPrefs prefs = WifiBoosterPrefs.getInstance();
        prefs.setWificheckSerialDayUsed(1);
        // putLong is reached through ReflectionHelpers to store yesterday noon under
        // wificheck_last_used_time; with the count already at 1, today's check should raise it to
        // 2.
        ReflectionHelpers.callInstanceMethod(prefs, "putLong",
                ReflectionHelpers.ClassParameter.from(String.class, "wificheck_last_used_time"),
                ReflectionHelpers.ClassParameter.from(long.class, yesterday()));

        device.tap("navigation_home").tap("fc_wifi_check").settle(4000);
        // The open CafeFree network is stored with risk level 1.
        assertEquals(1, WifiCheckDao.getInstance().findBySsid("CafeFree").getRiskLevel());
        assertTrue(device.texts().contains("Your Wi-Fi is at risk"));
        assertEquals(2, prefs.getWificheckSerialDayUsed());
        device.tap("wifi_check_switch");
        assertEquals("CafeFree Risk Connected", WifiListFragmentTest.rows(device).get(1));
    }

    @Test
    public void withoutWifiNoCheckRuns() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/device.json")), StandardCharsets.UTF_8));
        // Blanking the connected value drops the connected network and keeps the rest of the seed
        // as it is.
        seed.getJSONObject("wifi").put("connected", "");
        // The edited seed goes to a temp file because Device.seed takes a path.
        File offline = File.createTempFile("device", ".json");
        Files.write(offline.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        Device.reset();
        Device.seed(offline.getPath());
        Device device = Device.launch().settle(3000).tap("fc_wifi_check");
        // The home card stays on MainActivity and shows a toast instead of opening the check.
        assertTrue(device.current() instanceof MainActivity);
        assertEquals("No Wi-Fi connection", ShadowToast.getTextOfLatestToast());

        // the notification's entry goes straight to the check screen, which gives up at once
        WifiCheckActivity check = Robolectric.buildActivity(WifiCheckActivity.class,
                new Intent().putExtra("security_action", "1001")).setup().get();
        assertTrue(check.isFinishing());
        // No record exists under unknown_ssid, so the check stored nothing for the missing
        // network.
        assertNull(WifiCheckDao.getInstance().findBySsid("unknown_ssid"));
    }
}
