/*
 * Checks how NetworkUtils2 maps the active connection to a level number, and how it formats
 * speeds. The first test swaps the ConnectivityManager's active NetworkInfo through its
 * Robolectric shadow and reads getNetworkTypeLevel after each swap. The second test calls the two
 * formatters with inputs on either side of the unit change, taking speeds as KB/s.
 */
package com.jalvavo.speedtest.netmaster.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtils2Test {

    @Test
    public void networkLevelFollowsTheActiveConnection() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network maps to level 0.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(0, NetworkUtils2.getNetworkTypeLevel(context));
        // A mobile connection of subtype LTE maps to level 4.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(4, NetworkUtils2.getNetworkTypeLevel(context));
        // With no active network at all the level is 99.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(99, NetworkUtils2.getNetworkTypeLevel(context));
    }

    @Test
    public void speedsBelow1000KbAreShownInKbAndAboveInMb() {
        // Below the unit change the speed is shown in KB/s with two decimals, so 3.14159 becomes
        // 3.14.
        assertEquals("3.14 KB/s", NetworkUtils2.formatTrafficWithUnit(3.14159f));
        // formatTrafficNumber drops the unit and keeps fewer decimals as the value grows: 56.78
        // gets one decimal (56.8), 512.4 gets none (512).
        assertEquals("56.8", NetworkUtils2.formatTrafficNumber(56.78f));
        assertEquals("512", NetworkUtils2.formatTrafficNumber(512.4f));
        // 2048 shows as 2.00, which is 2048 / 1024; dividing by 1000 would give 2.05, so the MB
        // value uses 1024.
        assertEquals("2.00 MB/s", NetworkUtils2.formatTrafficWithUnit(2048f));
    }
}
