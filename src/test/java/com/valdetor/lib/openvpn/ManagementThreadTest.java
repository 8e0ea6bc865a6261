package com.valdetor.lib.openvpn;

import static org.junit.Assert.assertEquals;

import com.jalvavo.speedtest.netmaster.Device;
import com.valdetor.lib.utils.Endpoint;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagementThreadTest {

    final List<Integer> ports = new ArrayList<>();

    @Subscribe
    public void onEvent(Endpoint endpoint) {
        ports.add(endpoint.port);
    }

    private ManagementThread thread(OpenVpnService service, ByteArrayOutputStream answers) {
        ManagementThread thread = new ManagementThread(null, service);
        thread.out = answers;
        return thread;
    }

    /** Feeds the thread OpenVPN's management output, one line at a time. */
    private static void feed(ManagementThread thread, String transcript) {
        for (String line : transcript.split("\n")) {
            thread.processLine(line);
        }
    }

    /** What the service keeps of OpenVPN's requests to build the tun from. */
    private static String configuration(OpenVpnService service) {
        StringBuilder held = new StringBuilder();
        for (String field : new String[]{"localAddress", "mtu", "localCidr", "routes", "extraRoutes", "dnsServers", "searchDomain"}) {
            held.append(field).append('=').append((Object) ReflectionHelpers.getField(service, field)).append(' ');
        }
        return held.toString().trim();
    }

    @Test
    public void tunRequestsConfigureTheServiceAndAreAnswered() throws Exception {
        Device.reset();
        OpenVpnService service = Robolectric.setupService(OpenVpnService.class);
        ByteArrayOutputStream answers = new ByteArrayOutputStream();
        ManagementThread thread = thread(service, answers);

        feed(thread, """
                >HOLD:Waiting for hold release:0
                >NEED-OK:Need 'IFCONFIG' confirmation MSG:10.8.0.6 10.8.0.5 1500 net30
                >NEED-OK:Need 'IFCONFIG6' confirmation MSG:fd00::1000/64 fd00::1 1500
                >NEED-OK:Need 'ROUTE' confirmation MSG:0.0.0.0 128.0.0.0 10.8.0.1
                >NEED-OK:Need 'ROUTE6' confirmation MSG:::/1 fd00::1
                >NEED-OK:Need 'DNSSERVER' confirmation MSG:10.8.0.1
                >NEED-OK:Need 'DNSDOMAIN' confirmation MSG:vpn.example
                >NEED-OK:Need 'PERSIST_TUN_ACTION' confirmation MSG:NOACTION
                """);
        // The transcript stops before OPENTUN: the tun is built with VpnService.Builder, which does
        // not run here (its addAddress calls libcore's InetAddress.parseNumericAddress).
        // The net30 peer next to the address narrows its prefix to 30.
        assertEquals("localAddress=10.8.0.6/30 mtu=1500 localCidr=fd00::1000/64 routes=[0.0.0.0/1] extraRoutes=[::/1]"
                + " dnsServers=[10.8.0.1] searchDomain=vpn.example", configuration(service));
        assertEquals("hold release\n"
                + "needok 'IFCONFIG' ok\nneedok 'IFCONFIG6' ok\nneedok 'ROUTE' ok\nneedok 'ROUTE6' ok\n"
                + "needok 'DNSSERVER' ok\nneedok 'DNSDOMAIN' ok\nneedok 'PERSIST_TUN_ACTION' OPEN_BEFORE_CLOSE\n",
                answers.toString("UTF-8"));
    }

    @Test
    public void statesCountsAndPasswordRequestsBecomeEndpointsStatsAndCredentials() throws Exception {
        Device.reset();
        VpnCredentials.getInstance().setContext(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        ByteArrayOutputStream answers = new ByteArrayOutputStream();
        ManagementThread thread = thread(null, answers);

        feed(thread, """
                >STATE:1700000000,WAIT,,,,,,
                >PASSWORD:Need 'Auth' username/password
                >STATE:1700000001,AUTH,,,,,,
                >STATE:1700000002,GET_CONFIG,,,,,,
                >STATE:1700000003,ASSIGN_IP,,10.8.0.6,,,,
                >STATE:1700000004,CONNECTED,SUCCESS,10.8.0.6,,,,
                >BYTECOUNT:5000,700
                >STATE:1700000005,EXITING,exit-with-notification,,,,,
                >FATAL:cannot allocate TUN/TAP dev dynamically
                """);

        assertEquals(List.of(11, 12, 13, 13, 2, 4), ports);
        assertEquals("EXITING", OpenVpnStats.getState());
        assertEquals(5000, OpenVpnStats.inBytes);
        assertEquals(700, OpenVpnStats.outBytes);
        String[] lines = answers.toString("UTF-8").split("\n");
        String username = VpnCredentials.getInstance().getUsername();
        String password = VpnCredentials.getInstance().getPassword();
        assertEquals("username 'Auth' \"" + username + "\"", lines[0]);
        assertEquals("password 'Auth' \"" + password + "\"", lines[1]);

        ports.clear();
        ManagementThread failing = thread(null, answers);
        feed(failing, """
                >PASSWORD:Verification Failed: 'Auth'
                >FATAL:after the failure
                """);
        assertEquals(List.of(8), ports);
        EventBus.getDefault().unregister(this);
    }
}
