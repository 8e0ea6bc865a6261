/*
 * Tests the cloud configuration fetch against the local server. A launched device posts its device
 * and client info, and the answer's values end up in WifiBoosterPrefs. A 500 answer reports only a
 * failure and stores nothing. A partial CloudResponse passed straight to CloudResponseHandler
 * stores defaults for the keys missing from a present section, while keeping the values of a
 * section that is absent. The hooks start the server and clear its last request before each test,
 * and put the shared status back to 200 after it.
 */
package com.jalvavo.speedtest.netmaster.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.cloud.bean.CloudResponse;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.CloudConfigHandler;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CloudInfoFetcherTest {
    /**
     * Synchronized because the fetch callback may append from another thread while the test thread
     * polls the list through until.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final CloudInfoFetcher.FetchCallback callback = new CloudInfoFetcher.FetchCallback() {
        public void onSuccess() { calls.add("success"); }
        public void onFinish() { calls.add("finish"); }
        public void onFailure() { calls.add("failure"); }
    };
    private WifiBoosterPrefs prefs;

    @Before
    public void server() throws Exception {
        LocalServer.start();
        Device.reset();
        CloudConfigHandler.lastRequest = null;
        prefs = WifiBoosterPrefs.getInstance();
    }

    @After
    public void serverWorks() {
        // status is static on the handler, so a test that sets 500 would otherwise leave the
        // server failing for every later test.
        CloudConfigHandler.status = 200;
    }

    @Test
    public void mainScreenFetchStoresTheCloudAnswer() throws Exception {
        Device.seed("stubs/device.json");
        Device device = Device.launch();
        // The update counter reaching 1 is taken as the sign that the answer has been stored, so
        // the reads below see it.
        assertTrue(device.until(() -> prefs.getUpdateShowTimes() == 1));

        assertEquals(2, prefs.getDataMaskShowNum());
        assertEquals(75, prefs.getCpuMemPercent());
        // The interval is kept in milliseconds: 6 × 3,600,000 = 21,600,000.
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, prefs.getFloatWinShowTimeInterval());
        assertFalse(prefs.isFbAdTouchArea());
        assertEquals("Update", prefs.getUpdateTitle());
        assertTrue(prefs.getAutoCheckNetinfoTime() > 0);
        // lastRequest holds the body the device posted; networkType must be 1 and region must
        // equal the app's name.
        JSONObject posted = new JSONObject(CloudConfigHandler.lastRequest);
        assertEquals(1, posted.getJSONObject("deviceInfo").getInt("networkType"));
        assertEquals(device.current().getString(R.string.app_name), posted.getJSONObject("clientInfo").getString("region"));
    }

    @Test
    public void serverErrorReportsFailureAndKeepsTheSettings() throws Exception {
        CloudConfigHandler.status = 500;
        new CloudInfoFetcher(RuntimeEnvironment.getApplication(), 0, callback).fetchCloudInfo();
        // The Device here only serves for polling; no app is launched.
        assertTrue(new Device().until(() -> !calls.isEmpty()));

        assertEquals("[failure]", calls.toString());
        // 0 and -1 are the values of a device that has never stored an answer, so the failed fetch
        // stamped no time and stored no setting.
        assertEquals(0, prefs.getAutoCheckNetinfoTime());
        assertEquals(-1, prefs.getDataMaskShowNum());
    }

    @Test
    public void keyMissingFromAPresentSectionStoresItsDefaultAndAMissingSectionKeepsItsValues() {
        prefs.setDataMaskShowNum(5);
        prefs.setVersionCode(7);
        CloudResponse answer = new CloudResponse();
        // Only netBoost is built and only its cpuMemPercent is set, and the app section stays
        // null.
        answer.netBoost = answer.new SwitchConfig();
        answer.netBoost.cpuMemPercent = 80;
        new CloudResponseHandler(new CloudInfoFetcher(RuntimeEnvironment.getApplication(), 0, callback)).onResult(answer);

        assertEquals("[success, finish]", calls.toString());
        assertEquals(80, prefs.getCpuMemPercent());
        // -1, the two true flags, 40 hours and the empty music URL are the defaults stored for the
        // keys netBoost lacked; versionCode keeps 7 because the app section is absent.
        assertEquals(-1, prefs.getDataMaskShowNum());
        assertTrue(prefs.isFbAdTouchArea());
        assertTrue(prefs.isSignalStrengthEnable());
        assertEquals(40 * AlarmManager.INTERVAL_HOUR, prefs.getFloatWinShowTimeInterval());
        assertEquals("", prefs.getMusicUrl());
        assertEquals(7, prefs.getVersionCode());
    }
}
