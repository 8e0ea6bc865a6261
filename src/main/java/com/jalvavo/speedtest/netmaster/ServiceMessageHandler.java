/*
 * Runs on the main looper and turns BoosterService's message codes into calls on the service or
 * into activity launches. Codes 4, 5 and 7 re-post themselves every POLL_INTERVAL until their
 * condition holds, and nothing here limits the number of attempts. The handler reads and writes
 * the service's package-private fields refreshUntil, fromWifiAp and wifiManager directly, so it
 * must stay in the service's package.
 */
package com.jalvavo.speedtest.netmaster;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.jalvavo.speedtest.netmaster.common.WifiConstants;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.ui.activity.MainActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.SignalCheckPermissionActivity;
import com.jalvavo.speedtest.netmaster.utils.AppUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiApManager;

/**
 * BoosterService's main-thread messages: 1 float-window speeds, 3 and 1001 the daily task, 6 the
 * reminder check, 200 the speed preparation; 4, 5 and 7 poll once a second for the write-settings
 * grant, the Wi-Fi switch and the location grant, then bring the user back to the app.
 */
class ServiceMessageHandler extends Handler {
    private static final long POLL_INTERVAL = 1000;

    final BoosterService service;

    ServiceMessageHandler(BoosterService service) {
        // Bound to the main looper whichever thread creates it, so float-window updates and
        // startActivity calls always run on the UI thread.
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Senders put the upload and download speeds under data_up and data_down.
                // Bundle.getFloat returns 0f for a missing key, so an absent value shows as zero.
                Bundle data = msg.getData();
                service.updateFloatWindow(data.getFloat("data_up"), data.getFloat("data_down"));
                break;
            case 3:
            case 1001:
                service.reportDailyStats();
                break;
            case 4:
                // Below Android 6 writing system settings needs no runtime grant, so the check
                // passes on the first poll.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(service)) {
                    AppLogger.info("wifiAp from", "write settings granted");
                    service.refreshUntil = -1;
                    openMain();
                } else {
                    sendEmptyMessageDelayed(4, POLL_INTERVAL);
                }
                break;
            case 5:
                // With fromWifiAp set, the wait ends once the hotspot state reads disabled.
                // Otherwise it ends once Wi-Fi is enabled.
                boolean switched = service.fromWifiAp
                        ? WifiApManager.getInstance().getWifiApState() == WifiConstants.WIFI_AP_STATE_DISABLED
                        : service.wifiManager.isWifiEnabled();
                if (switched) {
                    AppLogger.info("wifiAp from", "wlan switched");
                    openMain();
                } else {
                    sendEmptyMessageDelayed(5, POLL_INTERVAL);
                }
                break;
            case 6:
                service.checkNotificationPull();
                break;
            case 7:
                if (AppUtils.checkPermission(service, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.info("signal_strength", "service permission granted");
                    Intent intent = new Intent(service, SignalCheckPermissionActivity.class);
                    // NEW_TASK is required to start an activity from a Service context. SINGLE_TOP
                    // reuses the screen if it is already on top instead of stacking a copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    service.startActivity(intent);
                } else {
                    sendEmptyMessageDelayed(7, POLL_INTERVAL);
                }
                break;
            case 200:
                service.prepareSpeedTest();
                break;
            default:
                break;
        }
    }

    private void openMain() {
        Intent intent = new Intent(service, MainActivity.class);
        // CLEAR_TOP drops activities above an existing MainActivity. The wlan_service_to_main
        // extra marks that this launch came from the service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("wlan_service_to_main", true);
        service.startActivity(intent);
    }
}
