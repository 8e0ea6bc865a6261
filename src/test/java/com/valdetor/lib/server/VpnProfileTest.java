package com.valdetor.lib.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.Device;
import com.valdetor.lib.utils.AppUtils;
import com.valdetor.lib.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VpnProfileTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Loads a server list as the profile keeps it (the cached answer of the last 30 minutes) and
     * gives each remote the result of its probe: US a 120 ms; JP b 40 ms and c 60 ms but loaded
     * 95 (not usable); DE d unreachable.
     */
    private VpnProfile loadList(String advice) throws Exception {
        Device.reset();
        VpnProfile profile = VpnProfile.getForType(context, ProfileType.PROFILE_NORMAL);
        String list = "{\"region\":[\"US\",\"JP\",\"DE\"],"
                + "\"US\":[{\"ip\":\"us-a.vpn.example\",\"port\":1194,\"proto\":\"udp\",\"load\":10}],"
                + "\"JP\":[{\"ip\":\"jp-b.vpn.example\",\"port\":1194,\"proto\":\"udp\",\"load\":30},"
                + "{\"ip\":\"jp-c.vpn.example\",\"port\":443,\"proto\":\"tcp\",\"load\":95}],"
                + "\"DE\":[{\"ip\":\"de-d.vpn.example\",\"port\":1194,\"proto\":\"udp\",\"load\":20}]"
                + advice + "}";
        AppUtils.writeFile(context, list, ".normal" + AppUtils.getVersionCode(context));
        assertTrue(new File(profile.getConfigFile()).createNewFile());
        PreferenceStore.getInstance(context).saveTimestamp(System.currentTimeMillis());
        assertEquals(1, profile.load());
        probe(profile.getRegions().get("US").getConfigs().get(0), 120);
        probe(profile.getRegions().get("JP").getConfigs().get(0), 40);
        probe(profile.getRegions().get("JP").getConfigs().get(1), 60);
        return profile;
    }

    private static void probe(RemoteConfig remote, long delay) {
        remote.setReachable(true);
        remote.setDelay(delay);
    }

    private String writtenRemote(VpnProfile profile) throws Exception {
        List<String> lines = Files.readAllLines(new File(profile.getConfigFile()).toPath(), StandardCharsets.UTF_8);
        return lines.get(lines.size() - 1);
    }

    @Test
    public void serverChoicePicksTheLowestDelayAmongUsableRemotes() throws Exception {
        VpnProfile profile = loadList("");
        assertEquals(1, profile.connectSelected());
        assertEquals("remote jp-b.vpn.example 1194 udp", writtenRemote(profile));
    }

    @Test
    public void regionChoiceTakesTheNamedRegionElseTheFastest() throws Exception {
        VpnProfile profile = loadList(",\"advice\":\"US\"");
        assertEquals(1, profile.connectSelected());
        assertEquals("remote us-a.vpn.example 1194 udp", writtenRemote(profile));

        // a named region is taken even when none of its remotes is usable: nothing is written
        PreferenceStore.getInstance(context).putString2(PreferenceStore.portKey, "DE");
        assertEquals(0, profile.connectSelected());

        // a name the list lacks falls back to the fastest region
        PreferenceStore.getInstance(context).putString2(PreferenceStore.portKey, "FR");
        assertEquals(1, profile.connectSelected());
        assertEquals("remote jp-b.vpn.example 1194 udp", writtenRemote(profile));
    }
}
