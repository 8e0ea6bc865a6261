package com.jalvavo.speedtest.netmaster.ui.activity;

import android.support.v4.app.ActivityCompat;
import android.view.View;

class SignalPermissionClickListener implements View.OnClickListener {

    final SignalCheckPermissionActivity activity;

    SignalPermissionClickListener(SignalCheckPermissionActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Request code 1; the result comes back to the activity's onRequestPermissionsResult with
        // that code. Coarse comes first, so grantResults[0] is its result; fine location is what
        // getAllCellInfo needs from API 29.
        ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 1);
    }
}
