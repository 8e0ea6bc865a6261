/*
 * Builds NBResultActivity straight from an intent and checks the speed, ping and status it shows.
 * show packs a ResultPackage with the speed in bytes per second, a fixed network name and an
 * optional ping string into the extras. It then sets the activity up and idles the main looper for
 * three seconds so delayed UI work runs. text reads any TextView by id.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.model.speed.ResultPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NBResultActivityTest {

    @Test
    public void figuresFollowTheMeasuredSpeedAndThePing() throws Exception {
        Device.reset();
        // 100000 B/s = 0.78 Mbps: below 1.5 Mbps, faster than 18-28 % of users
        NBResultActivity pinged = show(100000, "23");
        // A given ping is shown exactly as passed.
        assertEquals("23", text(pinged, R.id.tv_delay_data));
        // 100000 / 1024 = 97.66 KB/s, rounded to one decimal gives 97.7, so this speed is shown in
        // KB/s.
        assertEquals("97.7", text(pinged, R.id.tv_download_data));
        assertEquals("97.7 KB/s", text(pinged, R.id.tvStatus));
        // The icon is checked by the drawable resource its background was created from.
        assertEquals(R.drawable.ic_net_disappointing,
                shadowOf(pinged.findViewById(R.id.ivStatusIcon).getBackground()).getCreatedFromResId());
        String upload = text(pinged, R.id.tv_upload_data);
        // The upload figure varies from run to run, so the test only requires it to be within 0.79
        // to 1.21 times 97.66 and different from the download text.
        double ratio = Double.parseDouble(upload) / 97.66;
        assertTrue(upload, ratio >= 0.79 && ratio <= 1.21);
        assertNotEquals("97.7", upload);

        // without a ping the delay is 150 minus the percent
        int delay = Integer.parseInt(text(show(100000, null), R.id.tv_delay_data));
        // With the percent between 18 and 28, 150 minus the percent lies between 122 and 132.
        assertTrue(String.valueOf(delay), delay >= 122 && delay <= 132);
    }

    private static NBResultActivity show(double speed, String delay) {
        ResultPackage result = new ResultPackage();
        result.setNetworkName("HomeNet");
        result.setSpeed(speed);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NBResultActivity.class)
                .putExtra("extra_package", result).putExtra("extra_from", "speed").putExtra("extra_delay", delay);
        NBResultActivity activity = Robolectric.buildActivity(NBResultActivity.class, intent).setup().get();
        // Three seconds of main-looper time run the posted work that fills in the figures.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    private static String text(NBResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
