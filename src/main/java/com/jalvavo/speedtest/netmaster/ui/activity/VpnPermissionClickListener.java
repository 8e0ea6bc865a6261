/*
 * Click handler that launches the activity's permitIntent for a result with request code 70;
 * permitIntent must be non-null when this is clicked.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

class VpnPermissionClickListener implements View.OnClickListener {

    final VpnActivity activity;

    VpnPermissionClickListener(VpnActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.startActivityForResult(this.activity.permitIntent, 70);
    }
}
