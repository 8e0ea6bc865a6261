/*
 * Runs the speed test card end to end against LocalServer, whose DownloadHandler serves data at
 * RATE bytes a second and answers with the static status code. @Before starts the server, resets
 * and seeds the device and launches it. @After puts the status back to 200 so a test that forced
 * an error does not leak it into the next one. One test checks the measured speed, the stored
 * total and the shown figure, and the other forces a 503 to reach the retry view and then measures
 * again.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.model.speed.ResultPackage;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.DownloadHandler;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NBSpeedTestActivityTest {
    private Device device;

    @Before
    public void startApp() throws Exception {
        LocalServer.start();
        Device.reset();
        Device.seed("stubs/device.json");
        device = Device.launch().settle(3000);
    }

    @After
    public void serverWorks() {
        // status is a static field shared by every test in the run, so it must be restored after
        // each one.
        DownloadHandler.status = 200;
    }

    @Test
    public void speedCardMeasuresTheLocalServerAndShowsTheResult() throws Exception {
        device.tap("fc_speed_test");
        // The assertion fails when until returns false, that is, when the result screen never
        // appears.
        assertTrue(device.until(() -> device.current() instanceof NBResultActivity));
        NBResultActivity result = (NBResultActivity) device.current();
        device.settle(3000);

        // The measured speed is read back from the ResultPackage parcelled into the intent that
        // started the result screen.
        double speed = ((ResultPackage) result.getIntent().getParcelableExtra("extra_package")).getSpeed();
        // the server sends RATE bytes a second, so a speed from the bytes that arrived is near it
        assertTrue("speed " + speed, speed > DownloadHandler.RATE * 0.3 && speed < DownloadHandler.RATE * 1.5);
        // The stored total is the text "0," followed by the measured speed.
        assertEquals("0," + speed, WifiBoosterPrefs.getInstance().getNetSpeedTotalData());
        // The expected text comes from the same NetworkUtils helpers, so the test follows their
        // rounding and unit choice rather than fixing a string.
        String figure = NetworkUtils.formatLeadingDigits(speed);
        assertEquals(figure, ((TextView) result.findViewById(R.id.tv_download_data)).getText().toString());
        assertTrue(device.texts().toString(), device.texts().contains(figure + " " + NetworkUtils.getSpeedUnit(speed)));
    }

    @Test
    public void failedDownloadShowsRetryViewAndRescanMeasuresAgain() throws Exception {
        DownloadHandler.status = 503;
        device.tap("fc_speed_test");
        assertTrue(device.until(() -> device.find("tvRescan") != null));
        assertTrue(device.texts().contains(device.current().getString(R.string.speed_test_failed)));

        // The server is switched back to 200 before the rescan tap, so the second measurement
        // succeeds and reaches the result screen.
        DownloadHandler.status = 200;
        device.tap("tvRescan");
        assertTrue(device.until(() -> device.current() instanceof NBResultActivity));
    }
}
