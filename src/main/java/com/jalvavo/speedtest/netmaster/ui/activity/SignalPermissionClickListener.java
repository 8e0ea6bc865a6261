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
        // that code.
        ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1);
    }
}
