package com.jalvavo.speedtest.netmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalvavo.speedtest.netmaster.listener.ForegroundTracker;
import com.jalvavo.speedtest.netmaster.listener.NetworkStateListener;
import com.jalvavo.speedtest.netmaster.ui.activity.SettingActivity;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    @Test
    public void aNetworkChangeReachesTheScreenListeningForEvent5() {
        final List<Integer> events = new ArrayList<>();
        ForegroundTracker.getInstance().setListener(new NetworkStateListener() {
            @Override
            public void onBoosterStateChanged(int event) {
                events.add(event);
            }
        });
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        ForegroundTracker.getInstance().setListener(null);
        assertEquals(Collections.singletonList(5), events);
    }
}
