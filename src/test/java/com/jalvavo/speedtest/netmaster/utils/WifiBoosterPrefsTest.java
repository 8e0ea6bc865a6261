package com.jalvavo.speedtest.netmaster.utils;

import static org.junit.Assert.assertEquals;

import com.jalvavo.speedtest.netmaster.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiBoosterPrefsTest {

    @Test
    public void serialDayCountersReadBackWhatTheyStore() throws Exception {
        Device.reset();
        WifiBoosterPrefs prefs = WifiBoosterPrefs.getInstance();
        prefs.setSpeedtestSerialDayUsed(2);
        prefs.setVpnSerialUsedDays(3);
        prefs.setWificheckSerialDayUsed(1);
        prefs.setBoostSerialDayUsed(2);
        assertEquals(2, prefs.getSpeedtestSerialDayUsed());
        assertEquals(3, prefs.getVpnSerialUsedDays());
        assertEquals(1, prefs.getWificheckSerialDayUsed());
        assertEquals(2, prefs.getBoostSerialDayUsed());
    }
}
