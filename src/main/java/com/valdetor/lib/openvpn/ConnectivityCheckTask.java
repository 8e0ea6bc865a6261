/*
 * Timer task that checks whether the service instance is still alive and the network is available,
 * and if either check fails it shuts the service down and posts an Endpoint event whose port
 * depends on the API level. Whether or not the check fails, it then cancels the service's timer,
 * which ends the repeating schedule after this run.
 */
package com.valdetor.lib.openvpn;

import android.os.Build;

import com.valdetor.lib.utils.AppUtils;
import com.valdetor.lib.utils.Endpoint;

import org.greenrobot.eventbus.EventBus;

import java.util.TimerTask;

class ConnectivityCheckTask extends TimerTask {
    final OpenVpnService service;
    ConnectivityCheckTask(OpenVpnService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (!AppUtils.isInstanceAlive(OpenVpnService.instance) || !AppUtils.isNetworkAvailable()) {
            // no connectivity
            OpenVpnService.shutdown();

            // notify about the lost connection
            if (Build.VERSION.SDK_INT < 21)
                EventBus.getDefault().post(new Endpoint(3));
            else
                EventBus.getDefault().post(new Endpoint(4));
        }

        // cleanup
        if (service.connectivityTimer != null) {
            service.connectivityTimer.cancel();
            // Clearing the field lets the service's getOrCreateTimer build and schedule a fresh
            // timer on the next connectivity change.
            service.connectivityTimer = null;
        }
    }
}
