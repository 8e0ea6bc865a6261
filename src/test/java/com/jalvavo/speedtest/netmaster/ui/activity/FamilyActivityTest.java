/*
 * Checks the buttons on the family apps screen, reached from the home card. A family app that is
 * not installed gets an Install button that opens its store page. One present in the seeded app
 * list gets an Open button that launches it. openFamily reads the device stub from the given path,
 * so the second test writes its own one-app seed into a temporary folder.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FamilyActivityTest {

    /**
     * The rule creates a fresh folder for each test and deletes it afterwards, so a written seed
     * does not carry over into another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Device openFamily(String deviceFile) throws Exception {
        Device.reset();
        Device.seed(deviceFile);
        Device device = Device.launch().settle(3000);
        device.find("fc_family").performClick();
        return device.settle(500);
    }

    @Test
    public void installButtonOfAMissingAppOpensItsStorePage() throws Exception {
        Device device = openFamily("stubs/device.json");
        assertTrue(device.current() instanceof FamilyActivity);
        assertEquals("Install", ((Button) device.find("btn1")).getText().toString());

        device.tap("btn1");
        // external holds the intents the Device saw leave the app, and the first of them is the
        // store page link.
        assertTrue(device.external.get(0).getDataString()
                .startsWith("https://play.google.com/store/apps/details?id=com.jalvavo.antivirus.applock.wifi"));
    }

    @Test
    public void anInstalledFamilyAppIsOpenedInstead() throws Exception {
        File seed = folder.newFile("device.json");
        // Only the VPN app is listed as installed, so btn2, its button, shows Open.
        Files.write(seed.toPath(), "{\"apps\": [{\"package\": \"com.jalvavo.proxy.freevpn\", \"label\": \"Free VPN\"}]}"
                .getBytes(StandardCharsets.UTF_8));
        Device device = openFamily(seed.getPath());
        assertEquals("Open", ((Button) device.find("btn2")).getText().toString());

        device.tap("btn2");
        Intent opened = device.external.get(0);
        // An ACTION_MAIN intent aimed at the app's package means the app itself is launched, not
        // its store page.
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertEquals("com.jalvavo.proxy.freevpn", opened.getComponent().getPackageName());
    }
}
