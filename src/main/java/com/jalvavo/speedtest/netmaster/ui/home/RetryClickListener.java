/*
 * Forwards a tap on the permission panel to the monitor fragment's callback as
 * onRequestPermission; the callback must already be set.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final MonitorViewFragment fragment;

    RetryClickListener(MonitorViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.permissionCallback.onRequestPermission();
    }
}
