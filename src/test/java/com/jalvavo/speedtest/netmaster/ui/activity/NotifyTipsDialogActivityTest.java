/*
 * Launches the seeded app, moves the main pager to its second page, taps the data card's
 * notification icon to open NotifyTipsDialogActivity, then taps its close control and expects
 * MainActivity on top again.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertTrue;

import com.jalvavo.speedtest.netmaster.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifyTipsDialogActivityTest {

    @Test
    public void dataCardIconOpensTheTipsAndGotItClosesThem() throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        Device device = Device.launch().settle(3000);
        ((MainActivity) device.current()).viewPager.setCurrentItem(1);
        // The 300 ms settle lets the pager finish switching pages before the icon is looked up and
        // tapped.
        device.settle(300).tap("data_noti");
        assertTrue(device.current() instanceof NotifyTipsDialogActivity);

        device.tap("notify_tips_close");
        assertTrue(device.current() instanceof MainActivity);
    }
}
