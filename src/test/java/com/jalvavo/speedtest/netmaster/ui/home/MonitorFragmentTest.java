/*
 * Checks the data-use tab: today's and this month's totals, the per-app rows, the daily line
 * chart, the month view, the hop to app details, the access prompt and the no-SIM state. Tests
 * seed stubs/device.json and grant phone state and usage access through Robolectric shadows as
 * needed. Screen texts are compared in order through assertInOrder. Monthly figures are rebuilt by
 * month from the seeded per-day values, so the expected numbers follow the current day of the
 * month.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MonitorFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void allowUsageAccess() {
        // Usage access is an app op rather than a runtime permission, so it is allowed on the
        // AppOpsManager shadow for this uid and package.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    /** MB this month of the seeded per-day use (today first) of stubs/device.json. */
    private static long month(long... days) {
        long total = 0;
        // Seeded days past today's day of month belong to earlier months and are dropped: on the
        // 2nd, month(150, 90, 200, 40) adds only 150 and 90, giving 240.
        for (int i = 0; i < days.length && i < Calendar.getInstance().get(Calendar.DAY_OF_MONTH); i++) {
            total += days[i];
        }
        return total;
    }

    private static void assertInOrder(List<String> texts, String... expected) {
        int at = -1;
        for (String text : expected) {
            // Only the part after the last match is searched, so each expected text must come
            // later than the one before, and a repeated text must appear again: in [a, b, a],
            // expecting a then a matches indexes 0 and 2.
            int next = texts.subList(at + 1, texts.size()).indexOf(text);
            assertTrue(text + " after " + at + " in " + texts, next >= 0);
            // next is an offset within the sublist, so the absolute index is at + 1 + next.
            at += next + 1;
        }
    }

    @Test
    public void dataTabShowsTodayTheMonthItsDaysAndEachAppsUse() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        allowUsageAccess();
        Device device = Device.launch().settle(3000).tap("navigation_monitor").frame();
        // Today's values 35, 12 and 150 add up to the 197.0 shown as used today.
        long chat = month(35, 120, 80), maps = month(12, 0, 60), music = month(150, 90, 200, 40);
        assertInOrder(device.texts(), "Used today", "197.0", "M", "This month",
                String.format(Locale.getDefault(), "%.1fM", (double) chat + maps + music),
                "Music Player", "150.00M", "Chat", "35.00M", "Maps", "12.00M");

        // The chart's validPoints, read by reflection, hold one point per day so far this month,
        // with today's 197 last.
        List<?> days = ReflectionHelpers.getField(device.current().findViewById(R.id.netmaster_lineChart), "validPoints");
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), days.size());
        assertEquals(197, (int) ReflectionHelpers.getField(days.get(days.size() - 1), "value"));

        device.tap("tvMonthStat").settle(500);
        // The month view is expected to list Music Player, Chat and Maps in that order, each total
        // with two decimals.
        assertInOrder(device.texts(), String.format(Locale.US, "%.2fM", (double) music),
                String.format(Locale.US, "%.2fM", (double) chat), String.format(Locale.US, "%.2fM", (double) maps));

        device.tapText("Chat", false).tap("app_detail_button");
        Intent details = device.external.get(device.external.size() - 1);
        assertEquals("package:com.example.chat", details.getDataString());
    }

    @Test
    public void grantPromptAsksForPhoneStateThenUsageAccessAndComesBackWithTheList() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        Device device = Device.launch().settle(3000).tap("navigation_monitor").frame();
        assertTrue(device.texts().contains("Allow access to see each app's data use"));

        device.tap("requestPermission");
        // Request code 120 marks the phone-state request, after which the usage access settings
        // screen opens as an external intent.
        assertEquals(120, shadowOf(device.current()).getLastRequestedPermission().requestCode);
        assertEquals("com.android.settings.Settings$UsageAccessSettingsActivity",
                device.external.get(device.external.size() - 1).getComponent().getClassName());

        device.settle(1000).frame();
        // After settling, the prefs record usage access as allowed and the app list appears.
        assertTrue(WifiBoosterPrefs.getInstance().isUsageAllowed());
        assertInOrder(device.texts(), "Music Player", "150.00M", "Chat", "35.00M");
    }

    @Test
    public void withoutSimTheTabSaysSoAndHasNoChart() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Device device = Device.launch().settle(3000).tap("navigation_monitor").frame();
        assertTrue(device.texts().contains("Insert a SIM card to monitor mobile data."));
        // With the SIM absent there is no chart view at all.
        assertEquals(null, device.current().findViewById(R.id.netmaster_lineChart));
    }
}
