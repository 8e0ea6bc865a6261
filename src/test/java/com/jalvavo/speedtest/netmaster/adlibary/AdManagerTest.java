/*
 * Checks that an ad request with no fill returns a holder with no native ad, later reports the
 * requested unit key to the load callback, and leaves both the shown ad and the interstitial's
 * readiness empty.
 */
package com.jalvavo.speedtest.netmaster.adlibary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.jalvavo.speedtest.netmaster.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void withNoFillTheHolderIsEmptyAndTheListenerHearsTheFailure() throws Exception {
        Device.reset();
        final List<String> failed = new ArrayList<>();
        AdHolder holder = AdManager.getInstance().loadAd("YOUR_MAIN_AD_UNIT_ID", new AdManager.AdLoadCallBack() {
            @Override
            public void onLoadFailed(String key) {
                failed.add(key);
            }
        });
        assertNull(holder.nativeAd);
        // Polls at most 50 times with a 20 ms sleep, about one second in all, draining the main
        // looper each round so a callback posted to it can run; the loop ends as soon as a failure
        // is recorded.
        for (int i = 0; i < 50 && failed.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // If no failure arrived within the polling, get(0) throws, so the test fails here as well.
        assertEquals("YOUR_MAIN_AD_UNIT_ID", failed.get(0));
        assertNull(AdManager.checkNow().displayAd("YOUR_MAIN_AD_UNIT_ID").nativeAd);
        assertFalse(AdManager.getInstance().isAdReady("YOUR_INTERSTITIAL_AD_ID"));
    }
}
