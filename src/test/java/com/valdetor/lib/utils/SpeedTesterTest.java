package com.valdetor.lib.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.Device;
import com.valdetor.lib.server.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeedTesterTest {

    @Test
    public void aRemoteIsReachableOnlyWhenItsConfigIsThere() throws Exception {
        Device.reset();
        Context context = RuntimeEnvironment.getApplication();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket open = new ServerSocket(0, 1, loopback); ServerSocket open2 = new ServerSocket(0, 1, loopback)) {
            String host = loopback.getHostAddress();
            RemoteConfig up = new RemoteConfig("US", host, open.getLocalPort(), "tcp", 10, "us.ovpn");
            RemoteConfig noConfig = new RemoteConfig("DE", host, open2.getLocalPort(), "tcp", 10, "de.ovpn");
            new File(context.getFilesDir(), "us.ovpn").createNewFile();

            new SpeedTester().measureSpeed(context, Arrays.asList(up, noConfig));

            assertTrue(up.isReachable());
            assertFalse(noConfig.isReachable());
        }
    }

    @Test
    public void aFailedConfigDownloadReportsFailure() throws Exception {
        Device.reset();
        Context context = RuntimeEnvironment.getApplication();
        int closedPort;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = closed.getLocalPort();
        }
        File local = new File(context.getFilesDir(), "jp.ovpn");
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort + "/jp.ovpn";
        assertFalse(ApiClient.downloadFile(context, url, local.getPath()));
    }
}
