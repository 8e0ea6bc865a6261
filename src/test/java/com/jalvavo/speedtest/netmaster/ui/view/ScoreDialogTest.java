/*
 * Checks the rating dialog that can appear on return to the main screen from a result screen. A
 * stored speed result is quoted in the dialog. Five stars open the update URL held in the prefs,
 * while fewer stars only thank the user. Type 4 shows no dialog, and once the dialog has been
 * answered it does not come back.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreDialogTest {

    private Device launchWithSpeedResult() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        // The dialog quotes this stored speed text.
        WifiBoosterPrefs.getInstance().setSpeedResult("12.5 Mbps");
        return Device.launch().settle(3000);
    }

    /** Leaves a result screen for the main screen as the app does, and waits out the star intro. */
    private static void backOnMainFromResult(Device device, int type) {
        // 2 and 4 are the two result types these tests use; 2 brings up the dialog and 4 does not.
        AppUtil.launchMainWithScoreDialog(type);
        device.settle(5000);
    }

    @Test
    public void fiveStarsAfterASpeedTestOpenTheStorePage() throws Exception {
        Device device = launchWithSpeedResult();
        backOnMainFromResult(device, 2);
        assertTrue(device.texts().contains("Your speed: 12.5 Mbps. Please rate us five stars."));
        assertTrue(WifiBoosterPrefs.getInstance().isScoreDialogHasShowed());

        device.tap("iv_score5");
        // Tapping a star closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(WifiBoosterPrefs.getInstance().getSoftwareUpdateUrl(), device.external.get(0).getDataString());
        assertEquals("Thanks for your rating!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notAfterTheVpnFewerStarsOnlyThankAndTheDialogNeverComesBack() throws Exception {
        Device device = launchWithSpeedResult();
        backOnMainFromResult(device, 4);
        assertNull(ShadowDialog.getLatestDialog());

        backOnMainFromResult(device, 2);
        device.tap("iv_score3");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Three stars open no external page.
        assertTrue(device.external.isEmpty());
        assertEquals("Thanks for your rating!", ShadowToast.getTextOfLatestToast());

        // Clearing the recorded dialog means the final null reflects only this last return.
        ShadowDialog.reset();
        backOnMainFromResult(device, 2);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
