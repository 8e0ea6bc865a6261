/*
 * Handles the VPN promotion button. The button's current label chooses between launching the
 * installed app and opening its store page.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;

class VpnOpenAppListener implements View.OnClickListener {

    final VpnActivity activity;

    VpnOpenAppListener(VpnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The label is compared with the "open" string resource, so this depends on the activity
        // having set that text when the app is installed; any other label opens the store page.
        if (this.activity.getString(R.string.app_open).equals(this.activity.adButton.getText().toString())) {
            AppUtil.launchApp("com.jalvavo.proxy.freevpn", this.activity);
        } else {
            AppUtil.openStoreLink(this.activity, "https://play.google.com/store/apps/details?id=com.jalvavo.proxy.freevpn&referrer=utm_source%3Dgoogle%26utm_medium%3Dcpc%26utm_term%3Dnetmaster%2520VPN%26utm_content%3Dnetmaster%2520VPN%26utm_campaign%3Dnetmaster%2520VPN%26anid%3Dadmob");
        }
    }
}
