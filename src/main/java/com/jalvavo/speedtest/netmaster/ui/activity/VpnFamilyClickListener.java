/*
 * Click handler that either launches a companion VPN app or, if it is not installed, opens its
 * store page with a referrer for this screen.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

import com.jalvavo.speedtest.netmaster.utils.AppUtil;

class VpnFamilyClickListener implements View.OnClickListener {

    final VpnActivity activity;

    VpnFamilyClickListener(VpnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The same package name is used for the install check and the launch, so the launch branch
        // runs only when that package is installed.
        if (AppUtil.isAppInstalled(this.activity, "com.jalvavo.proxy.freevpn")) {
            AppUtil.launchApp("com.jalvavo.proxy.freevpn", this.activity);
        } else {
            AppUtil.openStoreLink(this.activity, "https://play.google.com/store/apps/details?id=com.jalvavo.proxy.freevpn&referrer=utm_source%3Dnetbooster%26utm_campaign%3Dfamily");
        }
    }
}
