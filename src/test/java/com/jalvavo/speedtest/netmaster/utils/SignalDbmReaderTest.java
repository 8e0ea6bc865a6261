/*
 * Tests SignalDbmReader's dBm-to-percent scale and the order in which readDbm tries its sources.
 * The scale maps -113 to 0 and -51 to 100 over a 62 dBm span, and clamps values outside it.
 * readDbm starts from the seeded device file with location permission granted. The cell list is
 * then emptied and Wi-Fi switched off, which steps down through each fallback.
 */
package com.jalvavo.speedtest.netmaster.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.jalvavo.speedtest.netmaster.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SignalDbmReaderTest {

    @Test
    public void dbmToPercentIsLinearFromMinus113ToMinus51AndClamped() {
        assertEquals(0, SignalDbmReader.dbmToPercent(-113));
        // (-101 + 113) × 100 / 62 = 19.35, which is returned as 19.
        assertEquals(19, SignalDbmReader.dbmToPercent(-101));
        // (-82 + 113) × 100 / 62 = 50 exactly.
        assertEquals(50, SignalDbmReader.dbmToPercent(-82));
        assertEquals(100, SignalDbmReader.dbmToPercent(-51));
        // Readings below -113 clamp to 0 and readings above -51 clamp to 100.
        assertEquals(0, SignalDbmReader.dbmToPercent(-130));
        assertEquals(100, SignalDbmReader.dbmToPercent(-40));
    }

    @Test
    public void readsRegisteredCellElseConnectedWifiElseMinimum() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        Application app = RuntimeEnvironment.getApplication();
        // Reading cell info on Android requires fine location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // -101 comes from the registered cell in the seeded device file.
        assertEquals(-101, SignalDbmReader.readDbm(app));

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no cell info the reading falls back to the connected Wi-Fi, at -48 dBm.
        shadowOf(telephony).setAllCellInfo(Collections.emptyList());
        assertEquals(-48, SignalDbmReader.readDbm(app));

        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With neither source available, readDbm returns MIN_DBM.
        assertEquals(SignalDbmReader.MIN_DBM, SignalDbmReader.readDbm(app));
    }
}
