/*
 * Follows the boost from the home card through the booster list to the result screen, on a device
 * stubbed with three running user apps. home() resets and seeds the Device, launches the app and
 * lets the splash pass, and each test then taps the fc_booster card. The listed apps are read
 * through the activity's appList. What a boost did shows in Device.ProcessMemory.killed and in the
 * boost times stored in AppDatabase. Recording a boost time makes an app no longer due, which is
 * how the last test leaves nothing to list.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.model.process.AppDetail;
import com.jalvavo.speedtest.netmaster.sqlite.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The boost from the home card: scan, choose, kill, result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoosterFlowTest {

    private static Device home() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        return Device.launch().settle(3000);
    }

    /** The apps the booster screen lists. */
    private static List<String> listed(Device device) {
        // Casts the top activity, so call this only while BoosterActivity is showing. The names
        // keep the order of the list.
        return ((BoosterActivity) device.current()).appList.stream().map(AppDetail::getName).collect(Collectors.toList());
    }

    @Test
    public void boosterCardScansTheRunningUserAppsAndListsThemByMemory() throws Exception {
        Device device = home().tap("fc_booster");

        assertEquals(Arrays.asList("Maps", "Chat", "Music Player"), listed(device));
        List<String> texts = device.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("3 apps", "Maps", "150.39MB", "Boost")));
    }

    @Test
    public void boostKillsTheTickedAppsRecordsThemAndShowsTheResult() throws Exception {
        Device device = home().tap("fc_booster");
        BoosterActivity booster = (BoosterActivity) device.current();
        // Row 1 is Chat in the listed order. Clicking it unticks it, so the count drops from 3
        // apps to 2.
        booster.appRecyclerView.getChildAt(1).performClick();
        device.settle(300);
        assertTrue(device.texts().contains("2 apps"));

        device.tap("app_booster").settle(1000);

        // Only the ticked apps are killed, in list order, and only those get a boost time; Chat is
        // still due.
        assertEquals(Arrays.asList("com.example.maps", "com.example.music"), Device.ProcessMemory.killed);
        assertFalse(AppDatabase.getInstance().isBoostDue("com.example.maps"));
        assertFalse(AppDatabase.getInstance().isBoostDue("com.example.music"));
        assertTrue(AppDatabase.getInstance().isBoostDue("com.example.chat"));
        assertTrue(device.current() instanceof BoosterResultActivity);
        assertTrue(device.texts().toString(), device.texts().containsAll(Arrays.asList("2 apps boosted", "Back to home")));

        // Started from the home card, the result leads back to the main screen.
        device.tap("booster_result_button");
        assertTrue(device.current() instanceof MainActivity);
    }

    @Test
    public void nothingLeftToBoostGoesStraightToTheResult() throws Exception {
        Device device = home();
        for (String name : new String[]{"com.example.chat", "com.example.maps", "com.example.music"}) {
            // A recorded boost time for each stub app leaves the scan with nothing to list.
            AppDatabase.getInstance().recordBoostTime(name);
        }

        device.tap("fc_booster");

        // With an empty list, the booster screen is skipped and the result screen opens directly.
        assertTrue(device.current() instanceof BoosterResultActivity);
        assertTrue(device.texts().contains("Your phone is already running at its best"));
    }
}
