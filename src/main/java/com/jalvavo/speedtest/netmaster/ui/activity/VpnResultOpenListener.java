/*
 * Handles the VPN button on the VPN result screen. The label chooses the action: the "open" string
 * launches the installed app, and any other label opens its store page.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;

class VpnResultOpenListener implements View.OnClickListener {

    final VpnResultActivity activity;

    VpnResultOpenListener(VpnResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Text comparison against the string resource, so a label set in another language or
        // format falls through to the store branch.
        if (this.activity.getString(R.string.app_open).equals(this.activity.vpnButton.getText().toString())) {
            AppUtil.launchApp("com.jalvavo.proxy.freevpn", this.activity);
        } else {
            AppUtil.openStoreLink(this.activity, "https://play.google.com/store/apps/details?id=com.jalvavo.proxy.freevpn&referrer=utm_source%3Dgoogle%26utm_medium%3Dcpc%26utm_term%3Dnetmaster%2520VPN%26utm_content%3Dnetmaster%2520VPN%26utm_campaign%3Dnetmaster%2520VPN%26anid%3Dadmob");
        }
    }
}
