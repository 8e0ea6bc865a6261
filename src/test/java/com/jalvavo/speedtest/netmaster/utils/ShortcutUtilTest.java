/*
 * Covers the shortcut prompts on the main screen and ShortcutUtil.deleteShortcut. The helper
 * resets and seeds the device and sets each feature's days-used counter to 3 for features that
 * should prompt, or to another value otherwise. It then launches the app and returns to the main
 * screen through AppUtil.launchMainWithScoreDialog. The tests collect dialogs from ShadowDialog,
 * click their buttons and read the pinned shortcuts back from ShortcutManager, keyed by short
 * label. WifiBoosterPrefs holds a created flag per shortcut, and a set flag keeps its prompt away.
 */
package com.jalvavo.speedtest.netmaster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.ui.activity.BoosterScanActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.NBSpeedTestActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.SplashActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.VpnActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.WifiCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShortcutUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app, then comes back to the main screen from the VPN screen, as the prompts need. */
    private Device backOnMainAfterThirdDay(boolean boost, boolean speed, boolean check, boolean vpn) throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        WifiBoosterPrefs prefs = WifiBoosterPrefs.getInstance();
        // Values other than 3 differ by feature; the second test shows that speed test at 4 days
        // and VPN at 1 day bring no prompt.
        prefs.setBoostSerialDayUsed(boost ? 3 : 2);
        prefs.setSpeedtestSerialDayUsed(speed ? 3 : 4);
        prefs.setWificheckSerialDayUsed(check ? 3 : 0);
        prefs.setVpnSerialUsedDays(vpn ? 3 : 1);
        Device device = Device.launch().settle(3000);
        AppUtil.launchMainWithScoreDialog(4);
        return device.settle(300);
    }

    /**
     * Keyed by short label, so two shortcuts with the same label would overwrite each other; the
     * labels checked here are all distinct.
     */
    private Map<String, Intent> pinned() {
        Map<String, Intent> pinned = new HashMap<>();
        for (ShortcutInfo info : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            pinned.put(info.getShortLabel().toString(), info.getIntent());
        }
        return pinned;
    }

    @Test
    public void promptsPinTheFourShortcutsAndTheLauncherConfirmsEach() throws Exception {
        Device device = backOnMainAfterThirdDay(true, true, true, true);
        List<Dialog> prompts = ShadowDialog.getShownDialogs();
        // All four counters are on their third day, so there is one prompt per feature.
        assertEquals(4, prompts.size());
        for (Dialog prompt : prompts) {
            // Each prompt's createSC button requests a pin, and settling afterwards lets the pins
            // go through before they are read.
            prompt.findViewById(R.id.createSC).performClick();
        }
        device.settle(300);

        Map<String, Intent> pinned = pinned();
        // Five labels are read back after four prompts; Wifi Booster opens SplashActivity, and no
        // extra is checked for it.
        assertEquals(SplashActivity.class.getName(), pinned.get("Wifi Booster").getComponent().getClassName());
        assertEquals(BoosterScanActivity.class.getName(), pinned.get("Boost").getComponent().getClassName());
        // Feature shortcuts carry their own entry extra set to 1; the read defaults to 0, so a
        // missing extra fails the check.
        assertEquals(1, pinned.get("Boost").getIntExtra("booster_entry", 0));
        assertEquals(NBSpeedTestActivity.class.getName(), pinned.get("Speed Test").getComponent().getClassName());
        assertEquals(1, pinned.get("Speed Test").getIntExtra("speed_entry", 0));
        assertEquals(WifiCheckActivity.class.getName(), pinned.get("Wi-Fi Check").getComponent().getClassName());
        assertEquals(1, pinned.get("Wi-Fi Check").getIntExtra("wifi_check_entry", 0));
        assertEquals(VpnActivity.class.getName(), pinned.get("Free VPN").getComponent().getClassName());
        WifiBoosterPrefs prefs = WifiBoosterPrefs.getInstance();
        // All four created flags are set once the pins have gone through.
        assertTrue(prefs.isCreatedVpnShortcut() && prefs.isCreatedBoosterShortcut()
                && prefs.isCreatedSpeedtestShortcut() && prefs.isCreatedSecurityShortcut());
    }

    @Test
    public void aPromptShowsOnlyOnTheThirdDayOfAShortcutNotYetCreatedAndCancelPinsNothing() throws Exception {
        Device.reset();
        // Boost is on its third day below but is already marked as created, so only Wi-Fi Check is
        // expected to prompt.
        WifiBoosterPrefs.getInstance().setCreatedBoosterShortcut(true);
        Device device = backOnMainAfterThirdDay(true, false, true, false);
        List<Dialog> prompts = ShadowDialog.getShownDialogs();
        assertEquals(1, prompts.size());
        // The Wi-Fi Check prompt title among the visible texts confirms which prompt is the single
        // one.
        assertTrue(device.texts().contains(app.getString(R.string.shortcut_dialog_wificheck_title)));

        // Cancel dismisses the prompt, pins nothing and leaves the security-shortcut flag false,
        // the flag that belongs to Wi-Fi Check.
        prompts.get(0).findViewById(R.id.cancel).performClick();
        device.settle(300);
        assertFalse(prompts.get(0).isShowing());
        assertFalse(pinned().containsKey("Wi-Fi Check"));
        assertFalse(WifiBoosterPrefs.getInstance().isCreatedSecurityShortcut());
    }

    @Test
    public void deleteShortcutNamesTheShortcutsOwnActivity() {
        // The label is passed as a string resource, and the target as the activity class the
        // shortcut opens.
        ShortcutUtil.deleteShortcut(app, R.string.boost_shortcut, BoosterScanActivity.class);
        // Under Robolectric the broadcast is recorded, so it is read back as the first broadcast
        // intent.
        Intent uninstall = shadowOf(app).getBroadcastIntents().get(0);
        // Removal uses the launcher uninstall broadcast, whose name extra holds the resolved label
        // and whose shortcut intent names BoosterScanActivity.
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", uninstall.getAction());
        assertEquals("Boost", uninstall.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = uninstall.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(BoosterScanActivity.class.getName(), target.getComponent().getClassName());
    }
}
