/*
 * Tests a SpeedTestManager scan, with a listener collecting each reported speed and the finish
 * flag. A failed download still finishes with success and replays figures around the saved speed.
 * On 2G nothing is downloaded, the figures are made up, and nothing is saved.
 */
package com.jalvavo.speedtest.netmaster.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.model.wifilist.ScanResult;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import localserver.DownloadHandler;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestManagerTest {
    /**
     * Filled by the listener in the order results arrive; the first entry is the download's own
     * report.
     */
    private final List<Double> speeds = new ArrayList<>();
    private final List<Boolean> finished = new ArrayList<>();

    @Before
    public void listen() throws Exception {
        LocalServer.start();
        Device.reset();
        Device.seed("stubs/device.json");
        SpeedTestManager.getInstance().setListener(new SpeedTestListener() {
            public void onResult(int step, ScanResult result) { speeds.add(result.getSpeedInfo().speed); }
            public void onFinished(boolean success) { finished.add(success); }
        });
    }

    @After
    public void serverWorks() {
        // status is static, so the 503 must not carry over into later tests.
        DownloadHandler.status = 200;
    }

    @Test
    public void failedDownloadReplaysFiguresAroundTheSavedSpeed() throws Exception {
        WifiBoosterPrefs.getInstance().setNetSpeedTotalData("0,6000");
        // A 503 answer makes the download fail, so the scan has to fall back on the saved
        // "0,6000".
        DownloadHandler.status = 503;
        SpeedTestManager.getInstance().startScanning();

        assertTrue(new Device().until(() -> !finished.isEmpty()));
        assertEquals("[true]", finished.toString());
        // the failed download's own report (nothing read), then 26 figures within 5 % of 6000
        assertEquals(27, speeds.size());
        assertEquals(0, speeds.get(0), 0);
        // Index 26 is the last of the 26 replayed figures and equals the saved base.
        assertEquals(6000, speeds.get(26), 0.01);
        for (double speed : speeds.subList(1, 27)) {
            // 5700 to 6300 is 6000 ± 5 %.
            assertTrue(String.valueOf(speed), speed >= 5700 && speed <= 6300);
        }
    }

    @Test
    public void on2GNothingIsDownloadedAndTheFiguresAreMadeUp() throws Exception {
        // GPRS is a 2G network, on which the scan skips the download.
        Device.connectMobile(TelephonyManager.NETWORK_TYPE_GPRS);
        SpeedTestManager.getInstance().startScanning();

        assertTrue(new Device().until(() -> !finished.isEmpty()));
        assertEquals("[true]", finished.toString());
        assertEquals(0, speeds.get(0), 0);
        double base = speeds.get(26);
        // The base lands between 25000 and 30000 even though no speed was saved.
        assertTrue(String.valueOf(base), base >= 25000 && base <= 30000);
        // The made-up figures are not stored as a measured speed.
        assertEquals("", WifiBoosterPrefs.getInstance().getNetSpeedTotalData());
    }
}
