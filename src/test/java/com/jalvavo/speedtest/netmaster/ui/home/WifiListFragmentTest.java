/*
 * Checks the Wi-Fi tab. It covers how scanned networks are grouped and ordered, and the connect
 * flows for secured, open and saved networks. It also covers wrong-password and add-failure
 * reports, the long-click menu, the location permission view, the ageing of checks and the Wi-Fi
 * switch. openWifiTab and rows are public so WifiCheckActivityTest reuses them to open the seeded
 * tab and read rows as text. The shadow WifiManager is fed scans and inspected for configured and
 * last enabled networks, so most tests pair a screen assertion with a platform one.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.sqlite.wificheck.WifiCheckDao;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WifiListFragmentTest {

    /**
     * This is the same WifiManager the app uses, so its shadow shows what the screen did to it.
     */
    private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

    /** Seeds stubs/device.json (location allowed before) and opens the Wi-Fi tab from the start. */
    public static Device openWifiTab() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        // Location is granted before launch; without it the tab shows a permission view instead of
        // the list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return Device.launch().settle(3000).tap("navigation_wifi").frame();
    }

    /** The Wi-Fi list's rows top to bottom, each as its visible texts joined by spaces. */
    public static List<String> rows(Device device) {
        device.frame();
        RecyclerView list = (RecyclerView) device.current().findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        // Only the RecyclerView's current children are read, so rows are those laid out on screen;
        // one with no visible text reads as an empty string, like the row after CafeFree.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        // Hidden views add nothing, along with everything under them, so a row holds only what the
        // user sees.
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            // Each text gets a trailing space as a separator, which rows trims: HomeNet, Not
            // checked and Connected read as "HomeNet Not checked Connected".
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        // The instanceof test in the loop condition makes a plain View that is neither text nor
        // group return an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private WifiConfiguration configured(String ssid) {
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            // WifiConfiguration keeps SSIDs in double quotes, so the bare name is quoted before
            // comparing.
            if (config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        // Null means no saved configuration has that SSID.
        return null;
    }

    @Test
    public void scanListsSavedThenAvailableNetworksEachStrongestFirst() throws Exception {
        Device device = openWifiTab();
        // Saved networks come first, with the connected one on top, followed by available ones.
        assertEquals(Arrays.asList("Saved networks", "HomeNet Not checked Connected", "Library", "CafeFree", "",
                "Available networks", "Office-5G", "OldRouter"), rows(device));

        // a fresh scan: a second, stronger Office-5G access point and a hidden network come in
        List<ScanResult> results = new ArrayList<>(wifi.getScanResults());
        ScanResult stronger = new ScanResult();
        stronger.SSID = "Office-5G";
        stronger.capabilities = "[WPA2-PSK-CCMP][ESS]";
        stronger.level = -40;
        ScanResult hidden = new ScanResult();
        hidden.SSID = "";
        hidden.level = -30;
        // The scan now also holds a stronger second Office-5G access point and a result with an
        // empty SSID.
        results.addAll(Arrays.asList(stronger, hidden));
        shadowOf(wifi).setScanResults(results);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        device.settle(300);
        // The list is unchanged: Office-5G appears once and the empty SSID is left out.
        assertEquals(Arrays.asList("Saved networks", "HomeNet Not checked Connected", "Library", "CafeFree", "",
                "Available networks", "Office-5G", "OldRouter"), rows(device));
    }

    @Test
    public void passwordConnectReachesWifiManagerAndWrongPasswordIsReported() throws Exception {
        Device device = openWifiTab().tapText("Office-5G", false);
        device.type("pass", "short");
        // A five-character password keeps the connect button disabled.
        assertFalse(device.find("connect").isEnabled());

        device.type("pass", "wrongpass1").tap("connect");
        WifiConfiguration tried = configured("Office-5G");
        // The typed password reaches the configuration in quotes, and that network's id is the
        // last one enabled.
        assertEquals("\"wrongpass1\"", tried.preSharedKey);
        assertEquals(tried.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("Office-5G password is incorrect", ShadowToast.getTextOfLatestToast());
        // A wrong password brings a toast and a failure row, and the SSID is flagged in the prefs.
        assertTrue(rows(device).contains("Office-5G Connection failed"));
        assertTrue(WifiBoosterPrefs.getInstance().isKeyWrongPwd("Office-5G"));

        device.tapText("Office-5G", false).type("pass", "office2024").tap("connect");
        // A correct retry moves Office-5G to the top of the saved group as connected, drops it
        // from the available group and clears the flag.
        assertEquals(Arrays.asList("Saved networks", "Office-5G Not checked Connected", "HomeNet", "Library",
                "CafeFree", "", "Available networks", "OldRouter"), rows(device));
        assertFalse(WifiBoosterPrefs.getInstance().isKeyWrongPwd("Office-5G"));
    }

    @Test
    public void aNetworkTheDeviceCannotAddIsReportedAsFailed() throws Exception {
        Device device = openWifiTab();
        // With addNetwork failing, nothing is enabled and HomeNet stays the connected row.
        shadowOf(wifi).setAddNetworkFailure();
        device.tapText("Office-5G", false).type("pass", "office2024").tap("connect");
        assertEquals("Could not connect to this Wi-Fi", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
        assertEquals("HomeNet Not checked Connected", rows(device).get(1));
    }

    @Test
    public void openNetworkJoinsAfterTheNoticeAndSavedNetworkWithItsConfiguration() throws Exception {
        Device device = openWifiTab().tapText("CafeFree", false);
        assertTrue(device.texts().contains("This network is open: others can see what you send over it."));
        device.tap("freeConnect");
        // After the notice, the open network is joined with key management NONE.
        assertTrue(configured("CafeFree").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals("CafeFree Not checked Connected", rows(device).get(1));

        int library = configured("Library").networkId;
        // Tapping a saved network enables its existing id, so the count of configured networks
        // stays the same.
        int saved = wifi.getConfiguredNetworks().size();
        device.tapText("Library", false);
        assertEquals(library, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals(saved, wifi.getConfiguredNetworks().size());
        assertEquals("Library Not checked Connected", rows(device).get(1));
    }

    @Test
    public void longClickOffersForgetForSavedAndConnectForOthers() throws Exception {
        // A long click on a saved network offers forget but no connect, and forget opens the
        // system Wi-Fi settings.
        Device device = openWifiTab().tapText("HomeNet", true);
        assertNull(device.find("connect_it"));
        device.tap("forgot_it");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, device.external.get(0).getAction());

        device.tapText("OldRouter", true);
        assertNull(device.find("forgot_it"));
        device.tap("connect_it").type("pass", "wepkey123").tap("connect");
        // For OldRouter the key is stored quoted in wepKeys[0].
        assertEquals("\"wepkey123\"", configured("OldRouter").wepKeys[0]);
    }

    @Test
    public void tappingTheConnectedNetworkKeepsTheListUpdating() throws Exception {
        Device device = openWifiTab().tapText("HomeNet", false);
        // The connected network shows no password field.
        assertNull(device.find("pass"));

        ScanResult newcomer = new ScanResult();
        newcomer.SSID = "Neighbour";
        newcomer.capabilities = "[WPA2-PSK-CCMP][ESS]";
        newcomer.level = -30;
        List<ScanResult> results = new ArrayList<>(wifi.getScanResults());
        results.add(newcomer);
        shadowOf(wifi).setScanResults(results);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        device.settle(300);
        // A later scan still adds a row, so tapping the connected network left the list updating.
        assertTrue(rows(device).contains("Neighbour"));
    }

    @Test
    public void permissionViewAsksForLocationAndTheListFollowsTheAnswer() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        // Removing location from the harness's allowed set makes the tab show the permission view.
        Device.allowed.remove(Manifest.permission.ACCESS_COARSE_LOCATION);
        Device device = Device.launch().settle(3000).tap("navigation_wifi").frame();
        assertTrue(device.texts().contains("Allow location access to see the Wi-Fi networks around you."));

        device.tap("permission");
        // Request code 103 marks the location request; with no grant, a toast and the app details
        // settings follow.
        assertEquals(103, shadowOf(device.current()).getLastRequestedPermission().requestCode);
        assertEquals("Permission denied. Please allow it in the app settings.", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, device.external.get(device.external.size() - 1).getAction());

        // Once location is allowed, tapping again removes the view and shows the list.
        Device.allowed.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        device.tap("permission");
        assertNull(device.find("permission"));
        assertEquals("HomeNet Not checked Connected", rows(device).get(1));
    }

    @Test
    public void aCheckOlderThanAWeekCountsAsNotChecked() throws Exception {
        Device.reset();
        WifiCheckDao.getInstance().addCheckedWifi("HomeNet", 1);
        WifiCheckDao.getInstance().addCheckedWifi("Library", 0);
        ContentValues old = new ContentValues();
        // HomeNet's record is moved eight days back through the content provider. A check older
        // than a week then reads as Not checked, while Library, checked just now with level 0,
        // reads Safe.
        old.put("last_record_time", System.currentTimeMillis() - 8 * DateUtils.DAY_IN_MILLIS);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                Uri.parse("content://com.jalvavo.speedtest.netmaster.authority.wificheck/wificheck"), old, "ssid=?",
                new String[]{"HomeNet"});
        List<String> rows = rows(openWifiTab());
        assertEquals("HomeNet Not checked Connected", rows.get(1));
        assertEquals("Library Safe", rows.get(2));
    }

    @Test
    public void switchTurnsWifiOffAndTheListBackOn() throws Exception {
        Device device = openWifiTab().tap("switch1");
        // Switching off disables Wi-Fi and shows the disabled view; enabling brings the list back.
        assertFalse(wifi.isWifiEnabled());
        assertNotNull(device.find("wifi_disable"));

        device.tap("wifi_enable");
        assertTrue(wifi.isWifiEnabled());
        assertEquals("HomeNet Not checked Connected", rows(device).get(1));
    }
}
