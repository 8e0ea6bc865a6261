package com.jalvavo.speedtest.netmaster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvavo.speedtest.netmaster.ui.activity.SettingActivity;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BoosterApplicationTest {

    @Test
    public void backgroundFlagFollowsTheStartedActivitiesAndFirstUseIsRecorded() throws Exception {
        Device.reset();
        WifiBoosterPrefs prefs = WifiBoosterPrefs.getInstance();
        assertTrue(prefs.isFirstUseApp());
        assertTrue(prefs.getFirstUseAppTime() > 0);

        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        assertFalse(prefs.isBackGround());
        screen.pause().stop();
        assertTrue(prefs.isBackGround());
    }
}
