/*
 * Wraps WifiManager to scan, list and join Wi-Fi networks, and turns system Wi-Fi broadcasts into
 * listener and callback events. buildList merges the scan results by SSID and tags each network
 * with its security, signal bars, saved state, stored speed-test data and connection status. The
 * list is pushed to the WifiScanListener after each scan request and each results broadcast.
 * connect writes or reuses a WifiConfiguration and records connectingSsid, which ScanReceiver
 * clears on success or on an authentication error. Broadcast events arrive only between register
 * and unregister; destroy unregisters and drops both listeners.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.listener.wifi.WifiConnectCallback;
import com.jalvavo.speedtest.netmaster.listener.wifi.WifiScanListener;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.wifilist.WifiItem;
import com.jalvavo.speedtest.netmaster.model.wifilist.WifiSpeedInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans and joins Wi-Fi networks through WifiManager. The list handed to the listener has a
 * header over the saved networks and one over the others, each group strongest first.
 * Connect types: 1 open, 3 with a password, 4 a saved network.
 */
public class WifiScanner {

    /**
     * Taken from the application context, so it does not hold any activity.
     */
    private final WifiManager wifiManager;
    private WifiScanListener listener;
    private WifiConnectCallback connectCallback;
    /**
     * Non-null exactly while the receiver is registered; register and unregister check it to avoid
     * registering twice or unregistering nothing.
     */
    private BroadcastReceiver receiver;
    /**
     * The context given to register, kept so that destroy can unregister without being passed one.
     */
    private Context receiverContext;
    /**
     * SSID of the join in progress: it marks that row "connecting" and is handed to
     * onWifiWrongPass; it is cleared on success, failure or an authentication error.
     */
    private String connectingSsid;
    /**
     * Security type per SSID from the latest buildList; connect reads it to choose between WEP and
     * PSK settings.
     */
    private final Map<String, Integer> securityBySsid = new HashMap<>();

