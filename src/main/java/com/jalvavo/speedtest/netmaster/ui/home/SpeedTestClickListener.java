/*
 * Starts NBSpeedTestActivity unless WifiUtils reports signal level 99 or 1. In those two cases it
 * shows the connect-failed toast and logs speedtest_error with state "0".
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.NBSpeedTestActivity;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

import java.util.HashMap;
import java.util.Map;

class SpeedTestClickListener implements View.OnClickListener
{
    final FunctionFragment home ;
    SpeedTestClickListener (FunctionFragment fragment) {
        this.home = fragment;
    }

    public void onClick (View view) {
        EventTracker.logEvent ("main_speedtest");

        // Levels 99 and 1 both fall through to the toast below. Any other level returns right
        // after starting the test; for example, level 3 opens the activity.
        if (WifiUtils.getInstance ().getSignalLevel () != 99) {
            if (WifiUtils.getInstance ().getSignalLevel () == 1) {

            } else {
                Intent intent = new Intent (home.getActivity (), NBSpeedTestActivity.class);
                // Taps from here always pass 0 as the speed_entry extra.
                intent.putExtra ("speed_entry",0);
                home.startActivity (intent);
                return;
            }
        }

        Toast.makeText (home.getContext (), home.getString(R.string.wifi_speedtest_connect_failed), Toast.LENGTH_SHORT).show ();
        Map<String, String> infoMain = new HashMap<> ();
        infoMain.put ("state" , "0") ;
        EventTracker.logEvent ("speedtest_error", infoMain);
    }
}
