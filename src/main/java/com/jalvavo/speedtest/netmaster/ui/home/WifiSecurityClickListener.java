/*
 * With any signal level other than 99, opens WifiCheckActivity with wifi_check_entry set to 0. At
 * level 99, shows the connect-failed toast and calls the fragment's enableWifi instead.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.WifiCheckActivity;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

class WifiSecurityClickListener implements View.OnClickListener
{
    final FunctionFragment home ;
    WifiSecurityClickListener (FunctionFragment fragment) {
        this.home = fragment;
    }

    public void onClick (View view) {
        EventTracker.logEvent ("main_security");
        // Only level 99 blocks here. Unlike the speed test tap, level 1 still opens the check.
        if (WifiUtils.getInstance ().getSignalLevel () == 99) {
            Toast.makeText (home.getContext (), home.getString(R.string.wifi_speedtest_connect_failed),
                            Toast.LENGTH_SHORT).show ();
            home.enableWifi ();
            return;
        }

        Intent intent = new Intent (home.getActivity (), WifiCheckActivity.class);
        intent.putExtra ("wifi_check_entry", 0);
        home.startActivity (intent);
    }
}