    public WifiScanner(WifiScanListener listener) {
        this.listener = listener;
        wifiManager = (WifiManager) BoosterApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void setConnectCallback(WifiConnectCallback callback) {
        connectCallback = callback;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void enableWifi() {
        wifiManager.setWifiEnabled(true);
    }

    public void disableWifi() {
        wifiManager.setWifiEnabled(false);
    }

    /**
     * Asks for a new scan and hands on the results known now; fresh results follow through the
     * SCAN_RESULTS_AVAILABLE broadcast while registered.
     */
    public void startScan() {
        if (connectCallback != null) {
            connectCallback.onWifiScanStart();
        }
        // The list delivered right away comes from the results the system already holds, not from
        // this new scan.
        wifiManager.startScan();
        deliverResults();
    }

    private void deliverResults() {
        List<WifiItem> list = buildList();
        if (listener != null) {
            listener.onScanResult(list);
        }
        if (connectCallback != null) {
            // onWifiScanStop follows every delivery, including deliveries triggered by broadcasts.
            connectCallback.onWifiScanStop();
        }
    }

    private List<WifiItem> buildList() {
        Map<String, ScanResult> strongest = new HashMap<>();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Results with an empty SSID, such as hidden networks, are left out.
                if (TextUtils.isEmpty(result.SSID)) {
                    continue;
                }
                ScanResult known = strongest.get(result.SSID);
                // For an SSID heard from several access points the strongest one wins: readings of
                // -70 and -55 keep -55.
                if (known == null || known.level < result.level) {
                    strongest.put(result.SSID, result);
                }
            }
        }
        List<ScanResult> sorted = new ArrayList<>(strongest.values());
        Collections.sort(sorted, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                // Levels are dBm, so descending order puts -40 before -65; the values are small
                // enough that the subtraction cannot overflow.
                return b.level - a.level;
            }
        });

        // The current SSID is looked up only while Wi-Fi is connected; otherwise no row is marked
        // connected.
        String currentSsid = NetworkUtils.isWifiConnected(BoosterApplication.getAppContext())
                ? NetworkUtils.getCurrentSsid(BoosterApplication.getAppContext()) : null;
        List<WifiItem> saved = new ArrayList<>();
        List<WifiItem> others = new ArrayList<>();
        for (ScanResult result : sorted) {
            int security = getSecurity(result.capabilities);
            securityBySsid.put(result.SSID, security);
            // calculateSignalLevel with 3 maps the dBm reading onto bars 0 to 2.
            WifiItem item = new WifiItem(result.SSID, security, WifiManager.calculateSignalLevel(result.level, 3),
                    findConfiguration(result.SSID) != null);
            // The speed-test data and the wrong-password flag are read from WifiBoosterPrefs,
            // keyed by SSID.
            item.speedInfo = new WifiSpeedInfo(WifiBoosterPrefs.getInstance().getSpeedTest(result.SSID));
            item.wrongPassword = WifiBoosterPrefs.getInstance().isKeyWrongPwd(result.SSID);
            if (result.SSID.equals(currentSsid)) {
                item.status = "connected";
            } else if (result.SSID.equals(connectingSsid)) {
                item.status = "connecting";
            }
            (item.isSaved() || item.isConnected() ? saved : others).add(item);
        }

        List<WifiItem> list = new ArrayList<>();
        if (!saved.isEmpty()) {
            // Saved A at -40 and others B at -50 and C at -70 give [saved header, A, split,
            // available header, B, C]; the split row appears only when both groups exist.
            list.add(WifiItem.row("+head", R.string.wifi_list_saved));
            list.addAll(saved);
        }
        if (!others.isEmpty()) {
            if (!list.isEmpty()) {
                list.add(WifiItem.row("+split", 0));
            }
            list.add(WifiItem.row("+head", R.string.wifi_list_available));
            list.addAll(others);
        }
        return list;
    }

    /**
     * 0 open, 1 WEP, 2 PSK or SAE, 3 EAP, read from ScanResult.capabilities.
     */
    public static int getSecurity(String capabilities) {
        // The checks run in order, so a capabilities string with both "PSK" and "EAP" gives 2, and
        // one with none of the markers, or null, gives 0.
        if (capabilities == null) {
            return 0;
        }
        if (capabilities.contains("WEP")) {
            return 1;
        }
        if (capabilities.contains("PSK") || capabilities.contains("SAE")) {
            return 2;
        }
        if (capabilities.contains("EAP")) {
            return 3;
        }
        return 0;
    }

    private WifiConfiguration findConfiguration(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Configured SSIDs are stored in quotes, so the quotes are stripped before
                // comparing with the plain scan SSID.
                if (config.SSID != null && ssid.equals(NetworkUtils.stripQuotes(config.SSID))) {
                    return config;
                }
            }
        }
        return null;
    }

    public void connect(String ssid, String password, int type) {
        int netId;
        // Type 4 reuses the saved network's id; if no saved entry is found, -1 sends the call down
        // the failure path.
        if (type == 4) {
            WifiConfiguration saved = findConfiguration(ssid);
            netId = saved != null ? saved.networkId : -1;
        } else {
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration expects the SSID wrapped in double quotes.
            config.SSID = "\"" + ssid + "\"";
            // Filled by the latest scan list; with type 3, an SSID missing from it falls to the
            // PSK settings.
            Integer security = securityBySsid.get(ssid);
            if (type == 1) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else if (security != null && security == 1) {
                // The WEP key goes into slot 0, and both open and shared authentication are
                // allowed.
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            } else {
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            }
            // The old configuration is removed first, so the new password replaces it instead of
            // leaving a second entry for the same SSID.
            WifiConfiguration old = findConfiguration(ssid);
            if (old != null) {
                wifiManager.removeNetwork(old.networkId);
            }
            netId = wifiManager.addNetwork(config);
        }
        AppLogger.log("wifiScanner", "connect ssid = " + ssid + ", type = " + type + ", netId = " + netId);
        // enableNetwork with true also disables the other configured networks, so the system tries
        // this one.
        if (netId == -1 || !wifiManager.enableNetwork(netId, true)) {
            connectingSsid = null;
            if (connectCallback != null) {
                connectCallback.onWifiConnectedFailed();
            }
            return;
        }
        // Set only after enableNetwork succeeds, so the list shows "connecting" only for a join
        // that is actually under way.
        connectingSsid = ssid;
        wifiManager.reconnect();
        if (listener != null) {
            listener.markConnecting(ssid);
        }
    }

    public void disconnect() {
        wifiManager.disconnect();
    }

    public void register(Context context) {
        // A second register call is ignored and keeps the first context.
        if (receiver != null) {
            return;
        }
        receiver = new ScanReceiver();
        receiverContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // SCAN_RESULTS rebuilds the list; the other three actions drive the connection and Wi-Fi
        // on/off callbacks.
        context.registerReceiver(receiver, filter);
    }

    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field lets register run again later.
            receiver = null;
        }
    }

    public void destroy() {
        // Uses the stored context; if register never ran, receiver is null and nothing is
        // unregistered.
        unregister(receiverContext);
        // With both references nulled, later deliverResults calls reach no one and the owners of
        // the listeners are no longer held.
        listener = null;
        connectCallback = null;
    }

    private class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                deliverResults();
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Without a connect callback, network state changes are ignored entirely.
                if (info == null || connectCallback == null) {
                    return;
                }
                if (info.isConnected()) {
                    connectingSsid = null;
                    connectCallback.onWifiConnectedSuccess();
                    // Rebuilding the list now shows the joined SSID as connected instead of
                    // connecting.
                    deliverResults();
                } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                    connectCallback.onWifiDisconnected();
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                // Only an authentication error counts as a wrong password; the SSID handed on is
                // the pending join, which is null if none was in progress.
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING
                        && connectCallback != null) {
                    String ssid = connectingSsid;
                    connectingSsid = null;
                    connectCallback.onWifiWrongPass(ssid);
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (listener == null) {
                    return;
                }
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    listener.onWifiEnabled();
                    // A fresh scan starts as soon as Wi-Fi turns on, so the list fills without
                    // user action.
                    startScan();
                } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                    listener.onWifiDisabled();
                }
            }
        }
    }
}
