/*
 * Exercises the lock screen the app shows when the screen turns on: the swipe that closes it and
 * may start the unlock boost, the boost and camera buttons, the search bar that opens a browser
 * page, and the home key. Every test starts from the stubs/device.json seed. lockScreen opens the
 * screen through LockScreenProtectActivity.start on the application context, as the screen-on
 * starter does. It is static and package-visible so that LockerBottomFeaturesActivityTest can
 * build its panel on top of it.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.AppPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenProtectActivityTest {
    /**
     * One hour in ms, used to place the last boost in the past.
     */
    private static final long HOUR = 3_600_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
    }

    /** Shows the lock screen as the screen-on starter does. */
    static Device lockScreen() {
        // A fresh Device with no launch, so the lock screen is the only activity it has to track.
        Device device = new Device();
        LockScreenProtectActivity.start(RuntimeEnvironment.getApplication());
        return device.settle(500);
    }

    private boolean swipeStartsUnlockBoost() throws Exception {
        Device device = lockScreen();
        Activity lock = device.current();
        // Swipes 250 px to the right on the root layout and waits until the lock screen finishes.
        // Each call opens a new lock screen, so settings changed between calls apply to the next
        // swipe.
        device.swipe("screenlock_root_layout", 250, 0).until(lock::isFinishing);
        assertTrue(lock.isFinishing());
        // Whether the unlock boost followed is read from the screen that comes up after the lock
        // screen closes.
        return device.current() instanceof UnlockBoostActivity;
    }

    @Test
    public void unlockBoostFollowsItsSwitchesAndTheHoursSinceTheLastBoost() throws Exception {
        // Two hours since the last boost: below the default limit of 6 h, but above a limit of 1
        // h.
        WifiBoosterPrefs.getInstance().setLastBoosterTime(System.currentTimeMillis() - 2 * HOUR);
        assertFalse("6 h by default", swipeStartsUnlockBoost());
        AppPrefs.getInstance().put("unlock_boost_hours", 1);
        // With the limit at one hour, two hours since the last boost is enough.
        assertTrue(swipeStartsUnlockBoost());
        AppPrefs.getInstance().put("unlock_boost_enabled", false);
        // With the unlock boost switch off, the boost is blocked even though the hour limit is
        // met.
        assertFalse(swipeStartsUnlockBoost());
        AppPrefs.getInstance().put("unlock_boost_enabled", true);
        AppPrefs.getInstance().put("background_enabled", false);
        // Turning off the background switch alone also blocks the boost.
        assertFalse(swipeStartsUnlockBoost());
    }

    @Test
    public void boostButtonOpensTheBoostAndCameraButtonTheCameraOnceAllowed() throws Exception {
        Activity lock = lockScreen().current();
        lock.findViewById(R.id.lock_boost).performClick();
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(BoosterScanActivity.class.getName(), boost.getComponent().getClassName());
        assertTrue(boost.getBooleanExtra("from_lock_protect_to_boost", false));
        assertTrue(lock.isFinishing());

        lock = lockScreen().current();
        lock.findViewById(R.id.lock_photo).performClick();
        // Without CAMERA permission, the click asks for it with request code 1 and keeps the
        // screen open.
        assertEquals(1, shadowOf(lock).getLastRequestedPermission().requestCode);
        assertFalse(lock.isFinishing());
        // Drops the intents started so far, so the next read sees only the camera intent.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        lock.findViewById(R.id.lock_photo).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void searchOpensTheBrowserPageWithTheSearchEnginesResults() throws Exception {
        Device device = lockScreen().tap("screenlock_search_bar");
        assertEquals(View.VISIBLE, device.current().findViewById(R.id.screenlock_search_pager).getVisibility());
        device.type("screenlock_search_content", "wifi speed").enter("screenlock_search_content");

        assertTrue(device.current() instanceof BrowserActivity);
        WebView page = device.current().findViewById(R.id.screen_lock_browser);
        // The query is URL-encoded, so the space becomes a plus sign.
        assertEquals("https://www.google.com/search?q=wifi+speed", shadowOf(page).getLastLoadedUrl());
        device.back();
        assertTrue(device.current() instanceof LockScreenProtectActivity);
        assertEquals(View.GONE, device.current().findViewById(R.id.screenlock_search_pager).getVisibility());
    }

    @Test
    public void anAddressTypedInTheSearchOpensAsAWebAddress() throws Exception {
        Device device = lockScreen().tap("screenlock_search_bar").type("screenlock_search_content", "example.com")
                .enter("screenlock_search_content");
        WebView page = device.current().findViewById(R.id.screen_lock_browser);
        assertEquals("http://example.com", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void homeKeyClosesTheLockScreen() throws Exception {
        Device device = lockScreen();
        Activity lock = device.current();
        // Sends the system-dialogs broadcast with reason homekey, the one the platform sends when
        // home is pressed.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        device.settle(300);
        assertTrue(lock.isFinishing());
    }
}
