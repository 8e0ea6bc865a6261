/*
 * Checks the home screen's function cards and its pull-up gesture. The first test clicks each card
 * in turn and compares the next started activity with a table of card id names and activity class
 * names. The second drags the scroll view upward past its bottom with the choreographer paused. It
 * expects the loading text during the drag and the music promotion screen after release, since no
 * interstitial is ready.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.ui.activity.MusicAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class FunctionFragmentTest {

    /**
     * The shadow of this application records started activities and granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Device launchHome() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        return Device.launch().settle(3000);
    }

    @Test
    public void eachHomeCardOpensItsScreen() throws Exception {
        // Coarse location is granted before launch, and each card is then expected to start its
        // activity directly.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        Device device = launchHome();
        String[][] cards = {
                {"fc_speed_test", "NBSpeedTestActivity"},
                {"fc_booster", "BoosterScanActivity"},
                {"fc_signal_strength", "SignalStrengthActivity"},
                {"fc_open_hot", "WifiAPActivity"},
                {"fc_wifi_check", "WifiCheckActivity"},
                {"fc_realTimeProtect", "RealtimeProtectActivity"},
                {"fc_vpn", "VpnActivity"},
                {"fc_family", "FamilyActivity"},
        };
        // Each click must start the listed activity. The card id is the assertion message, so a
        // failure names the card.
        for (String[] card : cards) {
            device.find(card[0]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(card[0], "com.jalvavo.speedtest.netmaster.ui.activity." + card[1],
                    started.getComponent().getClassName());
        }
    }

    @Test
    public void pullingUpPastTheBottomOpensTheMusicPromotionWhenNoInterstitialIsReady() throws Exception {
        // The four-star loading ring never ends; a paused choreographer lets it run frame by frame.
        ShadowChoreographer.setPaused(true);
        Device device = launchHome();
        View scroll = device.find("loadScrollView");
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 500, 0));
        // The drag starts at y 500 and moves up in 40-pixel steps from 460 to 60, eleven moves,
        // pulling the content past its bottom.
        for (int y = 460; y >= 60; y -= 40) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The loading text during the drag shows the pull reached its loading state before
        // release.
        assertTrue(device.find("loading_text") != null);
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 60, 0));
        // After the release settles, the promotion screen is the current activity.
        device.settle(1000);
        assertTrue(device.current() instanceof MusicAdActivity);
    }
}
