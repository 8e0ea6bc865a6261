/*
 * Tests how the cloud answer is read. parseResponse fills only the sections present in the JSON
 * and returns null for the whole answer when one value has the wrong type. ResponseListener hands
 * an unreadable body on as one null result and still stamps the fetch time.
 */
package com.jalvavo.speedtest.netmaster.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvavo.speedtest.netmaster.Device;
import com.jalvavo.speedtest.netmaster.cloud.bean.CloudResponse;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigFetcherTest {

    @Test
    public void answerKeepsOnlyTheSectionsItHasAndOneWrongValueDropsIt() {
        CloudConfigFetcher fetcher = new CloudConfigFetcher(RuntimeEnvironment.getApplication(), 1, null);
        // An empty object gives a non-null response with both sections null.
        CloudResponse empty = fetcher.parseResponse("{}");
        assertNotNull(empty);
        assertNull(empty.netBoost);
        assertNull(empty.app);

        // Only the App section is present, so netBoost stays null while versionCode and url are
        // copied.
        CloudResponse update = fetcher.parseResponse("{\"App\":{\"VersionCode\":12,\"URL\":\"market://x\"}}");
        assertNull(update.netBoost);
        assertEquals(12, update.app.versionCode);
        assertEquals("market://x", update.app.url);

        // FloatTime holds a string where another type is expected, so the whole answer is null,
        // including the valid SplashAD.
        assertNull(fetcher.parseResponse("{\"NetBoost\":{\"SplashAD\":true,\"FloatTime\":\"soon\"}}"));
    }

    @Test
    public void unreadableAnswerStillStampsTheFetchTime() throws Exception {
        Device.reset();
        List<CloudResponse> results = new ArrayList<>();
        CloudConfigFetcher fetcher = new CloudConfigFetcher(RuntimeEnvironment.getApplication(), 1, results::add);
        // An HTML body is not JSON; the callback gets exactly one null, and the fetch time is
        // stamped anyway.
        new ResponseListener(fetcher).onSuccess("<html>busy</html>");

        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertTrue(WifiBoosterPrefs.getInstance().getAutoCheckNetinfoTime() > 0);
    }
}
