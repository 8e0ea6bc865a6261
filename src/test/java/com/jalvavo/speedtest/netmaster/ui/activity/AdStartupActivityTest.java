/*
 * Covers the startup ad path when no ad loads. With the splash ad switch on, the launch still ends
 * on MainActivity. An AdStartupActivity opened for the splash ad id finishes itself, and nothing
 * it scheduled starts a screen after it has been destroyed.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdStartupActivityTest {

    @Test
    public void splashWithTheAdSwitchOnGoesStraightToMainWhenNoAdLoads() throws Exception {
        Device.reset();
        WifiBoosterPrefs.getInstance().setSplashAd(true);
        // settle(1000) gives the splash its time; with no ad loaded, the app has reached the main
        // screen by the end of it.
        Device device = Device.launch().settle(1000);
        assertTrue(device.current() instanceof MainActivity);
    }

    @Test
    public void startupAdScreenWithoutAnAdClosesAndStartsNothingLater() throws Exception {
        Device.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdStartupActivity.class)
                .putExtra(AdStartupActivity.EXTRA_AD_ID, SplashActivity.SPLASH_AD_ID);
        // An activity that finishes in onCreate goes straight to onDestroy.
        ActivityController<AdStartupActivity> controller = Robolectric.buildActivity(AdStartupActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        // The activity is destroyed first, so anything its countdown scheduled must not act once
        // the activity is gone.
        controller.destroy();

        // The countdown would have reached zero after about 4.4 s.
        Thread.sleep(5000);
        // The real sleep lets wall-clock time pass, and then the main looper clock is run 6 s
        // ahead so that any delayed message runs now. A null next-started activity shows that none
        // of them launched a screen.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
