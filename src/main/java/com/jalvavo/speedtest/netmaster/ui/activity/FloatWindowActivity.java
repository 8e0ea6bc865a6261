/*
 * Runs a floating control panel: a Wi-Fi switch with the current SSID, a live total-throughput
 * reading, and shortcuts to the booster, Wi-Fi check, speed test, settings and main screens. Speed
 * sampling is a self-repeating cycle: onCreate posts message 1 to refreshHandler, and refreshSpeed
 * turns two traffic counter samples into KB/s and posts message 1 again one second later. When the
 * configured show interval has passed, one shortcut is highlighted; clicking that shortcut records
 * the show time and rotates the choice. onStop saves a position if none is stored, cancels every
 * pending message, detaches from ForegroundTracker and finishes the activity.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.listener.ForegroundTracker;
import com.jalvavo.speedtest.netmaster.listener.NetworkStateListener;
import com.jalvavo.speedtest.netmaster.ui.view.MySwitchCompat;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

public class FloatWindowActivity extends BaseAppCompatActivity implements View.OnClickListener,
        NetworkStateListener {

    /**
     * Its checked state starts from WifiManager.isWifiEnabled(), and onBoosterStateChanged reads
     * it to decide whether to show the SSID.
     */
    private MySwitchCompat wifiSwitch;
    private View touchOutside;
    View floatIcon;
    View speedContent;
    View content;
    TextView ssidText;

    private TextView speedData;
    private TextView speedUnit;

    /**
     * A shortcut is highlighted by swapping its image for the "_act" drawable chosen in onCreate.
     */
    private ImageView boosterImg, speedImg, detectImg;

    //speed refresh
    private long lastRxKb = 0;
    /**
     * Previous samples, in KB from getRxKb/getTxKb and in ms; each call to refreshSpeed measures
     * its speed against these values and then replaces them.
     */
    private long lastTxKb = 0;
    private long lastSampleTime = 0;
    WifiManager wifiManager = null;

    /**
     * Rates in KB per second; negative values are clamped to 0 before they are summed.
     */
    private float rxSpeed;
    private float txSpeed;
    private float totalSpeed;
    /**
     * On the first call refreshSpeed only records the baseline, because there is no earlier sample
     * yet to compute a difference from.
     */
    private boolean firstSample = true;

    /**
     * -1 means no shortcut is highlighted; 0, 1 and 2 select booster, detect and speed test,
     * matching the case values used in onClick.
     */
    private int shortcutType = -1;

    /**
     * True once a nonzero button X is stored; onResume then posts message 2 with no delay instead
     * of 20 ms.
     */
    boolean fastStart;

    /**
     * Taps outside the panel close it only while this is true; it starts false.
     */
    boolean canDismiss;

    /**
     * Holds an X/Y pair; onStop stores it as the button position only when no X has been saved yet
     * and element 0 is nonzero.
     */
    int[] savedTraffic = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.float_window_act_layout);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ssidText = (TextView) findViewById(R.id.float_win_ssid);
        wifiSwitch = (MySwitchCompat) findViewById(R.id.switch1);
        // MySwitchCompat is given a fixed width of 48.
        wifiSwitch.setWidth(48);
        boolean isOn = wifiManager.isWifiEnabled();
        wifiSwitch.setChecked(isOn);
        if (isOn) {
            // Refreshes the cached Wi-Fi info before reading the SSID, so the name is current when
            // the panel opens.
            WifiUtils.getInstance().refreshWifiInfo(getApplicationContext());
            ssidText.setText(WifiUtils.getInstance().getSsid());
        } else {
            ssidText.setText(R.string.wifi_no_data);
        }
        // The checked-change listener and the click listener are separate; the click handler in
        // onClick only logs an event.
        wifiSwitch.setOnCheckedChangeListener(new WifiSwitchListener(this));
        wifiSwitch.setOnClickListener(this);

        touchOutside = findViewById(R.id.touch_outside);
        touchOutside.setOnClickListener(this);
        floatIcon = findViewById(R.id.floatwindow_icon);
        speedContent = findViewById(R.id.float_win_speed_content);
        // The speed area starts invisible and the content starts fully transparent.
        speedContent.setVisibility(View.INVISIBLE);
        floatIcon.setOnClickListener(this);
        content = findViewById(R.id.content);
        content.setAlpha(0.0f);
        findViewById(R.id.float_win_booster).setOnClickListener(this);
        findViewById(R.id.float_win_detect).setOnClickListener(this);
        findViewById(R.id.float_win_speed).setOnClickListener(this);
        findViewById(R.id.float_win_setting).setOnClickListener(this);

        speedData = (TextView) findViewById(R.id.speed_data);
        speedUnit = (TextView) findViewById(R.id.speed_unit);

        boosterImg = (ImageView) findViewById(R.id.float_win_booster_img);
        speedImg = (ImageView) findViewById(R.id.float_win_speed_img);
        detectImg = (ImageView) findViewById(R.id.float_win_detect_img);

        // The shortcut highlight is picked only when more time than the stored interval has passed
        // since the last recorded show. For example, with a 1 h interval and a last show 2 h ago,
        // pickFloatWinShowItem chooses the item; otherwise shortcutType stays -1.
        if (System.currentTimeMillis() - WifiBoosterPrefs.getInstance().getFloatWinShowTime() > WifiBoosterPrefs.getInstance().getFloatWinShowTimeInterval()) {
            shortcutType = WifiBoosterPrefs.getInstance().pickFloatWinShowItem();
            switch (shortcutType) {
                case 0:
                    boosterImg.setImageResource(R.drawable.ic_floatwindow_booster_act);
                    break;
                case 1:
                    detectImg.setImageResource(R.drawable.ic_floatwindow_detect_act);
                    break;
                case 2:
                    speedImg.setImageResource(R.drawable.ic_floatwindow_speedtest_act);
                    break;
            }
        }

        // Registers for onBoosterStateChanged; onStop clears it again with null.
        ForegroundTracker.getInstance().setListener(this);

        // Shows the speed passed in the intent extras until refreshSpeed writes its first computed
        // value.
        speedData.setText(getIntent().getStringExtra("data"));
        speedUnit.setText(getIntent().getStringExtra("unit"));
        refreshHandler.sendEmptyMessage(1);

        // Passing 0, 0 turns off the open transition, so the panel appears in place.
        overridePendingTransition(0, 0);

        fastStart = WifiBoosterPrefs.getInstance().getButtonX() != 0;

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHandler.sendEmptyMessageDelayed(2, fastStart ? 0 : 20);
    }

    @Override
    protected void onStop() {

        // Saves the position only on the first stop with data (no X stored yet and a nonzero X in
        // savedTraffic), so a later stop never overwrites a stored position.
        if (WifiBoosterPrefs.getInstance().getButtonX() == 0 && savedTraffic[0] != 0) {
            WifiBoosterPrefs.getInstance().setButtonX(savedTraffic[0]);
            WifiBoosterPrefs.getInstance().setButtonY(savedTraffic[1]);
        }
        // Removing every pending message ends the once-a-second refresh cycle, so no refresh fires
        // after the activity has stopped.
        refreshHandler.removeCallbacksAndMessages(null);
        ForegroundTracker.getInstance().setListener(null);
        super.onStop();
        // The panel never stays in the background: any stop that is not already part of finishing
        // closes it.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.touch_outside:
                if (canDismiss) {
                    finish();
                }
                break;
            case R.id.float_win_booster: {
                // Only a click on the highlighted shortcut records the show time and rotates the
                // pick, which restarts the interval checked in onCreate.
                if (shortcutType == 0) {
                    WifiBoosterPrefs.getInstance().recordFloatWinShowTime();
                    WifiBoosterPrefs.getInstance().rotateFloatWinShowItems(0);
                }
                Intent intent = new Intent(this, BoosterScanActivity.class);
                // NEW_TASK together with CLEAR_TASK starts the target as the root of a fresh task,
                // replacing whatever that task held before.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("booster_entry", 4);
                startActivity(intent);
                EventTracker.logEvent("widget_boost");
            }
            break;
            case R.id.float_win_detect: {
                if (shortcutType == 1) {
                    WifiBoosterPrefs.getInstance().recordFloatWinShowTime();
                    WifiBoosterPrefs.getInstance().rotateFloatWinShowItems(1);
                }
                Intent intent = new Intent(this, WifiCheckActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("wifi_check_entry", 3);
                startActivity(intent);
                EventTracker.logEvent("widget_security");
            }
            break;
            case R.id.float_win_speed: {
                if (shortcutType == 2) {
                    WifiBoosterPrefs.getInstance().recordFloatWinShowTime();
                    WifiBoosterPrefs.getInstance().rotateFloatWinShowItems(2);
                }
                Intent intent = new Intent(this, NBSpeedTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("speed_entry", 3);
                startActivity(intent);
                EventTracker.logEvent("widget_speedtest");
            }
            break;
            case R.id.float_win_setting: {
                Intent intent = new Intent(this, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("setting_entry", 2);
                startActivity(intent);
                EventTracker.logEvent("widget_settings");

            }
            break;
            case R.id.floatwindow_icon: {
                // Unlike the other shortcuts, the main screen is started without task flags.
                startActivity(new Intent(this, MainActivity.class));
                EventTracker.logEvent("widget_main");
            }
            break;
            case R.id.switch1: {
                EventTracker.logEvent("widget_switch");

            }
            break;
            default:
                break;
        }
    }

    /**
     * Computes KB/s as delta KB × 1000 / elapsed ms. Example: rx going from 5000 to 5512 KB over
     * 1000 ms gives 512 KB/s; with tx at 0 the display shows "512.0" in KB units. A total of 1536
     * shows "1.50" in MB units, and totals of 1024 × 1024 or more leave both texts unchanged. A
     * signal level of 99 forces the total to 0.
     */
    final void refreshSpeed() {
        long rxKb = getRxKb();
        long txKb = getTxKb();
        long currTime = System.currentTimeMillis();
        if (firstSample) {
            firstSample = false;
        } else {
            if (WifiUtils.getInstance().getSignalLevel() != 99) {
                rxSpeed = (float) ((rxKb - lastRxKb) * 1000) / (currTime - lastSampleTime);
                txSpeed = (float) ((txKb - lastTxKb) * 1000) / (currTime - lastSampleTime);
                if (rxSpeed < 0) {
                    rxSpeed = 0;
                }
                if (txSpeed < 0) {
                    txSpeed = 0;
                }
                totalSpeed = rxSpeed + txSpeed;
            } else {
                totalSpeed = 0;
            }
            if (totalSpeed < 1024) {
                speedData.setText(String.format("%.1f", totalSpeed));
                speedUnit.setText(R.string.wifi_speed_kb);
            } else if (totalSpeed < 1024 * 1024) {
                speedData.setText(String.format("%.2f", totalSpeed / 1024));
                speedUnit.setText(R.string.wifi_speed_mb);
            }
        }
        // The baseline is updated on every call, including the first, so the next call measures
        // only the last interval.
        lastSampleTime = currTime;
        lastRxKb = rxKb;
        lastTxKb = txKb;

        // Clearing any queued message 1 before reposting keeps at most one refresh pending.
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Returns 0 when the per-UID receive counter is UNSUPPORTED; otherwise it returns the
     * device-wide received bytes divided by 1024 with integer truncation.
     */
    private long getRxKb() {
        return (TrafficStats.getUidRxBytes(BoosterApplication.getAppContext().getApplicationInfo
                ().uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalRxBytes() / 1024));
    }

    /**
     * Same rule as getRxKb, applied to transmitted bytes.
     */
    private long getTxKb() {
        return (TrafficStats.getUidTxBytes(BoosterApplication.getAppContext().getApplicationInfo
                ().uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalTxBytes() / 1024));
    }

    /**
     * Receives message 1 (the refresh cycle) and message 2 (posted from onResume).
     */
    WeakActivityHandler refreshHandler = new AnimatedViewHolder(this, this);

    @Override
    public void onBoosterStateChanged(int eventType) {
        // Only event type 5 is acted on; every other event type is ignored.
        if (eventType == 5) {
            if (wifiSwitch != null) {
                // The SSID is shown only when the switch is on and the signal level is not 99; in
                // every other case the no-data text is shown.
                if (wifiSwitch.isChecked() && WifiUtils.getInstance().getSignalLevel() != 99) {
                    WifiUtils.getInstance().refreshWifiInfo(getApplicationContext());
                    ssidText.setText(WifiUtils.getInstance().getSsid());
                } else {
                    ssidText.setText(R.string.wifi_no_data);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
