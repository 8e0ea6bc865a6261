/*
 * Checks how SignalStrengthView colours its percent and dBm labels for a signal reading, and what
 * it shows when the signal level is 99. Each check pushes a SignalPoint through applyPoint on one
 * view built under Robolectric. It then reads back the text colour or text of the two labels by
 * resource id. Device.reset runs first in each test, and the WifiUtils signal level is set before
 * the point is applied, because level 99 changes what the view shows.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignalStrengthViewTest {

    /**
     * The three colours the view may pick, as ARGB ints so they compare directly with
     * getCurrentTextColor.
     */
    private static final int HIGH = 0xFF3FDCB1;
    private static final int MEDIUM = 0xFF0484F1;
    private static final int LOW = 0xFFF26C6C;

    /**
     * JUnit builds a new test instance for each test method, so each test starts with a fresh
     * view.
     */
    private final SignalStrengthView view = new SignalStrengthView(RuntimeEnvironment.getApplication(),
            Robolectric.buildAttributeSet().build());

    /** The percent and dBm text colours for a reading. */
    private int[] colours(int dbm) {
        // The first SignalPoint argument stays 90 in every call, so any colour difference comes
        // from the dBm value alone.
        view.applyPoint(new SignalStrengthView.SignalPoint(90, dbm));
        // Index 0 is the percent label's colour and index 1 the dBm label's.
        return new int[]{((TextView) view.findViewById(R.id.signal_strength_percent_size)).getCurrentTextColor(),
                ((TextView) view.findViewById(R.id.signal_strength_data_size)).getCurrentTextColor()};
    }

    @Test
    public void percentAndDbmHaveTheirOwnColourBands() throws Exception {
        Device.reset();
        // The colour checks run at signal level 3; the next test shows that level 99 replaces the
        // reading with a no-data text.
        WifiUtils.getInstance().setSignalLevel(3);
        // -82 dBm is 50 %: medium in percent, high in dBm.
        assertEquals(MEDIUM, colours(-82)[0]);
        // -82 and -81 are 1 dBm apart and give 50 % and 51 %, so the high percent band starts just
        // above 50 %.
        assertEquals(HIGH, colours(-82)[1]);
        // -81 dBm is 51 %.
        assertEquals(HIGH, colours(-81)[0]);
        // -97 dBm is 25 %: low in percent, medium in dBm.
        assertEquals(LOW, colours(-97)[0]);
        assertEquals(MEDIUM, colours(-97)[1]);
        // -97 and -96 bracket the low/medium edge of the percent bands in the same way.
        assertEquals(MEDIUM, colours(-96)[0]);
        // -103 and -102 bracket the low/medium edge of the dBm bands, which sits lower than the
        // percent edge.
        assertEquals(LOW, colours(-103)[1]);
        assertEquals(MEDIUM, colours(-102)[1]);
    }

    @Test
    public void levelNinetyNineShowsNoData() throws Exception {
        Device.reset();
        WifiUtils.getInstance().setSignalLevel(99);
        view.applyPoint(new SignalStrengthView.SignalPoint(90, -70));
        // At level 99 the percent label reads "-- KB/s" even though a -70 dBm point was applied.
        assertEquals("-- KB/s", ((TextView) view.findViewById(R.id.signal_strength_percent_size)).getText().toString());
    }
}
