/*
 * Walks through a cold start. The first-use flag and its time are set before any launch, and the
 * launcher shows the splash. After three seconds of settling, the main screen shows four bottom
 * tabs with the first pager page selected. Pressing home then turns the background flag in
 * WifiBoosterPrefs from false to true.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashThenMainScreenWithFourTabsAndHomeSetsTheBackgroundFlag() throws Exception {
        Device.reset();
        WifiBoosterPrefs prefs = WifiBoosterPrefs.getInstance();
        // These already hold after Device.reset and before the launch, so no screen has to run for
        // them to be set.
        assertTrue(prefs.isFirstUseApp());
        assertTrue(prefs.getFirstUseAppTime() > 0);
        Device device = Device.launch();
        assertTrue(device.current() instanceof SplashActivity);
        assertTrue(RuntimeEnvironment.getApplication() instanceof BoosterApplication);

        device.settle(3000);
        MainActivity main = (MainActivity) device.current();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertEquals(4, navigation.getMenu().size());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        // Checked while the main screen is in front, so the later true can come only from home().
        assertFalse(prefs.isBackGround());

        device.home();
        assertTrue(prefs.isBackGround());
    }
}
