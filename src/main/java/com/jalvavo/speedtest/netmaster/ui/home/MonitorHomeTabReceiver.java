/*
 * Removes the usage-permission overlay when the system closes its dialogs, for example on a Home
 * press.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import com.jalvavo.speedtest.netmaster.receiver.HomeTabReceiver;

class MonitorHomeTabReceiver extends HomeTabReceiver {
    final MonitorFragment fragment;

    MonitorHomeTabReceiver(MonitorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHomeTabPressed() {
        fragment.dismissUsageWindow();
    }
}
