/*
 * Runs an animated, two-row security check on the connected Wi-Fi. onCreate works out the risk
 * from the network's security type before any row is drawn. It then starts a chain of delayed
 * MSG_NEXT_STEP messages, and each message calls nextStep once, which adds or updates one row and
 * posts the next message. After the last row, nextStep stores the outcome, updates the run of days
 * the check was used, and hands off to WifiCheckResultActivity. Back and onDestroy remove any
 * pending message, so the chain stops and no result is stored.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adapter.ChecklistAdapter;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.protect.ProtectItem;
import com.jalvavo.speedtest.netmaster.sqlite.wificheck.WifiCheckDao;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils;
import com.jalvavo.speedtest.netmaster.utils.TimeUtils;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Security check of the connected Wi-Fi. The rows run one after another; an open or WEP network
 * is a risk. The outcome is stored with WifiCheckDao (the Wi-Fi list shows it) and the result
 * screen opens.
 * Entries (wifi_check_entry): 0 home, 1 shortcut, 2 Wi-Fi list dialog, 3 float window, 4 Wi-Fi
 * list row, 5 locker; security_action "1001" from the notification.
 */
public class WifiCheckActivity extends BaseScanActivity {

    private static final int MSG_NEXT_STEP = 1;
    /**
     * Delay in milliseconds before the first row appears and while a row shows as running; a
     * quarter of it (200 ms) separates a finished row from the next one.
     */
    private static final long STEP_DELAY = 800;

