/*
 * Robolectric tests that drive the settings language picker through the Device helper and check
 * what a choice writes to PrefsHelper.Store and how the main screen comes back. The helper pick
 * resets and seeds the device, launches it, opens settings, taps the language row, clicks the list
 * row whose text equals the wanted name and settles. Each test then reads the stored keys and
 * reopens settings to find the chosen name on screen.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MultiLanguageActivityTest {

    /**
     * Reads preferences through the Robolectric application context, so the tests see what the
     * activities stored without holding a reference to them.
     */
    private final PrefsHelper.Store store = PrefsHelper.Store.getInstance(RuntimeEnvironment.getApplication());

    private Device pick(String language) throws Exception {
        Device.reset();
        Device.seed("stubs/device.json");
        Device device = Device.launch().settle(3000);
        device.menu("action_settings").tap("ll_language");
        ListView list = device.current().findViewById(R.id.listview);
        // getChildCount counts only the rows the ListView has laid out, so the wanted language has
        // to be among the rows on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textview);
            if (name.getText().toString().equals(language)) {
                // The row position is passed as both the position and the id of the click.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // The 500 ms settle lets the main screen restart before the tests inspect it.
        return device.settle(500);
    }

    @Test
    public void chosenLanguageIsSavedAndTheMainScreenRestartsInIt() throws Exception {
        Device device = pick("Deutsch");
        assertEquals("Deutsch", store.get("pref_whole_langueg", ""));
        assertEquals("de", store.get("pref_language", ""));
        assertEquals("DE", store.get("pref_country", ""));
        assertFalse(store.get("pref_language_choose_auto", true));

        MainActivity main = (MainActivity) device.current();
        assertTrue(main.getIntent().getBooleanExtra("switch_language", false));
        // Masking with the flag isolates the CLEAR_TASK bit, so other flags set on the restart
        // intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Locale.GERMANY is language de with country DE, the same pair the store holds after the
        // pick.
        assertEquals(Locale.GERMANY, main.getResources().getConfiguration().getLocales().get(0));

        device.menu("action_settings");
        assertTrue(device.texts().contains("Deutsch"));
    }

    @Test
    public void autoDetectionFollowsTheSystemLocaleAndSaysSoInSettings() throws Exception {
        Device device = pick("Auto detection");
        assertTrue(store.get("pref_language_choose_auto", false));
        // With auto detection the stored language is the one from the JVM default locale.
        assertEquals(Locale.getDefault().getLanguage(), store.get("pref_language", ""));

        device.menu("action_settings");
        assertTrue(device.texts().contains("Auto detection"));
    }
}
