package com.valdetor.lib.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.Device;
import com.valdetor.lib.server.ProfileType;
import com.valdetor.lib.server.RemoteConfig;
import com.valdetor.lib.server.VpnProfile;
import com.valdetor.lib.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigFileWriterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> written() throws Exception {
        // the file the OpenVPN process is started with
        String path = VpnProfile.getForType(context, ProfileType.PROFILE_NORMAL).getConfigFile();
        return Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void configTakesTheBaseFileWithTheManagementLineAndOnlyTheChosenRemote() throws Exception {
        Device.reset();
        RemoteConfig plain = new RemoteConfig("US", "us-a.vpn.example", 1194, "udp", 10, null);
        assertTrue(new ConfigFileWriter(context, plain).writeConfigFile());
        List<String> lines = written();
        assertEquals("management " + context.getCacheDir().getAbsolutePath() + "/mgmtsocket unix", lines.get(0));
        assertTrue(lines.contains("management-client"));
        assertTrue(lines.contains("auth-user-pass"));
        assertEquals("remote us-a.vpn.example 1194 udp", lines.get(lines.size() - 1));

        AppUtils.writeFile(context, "client\nremote old.vpn.example 1194 udp\nremote old2.vpn.example 443 tcp\ntls-auth ta.key 1\n", "jp.ovpn");
        RemoteConfig named = new RemoteConfig("JP", "jp-b.vpn.example", 443, "tcp", 30, "jp.ovpn");
        assertTrue(new ConfigFileWriter(context, named).writeConfigFile());
        lines = written();
        assertTrue(lines.contains("tls-auth ta.key 1"));
        assertEquals(1, lines.stream().filter(line -> line.startsWith("remote")).count());
        assertEquals("remote jp-b.vpn.example 443 tcp", lines.get(lines.size() - 1));

        RemoteConfig missing = new RemoteConfig("DE", "de-d.vpn.example", 1194, "udp", 20, "de.ovpn");
        assertFalse(new ConfigFileWriter(context, missing).writeConfigFile());
    }
}
