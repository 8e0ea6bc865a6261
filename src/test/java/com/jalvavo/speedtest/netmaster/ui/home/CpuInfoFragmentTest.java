/*
 * Checks the device-info tab: the RAM gauge and optimize button, the System row and per-app rows,
 * the hop from an app row to the system app screen, and the timed refresh. Each test starts from
 * deviceTab, which reseeds, opens the tab and waits for five rows. Further conditions are polled
 * through await because loading and gauge animation take wall time. The figures come from
 * stubs/device.json. The optimize test follows a boost through BoosterActivity and back to check
 * the lowered gauge and the hidden button.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.ui.activity.BoosterActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.MainActivity;
import com.jalvavo.speedtest.netmaster.ui.view.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The device-info tab (page 3): gauges, the System row, one row per running app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CpuInfoFragmentTest {

    /** The tab loads on its own thread and animates its gauges with timers: they take wall time. */
    private static void await(Device device, BooleanSupplier condition) throws InterruptedException {
        // On failure the message lists the texts then on screen, so a timed-out wait shows what
        // the tab displayed.
        assertTrue(device.texts().toString(), device.until(condition));
    }

    private static Device deviceTab() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        Device device = Device.launch().settle(3000).tap("navigation_device");
        // Five rows are the gauge card, the System row and the three seeded apps.
        await(device, () -> rows(device) == 5);
        return device;
    }

    /** The gauge card, the System row and one row per app. */
    private static int rows(Device device) {
        // Counted from the adapter rather than from visible children, so rows below the screen
        // count too.
        return ((RecyclerView) device.current().findViewById(R.id.cpuRecyclerView)).getAdapter().getItemCount();
    }

    private static int ramGauge(Device device) {
        // The gauge's progress is a whole percent of RAM used.
        return ((ArcProgress) device.find("mem")).getProgress();
    }

    @Test
    public void deviceTabShowsTheRamGaugeTheSystemRowAndTheRunningApps() throws Exception {
        Device device = deviceTab();

        // 4096 MB with 820 MB free: 79 % used, above the 60 % (75 % in the cloud config) that offers
        // the optimize button.
        await(device, () -> ramGauge(device) == 79);
        assertTrue(device.find("cpu_btn").isShown());
        String texts = device.texts().toString();
        // The System row: the machine's CPU load, and used RAM (3276 MB) less the apps' 301,000 kB.
        assertTrue(texts, texts.matches(".*System, CPU \\d+%, Memory 2982.05M, Details, Maps, CPU 0%, Memory 150.39M, "
                + "Details, Chat, CPU 0%, Memory 83.98M, Details, Music Player.*"));
    }

    @Test
    public void optimizeBoostsThenTheTabHidesTheButtonAndShowsTheLowerFigure() throws Exception {
        Device device = deviceTab();
        // The button only exists once the load has finished, so the test waits for it before
        // tapping.
        await(device, () -> device.find("cpu_btn") != null);

        device.tap("cpu_btn");
        assertTrue(device.current() instanceof BoosterActivity);
        device.tap("app_booster").settle(1000);
        // Once the boost settles, the result screen offers a speed test.
        assertTrue(device.texts().contains("Test speed"));
        device.back();

        MainActivity main = (MainActivity) device.current();
        // Back returns to MainActivity on pager page 3, the device tab.
        assertEquals(3, ((android.support.v4.view.ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        // 85 % of the real 79 % for 15 minutes after the boost, without the button.
        await(device, () -> ramGauge(device) == 67);
        assertEquals(null, device.find("cpu_btn"));
    }

    @Test
    public void tappingAnAppRowShowsItsDetailsAndOpensTheSystemAppScreen() throws Exception {
        Device device = deviceTab();
        RecyclerView list = device.current().findViewById(R.id.cpuRecyclerView);

        // Child 2 is the first app row, after the gauge card at 0 and the System row at 1; by the
        // expected order above that is Maps.
        list.getChildAt(2).performClick();
        device.settle(300);
        assertTrue(device.texts().toString(), device.texts().containsAll(Arrays.asList("Maps", "Version: 11.0")));
        device.tap("app_detail_button");

        // The last external intent is the one the detail button just fired.
        Intent settings = device.external.get(device.external.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.maps", settings.getDataString());
    }

    @Test
    public void theTabRefreshesEveryFiveSecondsWhileShown() throws Exception {
        Device device = deviceTab();
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo maps = manager.getRunningServices(200).get(1);
        // Keeping only the entry at index 1 leaves one running app, so the list should shrink to
        // three rows: gauge, System and that app.
        shadowOf(manager).setServices(Arrays.asList(maps));

        // 5000 ms covers one refresh period of the tab.
        device.settle(5000);
        await(device, () -> rows(device) == 3);
        assertTrue(device.texts().contains("Maps"));
    }
}
