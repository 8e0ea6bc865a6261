/*
 * Connect and disconnect toggle for VpnActivity. A connected vpnConnection is disconnected and an
 * Endpoint(9) is posted on the default EventBus. Otherwise VpnService.prepare decides whether the
 * system consent screen must come first, and if not, the connection starts at once. Any throwable
 * from prepare or connect shows the conflict toast and records vpn_error.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.net.VpnService;
import android.view.View;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.valdetor.lib.utils.Endpoint;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

class VpnToggleClickListener implements View.OnClickListener {

    final VpnActivity activity;

    VpnToggleClickListener(VpnActivity activity) {
        this.activity = activity;
    }

    /**
     * A null vpnConnection falls through to the conflict toast and a vpn_error event with state 3.
     */
    public void onClick(View view) {
        if (this.activity.vpnConnection != null) {
            if (this.activity.vpnConnection.isConnected()) {
                this.activity.vpnConnection.disconnect();
                EventTracker.trackEvent("vpn_disconnect");
                EventBus.getDefault().post(new Endpoint(9));
                return;
            }
            try {
                // VpnService.prepare returns null when this app already holds VPN consent; a
                // non-null intent must be launched so the user can grant it.
                this.activity.permitIntent = VpnService.prepare(BoosterApplication.getAppContext());
                AppLogger.debug("vpnTag", "VpnService.prepare , permitIntent = " + this.activity.permitIntent);
                if (this.activity.permitIntent != null) {
                    Map<String, String> vpnPermissionPara = new HashMap();
                    vpnPermissionPara.put("state", "0");
                    EventTracker.trackEvent("vpn_permission", vpnPermissionPara);
                    // Request code 70 is the one VpnPermissionClickListener also uses, so both
                    // launches arrive in onActivityResult with the same code.
                    this.activity.startActivityForResult(this.activity.permitIntent, 70);
                    this.activity.connectPending = true;
                    AppLogger.debug("vpnTag", "initData permitIntent = " + this.activity.permitIntent);
                    return;
                }
                this.activity.vpnConnection.connect();
                EventTracker.trackEvent("vpn_connect");
            } catch (Throwable e) {
                // This vpn_error event carries no state map, unlike the null-connection branch,
                // which sends state 3.
                e.printStackTrace();
                Toast.makeText(this.activity, R.string.vpn_conflict, Toast.LENGTH_SHORT).show();
                EventTracker.trackEvent("vpn_error");
            }
        } else {
            Toast.makeText(this.activity, R.string.vpn_conflict, Toast.LENGTH_SHORT).show();
            Map<String, String> vpnErrorPara = new HashMap();
            vpnErrorPara.put("state", "3");
            EventTracker.trackEvent("vpn_error", vpnErrorPara);
        }
    }
}
