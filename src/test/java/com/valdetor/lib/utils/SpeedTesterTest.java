package com.valdetor.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.Device;
import com.valdetor.lib.server.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SpeedTesterTest {

    @Test
    public void aRemoteIsReachableOnlyWhenItsConfigIsThereAndItAcceptsTheConnection() throws Exception {
        Device.reset();
        Context context = RuntimeEnvironment.getApplication();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int closedPort;
        try (ServerSocket closed = new ServerSocket(0, 1, loopback)) {
            closedPort = closed.getLocalPort();
        }
        try (ServerSocket open = new ServerSocket(0, 1, loopback); ServerSocket open2 = new ServerSocket(0, 1, loopback)) {
            String host = loopback.getHostAddress();
            RemoteConfig up = new RemoteConfig("US", host, open.getLocalPort(), "tcp", 10, "us.ovpn");
            RemoteConfig noConfig = new RemoteConfig("DE", host, open2.getLocalPort(), "tcp", 10, "de.ovpn");
            RemoteConfig refused = new RemoteConfig("JP", host, closedPort, "tcp", 10, "us.ovpn");
            new File(context.getFilesDir(), "us.ovpn").createNewFile();

            new SpeedTester().measureSpeed(context, Arrays.asList(up, noConfig, refused));

            assertTrue(up.isReachable());
            assertFalse(noConfig.isReachable());
            assertFalse(refused.isReachable());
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

    @Test
    public void aGzipAnsweredConfigDownloadIsSavedUnpacked() throws Exception {
        Device.reset();
        Context context = RuntimeEnvironment.getApplication();
        String config = "client\nremote 10.0.0.1 1194\ntls-auth ta.key 1\n";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/us.ovpn", exchange -> {
            boolean gzip = String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (OutputStream out = gzip ? new GZIPOutputStream(body) : body) {
                out.write(config.getBytes(StandardCharsets.UTF_8));
            }
            if (gzip) {
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(200, body.size());
            exchange.getResponseBody().write(body.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            File local = new File(context.getFilesDir(), "us.ovpn");
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + server.getAddress().getPort() + "/us.ovpn";
            assertTrue(ApiClient.downloadFile(context, url, local.getPath()));
            assertEquals(config, new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }
}
