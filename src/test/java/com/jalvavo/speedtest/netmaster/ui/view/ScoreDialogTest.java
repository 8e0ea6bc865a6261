package com.jalvavo.speedtest.netmaster.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.ui.activity.MainActivity;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreDialogTest {

    /** Comes back to the main screen the way the result screens do, and waits out the star intro. */
    private Device backOnMainFromResult(Device device, int type) {
        Activity main = device.current();
        main.startActivity(new Intent(main, MainActivity.class).putExtra("back_main_show_score_dialog", type));
        return device.settle(5000);
    }

    private Device launch() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        return Device.launch().settle(3000);
    }

    @Test
    public void fiveStarsOpenTheStorePage() throws Exception {
        Device device = backOnMainFromResult(launch(), 1);
        assertTrue(device.texts().contains("Your phone is boosted! Please rate us five stars."));
        assertTrue(WifiBoosterPrefs.getInstance().isScoreDialogHasShowed());

        device.tap("iv_score5");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(WifiBoosterPrefs.getInstance().getSoftwareUpdateUrl(), device.external.get(0).getDataString());
        assertEquals("Thanks for your rating!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fewerStarsOnlyThankAndTheDialogNeverComesBack() throws Exception {
        Device.reset();
        WifiBoosterPrefs.getInstance().setSpeedResult("12.5 Mbps");
        Device device = backOnMainFromResult(launch(), 2);
        assertTrue(device.texts().contains("Your speed: 12.5 Mbps. Please rate us five stars."));

        device.tap("iv_score3");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(device.external.isEmpty());
        assertEquals("Thanks for your rating!", ShadowToast.getTextOfLatestToast());

        ShadowDialog.reset();
        backOnMainFromResult(device, 3);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
