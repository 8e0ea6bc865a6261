/*
 * Tests the floating speed overlay. Once the app is left with Home, the overlay appears and shows
 * live speed from the traffic the Device.Traffic shadow supplies. A drag snaps it to an edge and
 * saves its position, and a tap opens the FloatWindowActivity panel, whose switch turns Wi-Fi off
 * and whose shortcut opens the settings. FloatWindow is also driven directly to check how it
 * formats the speed and that it hides in the foreground.
 */
package com.jalvavo.speedtest.netmaster.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.ui.activity.FloatWindowActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.SettingActivity;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Traffic.class)
public class FloatWindowTest {

    /**
     * The app starts (and with it BoosterService), then the user leaves it with the Home key and the
     * service's sampling thread shows the overlay.
     */
    private static Device leaveApp() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        // The launched app runs for 3000 ms before Home, so the service it started is running when
        // the app goes to the background.
        Device device = Device.launch().settle(3000).home();
        assertTrue(device.until(() -> device.find("float_win_speed_content") != null));
        return device;
    }

    @Test
    public void inBackgroundOverlayShowsLiveSpeedAndItsTapOpensThePanel() throws Exception {
        Device device = leaveApp();
        // The seeded apps receive 200 KB a second.
        assertTrue(device.until(() -> Float.parseFloat(((TextView) device.find("speed_data")).getText().toString()) > 100));
        assertEquals("KB/s", ((TextView) device.find("speed_unit")).getText().toString());

        device.tap("float_win_speed_content");
        assertTrue(device.current() instanceof FloatWindowActivity);
        assertTrue(device.texts().contains("HomeNet"));
        assertTrue(device.texts().contains("Speed test"));
        assertTrue(device.texts().contains("Settings"));
    }

    @Test
    public void dragSnapsToTheNearerEdgeAndShortTouchIsATap() throws Exception {
        Device device = leaveApp();
        View overlay = device.find("float_win_speed_content");
        int y = ((WindowManager.LayoutParams) overlay.getLayoutParams()).y;

        // Dragging 200 px left puts the view nearer the left edge, so x snaps to 0 while y keeps
        // the 100 px move. Both are saved as the portrait position, and a drag does not open the
        // panel.
        device.swipe("float_win_speed_content", -200, 100);
        assertEquals(0, ((WindowManager.LayoutParams) overlay.getLayoutParams()).x);
        assertEquals(0, WifiBoosterPrefs.getInstance().getDataWindowPortraitX());
        assertEquals(y + 100, WifiBoosterPrefs.getInstance().getDataWindowPortraitY());
        assertFalse(device.current() instanceof FloatWindowActivity);

        // A 5 px move is short enough to count as a tap, so the panel opens.
        device.swipe("float_win_speed_content", 5, 0);
        assertTrue(device.current() instanceof FloatWindowActivity);
    }

    @Test
    public void panelSwitchTurnsWifiOffAndShortcutOpensSettings() throws Exception {
        Device device = leaveApp().tap("float_win_speed_content");
        device.tap("switch1");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        assertFalse(wifi.isWifiEnabled());
        // With Wi-Fi off, the panel's ssid field shows "-- KB/s" in place of a network name.
        assertEquals("-- KB/s", ((TextView) device.find("float_win_ssid")).getText().toString());

        device.tap("float_win_setting");
        assertTrue(device.current() instanceof SettingActivity);
    }

    @Test
    public void speedShowsInKbBelow1000AndMbAboveAndHidesInForeground() throws Exception {
        Device.reset();
        FloatWindow window = new FloatWindow(RuntimeEnvironment.getApplication());
        window.show();
        // Marks the app as being in the background, since updateSpeed keeps the view visible only
        // then.
        WifiBoosterPrefs.getInstance().setBackGround(true);

        // The two figures are summed: 1.0 + 2.14159 = 3.14159, shown with two decimals as 3.14
        // KB/s.
        window.updateSpeed(1.0f, 2.14159f);
        assertEquals("3.14", window.speedText.getText().toString());
        assertEquals("KB/s", window.unitText.getText().toString());
        assertEquals(View.VISIBLE, window.floatView.getVisibility());
        // 0 + 2048 = 2048 is above 1000 KB/s, so it is shown in MB: 2048 / 1024 = 2.00 MB/s.
        window.updateSpeed(0f, 2048f);
        assertEquals("2.00", window.speedText.getText().toString());
        assertEquals("MB/s", window.unitText.getText().toString());

        WifiBoosterPrefs.getInstance().setBackGround(false);
        // Back in the foreground, any update hides the view.
        window.updateSpeed(0f, 10f);
        assertEquals(View.GONE, window.floatView.getVisibility());
    }
}
