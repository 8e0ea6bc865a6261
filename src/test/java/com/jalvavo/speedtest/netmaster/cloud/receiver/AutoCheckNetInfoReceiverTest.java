/*
 * Tests when the cloud config is fetched. A "zero_task" alarm makes TaskAlarmReceiver start
 * BoosterService, whose start command sends a request to the local server.
 * AutoCheckNetInfoReceiver skips the fetch when the last one is under 12 hours old, and otherwise
 * retries a failed fetch a limited number of times at 15-minute steps.
 */
package com.jalvavo.speedtest.netmaster.cloud.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.format.DateUtils;

import com.jalvavo.speedtest.netmaster.BoosterService;
import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.receiver.TaskAlarmReceiver;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import localserver.CloudConfigHandler;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AutoCheckNetInfoReceiverTest {
    private WifiBoosterPrefs prefs;

    @Before
    public void server() throws Exception {
        LocalServer.start();
        Device.reset();
        Device.seed("stubs/device.json");
        CloudConfigHandler.lastRequest = null;
        prefs = WifiBoosterPrefs.getInstance();
    }

    @Test
    public void dailyTaskOfBoosterServiceAsksTheCloudForItsConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new TaskAlarmReceiver().onReceive(app, new Intent("zero_task"));
        // The receiver only records the start request, so the test builds the service from that
        // recorded intent and drives create and startCommand itself.
        Robolectric.buildService(BoosterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        assertTrue(new Device().until(() -> CloudConfigHandler.lastRequest != null));
    }

    @Test
    public void answerWithin12HoursSkipsTheFetchAndFailuresRetryTwiceEvery15Minutes() throws Exception {
        Device device = new Device();
        AutoCheckNetInfoReceiver receiver = new AutoCheckNetInfoReceiver();
        // 11 hours ago is inside the 12-hour window, so onTrigger must not fetch; the data mask
        // count staying -1 after 500 ms shows that nothing was stored.
        prefs.setAutoCheckNetinfoTime(System.currentTimeMillis() - 11 * DateUtils.HOUR_IN_MILLIS);
        receiver.onTrigger();
        device.pass(500);
        assertEquals(-1, prefs.getDataMaskShowNum());

        CloudConfigHandler.status = 500;
        try {
            // 13 hours ago is past the window, so this trigger fetches and meets the 500 answer.
            prefs.setAutoCheckNetinfoTime(System.currentTimeMillis() - 13 * DateUtils.HOUR_IN_MILLIS);
            receiver.onTrigger();
            // Each round waits for failCount to reach 1, 2 and then 3, and advances the main
            // looper by 15 minutes so the next retry comes due. The count still reads 3 after the
            // last advance, which means one try plus two retries and no more.
            for (int failures = 1; failures <= 3; failures++) {
                int expected = failures;
                assertTrue(device.until(() -> receiver.failCount == expected));
                ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
            }
            device.pass(500);
            assertEquals(3, receiver.failCount);
        } finally {
            CloudConfigHandler.status = 200;
        }
    }
}