    private final List<ProtectItem> items = new ArrayList<>();
    private ChecklistAdapter adapter;
    /**
     * Parallel arrays indexed by row: the label of each row and the value its ProtectItem gets
     * once done, where -10 is kept for "running".
     */
    private int[] stepNames;
    private int[] stepResults;
    /**
     * Counts half-steps from 0 to twice the row count: an even value adds a row as running, an odd
     * value shows that row's result.
     */
    private int step;
    private String ssid;
    /**
     * 1 when the security type is 0 or 1, otherwise 0, so an unknown type (-1) counts as safe.
     */
    private int riskLevel;
    private final CheckHandler handler = new CheckHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracking runs before the Wi-Fi test, so entry events are sent even when the screen
        // closes at once.
        handleEntry(getIntent());
        if (!NetworkUtils.isWifiConnected(this)) {
            Toast.makeText(this, getString(R.string.wifi_speedtest_connect_failed), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_wifi_check);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.wifi_check_title);
        }

        // Must be set before getSecurityType, which compares configurations and scan results
        // against it.
        ssid = NetworkUtils.getCurrentSsid(this);
        ((TextView) findViewById(R.id.wifi_check_ssid)).setText(ssid);

        int security = getSecurityType();
        riskLevel = (security == 0 || security == 1) ? 1 : 0;
        stepNames = new int[]{R.string.wifi_check_connection, R.string.wifi_check_encryption};
        // The connection row always shows 0; the encryption row shows 10 only when riskLevel is 1.
        stepResults = new int[]{0, riskLevel == 1 ? 10 : 0};
        AppLogger.info("wifiCheck", "ssid = " + ssid + ", security = " + security);

        RecyclerView list = (RecyclerView) findViewById(R.id.wifi_check_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChecklistAdapter(this, items);
        list.setAdapter(adapter);
        // First link of the message chain; every later message is posted from nextStep.
        handler.sendEmptyMessageDelayed(MSG_NEXT_STEP, STEP_DELAY);
    }

    private void handleEntry(Intent intent) {
        if ("1001".equals(intent.getStringExtra("security_action"))) {
            Map<String, String> param = new HashMap<>();
            param.put("num", "1001");
            EventTracker.track("notification_active", param);
        }
        // The -1 default means no security_start event when the extra is absent.
        int entry = intent.getIntExtra("wifi_check_entry", -1);
        if (entry >= 0) {
            Map<String, String> param = new HashMap<>();
            param.put("entrance", entry + "");
            EventTracker.track("security_start", param);
        }
    }

    /**
     * NetworkUtils.getSecurityType of the saved configuration of the current network; without
     * one, the security the scan results give for its SSID; -1 if neither is known.
     */
    private int getSecurityType() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // The first configuration matching either the network id or the SSID without its
                // quotes wins, and the scan results are not consulted.
                if ((info != null && config.networkId == info.getNetworkId())
                        || ssid.equals(NetworkUtils.stripQuotes(config.SSID))) {
                    return NetworkUtils.getSecurityType(config);
                }
            }
        }
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Scan results hold the SSID unquoted, so it is compared directly.
                if (ssid.equals(result.SSID)) {
                    return WifiScanner.getSecurity(result.capabilities);
                }
            }
        }
        return -1;
    }

    /**
     * Each step first shows its row running (-10), then its result, then starts the next one.
     */
    final void nextStep() {
        // With two rows, steps 0 to 3 animate. Step 0 adds row 0 and waits 800 ms, step 1 shows
        // its result and waits 200 ms, steps 2 and 3 do the same for row 1, and step 4 falls
        // through to finish.
        if (step < stepNames.length * 2) {
            int row = step / 2;
            String name = getString(stepNames[row]);
            if (step % 2 == 0) {
                adapter.addItem(row, new ProtectItem(name, -10));
            } else {
                adapter.replaceItem(row, new ProtectItem(name, stepResults[row]), null);
            }
            step++;
            handler.sendEmptyMessageDelayed(MSG_NEXT_STEP, step % 2 == 1 ? STEP_DELAY : STEP_DELAY / 4);
            return;
        }
        // Saved before the result screen opens, so the Wi-Fi list already has the entry.
        WifiCheckDao.getInstance().addCheckedWifi(ssid, riskLevel);
        updateDayUsage();
        Intent intent = new Intent(this, WifiCheckResultActivity.class);
        intent.putExtra("wifi_check_ssid", ssid);
        intent.putExtra("wifi_check_risk", riskLevel);
        startActivity(intent);
        finish();
    }

    /**
     * Counts the days in a row the check was used (1 to 3), as NBResultActivity does for the
     * speed test; MainActivity offers the shortcut on day 3.
     */
    private void updateDayUsage() {
        WifiBoosterPrefs prefs = WifiBoosterPrefs.getInstance();
        long lastUsedTime = prefs.getWificheckLastUsedTime();
        // Milliseconds elapsed since the start of today.
        long residueTime = System.currentTimeMillis() - (TimeUtils.getNextDayStart() - DateUtils.DAY_IN_MILLIS);
        long interval = System.currentTimeMillis() - lastUsedTime;
        // The recorded time is only rewritten when the run resets to 1, so it marks the run's
        // first day. Example at 10:00 with the run started yesterday at 20:00: residueTime is 10 h
        // and interval 14 h, which is neither at most 10 h nor over 58 h, so the next branch
        // applies.
        if (lastUsedTime == 0 || interval <= residueTime || interval > residueTime + DateUtils.DAY_IN_MILLIS * 2) {
            prefs.setWificheckSerialDayUsed(1);
            prefs.recordWificheckLastUsedTime();
        } else if (interval < residueTime + DateUtils.DAY_IN_MILLIS) {
            prefs.setWificheckSerialDayUsed(2);
        } else if (prefs.getWificheckSerialDayUsed() == 2) {
            prefs.setWificheckSerialDayUsed(3);
        } else {
            prefs.setWificheckSerialDayUsed(1);
            prefs.recordWificheckLastUsedTime();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Without this, a pending message would still call nextStep, storing a result and opening
        // the result screen after leaving.
        handler.removeMessages(MSG_NEXT_STEP);
        AppUtil.launchMainWithScoreDialog(-1);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(MSG_NEXT_STEP);
        super.onDestroy();
    }

    private static class CheckHandler extends WeakActivityHandler {
        CheckHandler(WifiCheckActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the activity is gone are dropped.
            if (isActivityGone()) {
                return;
            }
            if (msg.what == MSG_NEXT_STEP) {
                ((WifiCheckActivity) getActivity()).nextStep();
            }
        }
    }
}
