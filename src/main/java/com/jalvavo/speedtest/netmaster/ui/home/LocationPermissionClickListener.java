/*
 * Requests coarse location permission when the view is tapped, using request code 103 so that the
 * activity's permission result callback can match the reply.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

class LocationPermissionClickListener implements View.OnClickListener {

    final WifiListFragment fragment;

    LocationPermissionClickListener(WifiListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
    }
}
