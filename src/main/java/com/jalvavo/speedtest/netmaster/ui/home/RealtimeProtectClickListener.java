/*
 * Handles the real-time protection tap. While the feature is off it counts taps, up to a stored
 * limit. It then logs whether protection is enabled and opens RealtimeProtectActivity.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.content.Intent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.RealtimeProtectActivity;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class RealtimeProtectClickListener implements View.OnClickListener
{
    final FunctionFragment home ;
    RealtimeProtectClickListener (FunctionFragment fragment) {
        this.home = fragment;
    }

    public void onClick (View view) {
        // Taps are counted only when neither isRealTimeHasEnabled nor isRealTimeProtectEnable is
        // true.
        if (!(WifiBoosterPrefs.getInstance ().isRealTimeHasEnabled () || WifiBoosterPrefs.getInstance ()
                .isRealTimeProtectEnable ())) {
            int clickNums = WifiBoosterPrefs.getInstance ().getRealTimeHomeButtonClickNums ();
            // The count is logged before it is incremented, so the logged value is the number of
            // earlier taps.
            EventTracker.logEvent("realTime_click", "" + clickNums);
            // The stored count stops at 3: a stored 2 becomes 3, and later taps log 3 but leave it
            // unchanged.
            if (clickNums < 3) {
                WifiBoosterPrefs wifiBoosterPrefs = WifiBoosterPrefs.getInstance ();
                wifiBoosterPrefs.setRealTimeHomeButtonClickNums (clickNums + 1);
            }
        }
        if (WifiBoosterPrefs.getInstance ().isRealTimeProtectEnable ()) {
            EventTracker.logEvent ("RealTime_true");
        } else {
            EventTracker.logEvent ("RealTime_false");
        }

        EventTracker.logEvent ("main_RealTime");
        home.startActivity (new Intent (home.getActivity (), RealtimeProtectActivity.class));
    }
}
