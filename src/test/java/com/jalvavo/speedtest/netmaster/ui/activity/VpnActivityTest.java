/*
 * Tests VpnActivity reached from the home tab's VPN card: the permission guide and consent, the
 * key guide on early connections, the daily data limit page, the time-used text and the promoted
 * app button. home resets and launches without seeding. Connection state is driven by posting
 * Endpoint(2) on the default EventBus, and consent is faked with
 * ShadowVpnService.setPrepareResult(null) plus a delivered activity result. Intents that leave the
 * app are read from device.external.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.valdetor.lib.utils.Endpoint;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VpnActivityTest {

    /**
     * The promoted app's package is used both to check the store link and to seed the app as
     * installed.
     */
    private static final String PROMOTED = "com.jalvavo.proxy.freevpn";

    /** From the launcher to the home tab with its VPN card. */
    private static Device home() throws Exception {
        Device.reset();
        return Device.launch().settle(3000);
    }

    /**
     * Reads the connect button's label, which switches between connect and disconnect with the
     * connection state.
     */
    private static String label(VpnActivity vpn) {
        return ((TextView) vpn.findViewById(R.id.vpn_connect)).getText().toString();
    }

    @Test
    public void firstVisitShowsThePermissionGuideAndAllowAsksForConsent() throws Exception {
        Device device = home().tap("fc_vpn");
        VpnActivity vpn = (VpnActivity) device.current();
        assertTrue(device.texts().contains(vpn.getString(R.string.vpn_permit_title1)));
        // The connect button is absent while the permission guide covers the screen.
        assertNull(device.find("vpn_connect"));

        ((ViewPager) vpn.findViewById(R.id.permit_guide_pager)).setCurrentItem(2, false);
        // Page index 2 is the third guide page, and the settle lets the pager show it.
        device.settle(500);
        assertTrue(device.texts().toString(), device.texts().contains(vpn.getString(R.string.vpn_permit_title3)));

        device.tap("vpn_permit_allow");
        // Allow starts the system consent intent, which is recorded as the first external intent.
        Intent consent = device.external.get(0);
        // A null prepare result makes VpnService.prepare report that consent is already given when
        // the screen checks again.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(vpn).receiveResult(consent, Activity.RESULT_OK, null);
        device.settle(300);
        assertNull(device.find("vpn_permit_allow"));
        assertEquals(vpn.getString(R.string.vpn_btn_connect), label(vpn));
        // After consent, the guide is gone, the button reads connect and the permit page is stored
        // as seen.
        assertEquals(1, WifiBoosterPrefs.getInstance().getVpnShowPermitPage());
    }

    @Test
    public void keyGuideShowsOnTheFirstConnectionsAndATapHidesIt() throws Exception {
        Device device = home();
        ShadowVpnService.setPrepareResult(null);
        device.tap("fc_vpn");
        VpnActivity vpn = (VpnActivity) device.current();
        // what ManagementThread posts when OpenVPN reports CONNECTED
        EventBus.getDefault().post(new Endpoint(2));
        device.settle(100);
        // The first connection shows the key guide over the screen, and the button now reads
        // disconnect.
        assertTrue(device.texts().contains(vpn.getString(R.string.vpn_key_content)));
        assertEquals(vpn.getString(R.string.vpn_btn_disconnect), label(vpn));

        device.tap("vpn_key_guide");
        assertFalse(device.texts().contains(vpn.getString(R.string.vpn_key_content)));
        // Tapping the guide hides it and counts one showing.
        assertEquals(1, WifiBoosterPrefs.getInstance().getVpnKeyShowTimes());

        // With the count at 2, the next connection shows a toast instead of the guide.
        WifiBoosterPrefs.getInstance().setVpnKeyShowTimes(2);
        EventBus.getDefault().post(new Endpoint(2));
        device.settle(100);
        assertNull(device.find("vpn_key_guide"));
        assertEquals(vpn.getString(R.string.vpn_connect_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dailyLimitReachedShowsTheNoDataPageWithTheStoreLink() throws Exception {
        Device device = home();
        // Recording today's first connection and 60 MiB (62,914,560 bytes) of use puts the screen
        // on the no-data page.
        WifiBoosterPrefs.getInstance().recordFirstConnectVpnTime();
        WifiBoosterPrefs.getInstance().addVpnDataCount(60L * 1024 * 1024);
        device.tap("fc_vpn");
        VpnActivity vpn = (VpnActivity) device.current();
        assertTrue(device.texts().contains(vpn.getString(R.string.vpn_no_more_daily_data)));
        assertNull(device.find("vpn_connect"));

        device.tap("vpn_connect_more_data");
        // The store link carries the referrer utm_source=netbooster in URL-encoded form.
        assertTrue(device.external.get(0).getDataString().contains("utm_source%3Dnetbooster"));
    }

    @Test
    public void timeUsedAddsTheRunningSessionToTheStoredTime() throws Exception {
        Device device = home();
        // half a second short of 1 d 1 h 1 min
        WifiBoosterPrefs.getInstance().addConnectTime(90_059_500L);
        // Setting the key guide count to 2 keeps the guide from covering the time text.
        WifiBoosterPrefs.getInstance().setVpnKeyShowTimes(2);
        device.tap("fc_vpn");
        // 90,059,500 ms stored is 1 d 1 h plus 59.5 s, so the minutes part is not shown.
        assertTrue(device.texts().toString(), device.texts().contains("1 d 1 h"));

        EventBus.getDefault().post(new Endpoint(2));
        // After the connection event and 1 s of running, the total is 90,060,500 ms, which crosses
        // 1 d 1 h 1 min.
        device.back().pass(1000).tap("fc_vpn");
        assertTrue(device.texts().toString(), device.texts().contains("1 d 1 h 1 min"));
    }

    @Test
    public void promotedAppButtonOpensTheStoreOrTheInstalledApp() throws Exception {
        Device device = home().tap("fc_vpn");
        VpnActivity vpn = (VpnActivity) device.current();
        // With the promoted app not installed, the button offers to install it and opens its store
        // page.
        assertEquals(vpn.getString(R.string.app_install), vpn.adButton.getText().toString());
        device.tap("vpn_ad_btn");
        assertTrue(device.external.get(0).getDataString().startsWith("https://play.google.com/store/apps/details?id=" + PROMOTED));

        // A temporary seed file lists only the promoted package, so the reopened screen sees the
        // app as installed.
        File seed = File.createTempFile("device", ".json");
        Files.write(seed.toPath(), ("{\"apps\":[{\"package\":\"" + PROMOTED + "\"}]}").getBytes(StandardCharsets.UTF_8));
        Device.seed(seed.getPath());
        device.back().tap("fc_vpn");
        vpn = (VpnActivity) device.current();
        assertEquals(vpn.getString(R.string.app_open), vpn.adButton.getText().toString());
        device.tap("vpn_ad_btn");
        List<Intent> opened = device.external;
        // The last external intent targets the promoted package, so the button opened the
        // installed app.
        assertEquals(PROMOTED, opened.get(opened.size() - 1).getComponent().getPackageName());
    }
}
