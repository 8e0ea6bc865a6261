/*
 * Walks the VPN screen through consent, connecting, failure, no network and disconnect, checking
 * the VpnConnectManager singleton's state after each step. openVpnScreen launches the app, marks
 * the permission guide as already shown and taps the VPN card.
 * ShadowVpnService.setPrepareResult(null) makes VpnService.prepare return null, the platform's
 * sign that consent is already given. Connection and traffic come in through an Endpoint event on
 * the default EventBus and the static OpenVpnStats byte counters.
 */
package com.jalvavo.speedtest.netmaster.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.ui.activity.VpnActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.VpnResultActivity;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.valdetor.lib.openvpn.OpenVpnStats;
import com.valdetor.lib.server.ServerManager;
import com.valdetor.lib.utils.Endpoint;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VpnConnectManagerTest {

    /** Home tab, then the VPN card; the permission guide was already shown on an earlier visit. */
    private static Device openVpnScreen() throws Exception {
        Device.reset();
        Device device = Device.launch().settle(3000);
        WifiBoosterPrefs.getInstance().setVpnShowPermitPage(1);
        return device.tap("fc_vpn");
    }

    @Test
    public void connectAsksForConsentThenEndsOnTheServerListFailure() throws Exception {
        Device device = openVpnScreen();
        VpnActivity vpn = (VpnActivity) device.current();
        device.tap("vpn_connect");
        // Before consent, the tap only starts the system consent intent, which device.external
        // captures, and the manager is not connecting yet.
        Intent consent = device.external.get(0);
        assertFalse(VpnConnectManager.getInstance().isConnecting());

        // This is set after the tap, so the first tap still asks for consent, while the delivered
        // result below goes on to connect.
        ShadowVpnService.setPrepareResult(null);
        // receiveResult hands RESULT_OK for the consent intent back to the activity, as if the
        // user had accepted.
        shadowOf(vpn).receiveResult(consent, Activity.RESULT_OK, null);
        assertTrue(VpnConnectManager.getInstance().isConnecting());
        assertEquals(vpn.getString(R.string.vpn_btn_connecting), ((TextView) vpn.findViewById(R.id.vpn_connect)).getText().toString());

        // the list request goes to the hidden (blank) URL: no connection, status 106, which with no
        // older config leaves the attempt to the connect timer
        ServerManager servers = ServerManager.getInstance(vpn);
        // until returns whether its condition came true, so a server update that never finishes
        // fails here.
        assertTrue(device.until(() -> !servers.isUpdating()));
        device.settle(300);
        assertTrue(VpnConnectManager.getInstance().isConnecting());

        // the connect timer reaches its end (it counts 100 steps of 250 ms)
        ((ConnectTimer) VpnConnectManager.getInstance().connectTimer).progress = 100;
        assertTrue(device.until(() -> device.texts().contains(vpn.getString(R.string.vpn_conn_fail_content2))));
        // After the failure text shows, the manager has also left the connecting state.
        assertFalse(VpnConnectManager.getInstance().isConnecting());
    }

    @Test
    public void connectWithoutNetworkShowsTheNetworkDialogAtOnce() throws Exception {
        // Consent is settled before the screen opens, so the tap tries to connect straight away.
        ShadowVpnService.setPrepareResult(null);
        Device device = openVpnScreen();
        File seed = File.createTempFile("device", ".json");
        Files.write(seed.toPath(), "{\"wifi\":{\"enabled\":true,\"connected\":\"\"}}".getBytes(StandardCharsets.UTF_8));
        // Re-seeding after the screen is open changes the network state only for the tap that
        // follows.
        Device.seed(seed.getPath());
        device.tap("vpn_connect");
        String noNetwork = device.current().getString(R.string.vpn_conn_fail_content1);
        assertTrue(device.until(() -> device.texts().contains(noNetwork)));
        // The no-network text appears without any timer, and the manager never enters the
        // connecting state.
        assertFalse(VpnConnectManager.getInstance().isConnecting());
    }

    @Test
    public void disconnectLeadsToTheResultScreenAndCountsTheTraffic() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        Device device = openVpnScreen();
        WifiBoosterPrefs.getInstance().setVpnKeyShowTimes(2);
        device.tap("vpn_connect");
        // what ManagementThread posts when OpenVPN reports CONNECTED, and the counts of BYTECOUNT
        EventBus.getDefault().post(new Endpoint(2));
        // 3,000,000 in plus 1,000,000 out gives the 4,000,000 stored in the prefs.
        OpenVpnStats.inBytes = 3_000_000;
        OpenVpnStats.outBytes = 1_000_000;
        assertTrue(VpnConnectManager.getInstance().isConnected());

        // A second tap on the same button disconnects; the disconnecting text shows, and the byte
        // total is saved before the screen changes.
        device.tap("vpn_connect");
        assertTrue(device.texts().contains(device.current().getString(R.string.vpn_disconnecting)));
        assertEquals(4_000_000, WifiBoosterPrefs.getInstance().getVpnDataCount());

        // 6000 ms of settling lets the disconnect finish and the result screen open.
        device.settle(6000);
        assertTrue(device.current() instanceof VpnResultActivity);
        assertFalse(VpnConnectManager.getInstance().isConnected());
    }
}
