package com.valdetor.lib.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.Device;
import com.valdetor.lib.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void logsLoadWhenTheVpnStartsAndSaveWhenItsScreenPauses() throws Exception {
        Device.reset();
        AppUtils.writeFile(context, "{\"log1\":{\"speed\":\"Task:US rtt:40\",\"connect\":\"\",\"conf\":\"\"}}", "logs");
        Device device = Device.launch().settle(3000).tap("fc_vpn");
        LogStore store = LogStore.getInstance(context);
        device.until(() -> !store.syncing);
        assertEquals(1, store.getEntryCount());

        // the connect log a failed connection adds to the loaded entry
        store.addEntry("connect", "TLS handshake failed");
        device.back();
        device.until(() -> AppUtils.readFile(context, "logs").contains("TLS handshake failed"));
        JSONObject saved = new JSONObject(AppUtils.readFile(context, "logs"));
        assertEquals("Task:US rtt:40", saved.getJSONObject("log1").getString("speed"));
        assertEquals("TLS handshake failed", saved.getJSONObject("log1").getString("connect"));
        assertEquals(String.valueOf(AppUtils.getVersionCode(context)), saved.getString("version"));
    }

    @Test
    public void sendingToTheHiddenEndpointFailsAndKeepsTheLogs() throws Exception {
        Device.reset();
        LogStore store = LogStore.getInstance(context);
        store.parseLogs("{\"log1\":{\"connect\":\"first failure\"},\"log2\":{\"connect\":\"older failure\"}}");
        AppUtils.writeFile(context, store.toJsonString(), "logs");

        new SendLogsThread(store).run();

        assertEquals(2, store.getEntryCount());
        assertTrue(AppUtils.readFile(context, "logs").contains("older failure"));
    }
}
