/*
 * Runs one network speed test screen through to the hand-off to the result screen. onCreate logs
 * how the screen was opened and leaves at once when the signal level reads 99. Otherwise it builds
 * the gauge, registers this activity as the SpeedTestManager listener and prepares ads, and the
 * first onResume posts message 1002 to start scanning and a background ping. Scan callbacks move
 * the gauge and track the latest and highest speed, and onFinished caches the result and, on
 * success, posts 1003 to fade the views out. The paused and hasResult fields let that fade still
 * be posted when the test ends while the screen is paused, and message 1001 opens NBResultActivity
 * with the result package and ping delay.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.model.speed.ResultPackage;
import com.jalvavo.speedtest.netmaster.model.wifilist.ScanResult;
import com.jalvavo.speedtest.netmaster.speedtest.SpeedTestListener;
import com.jalvavo.speedtest.netmaster.speedtest.SpeedTestManager;
import com.jalvavo.speedtest.netmaster.sqlite.AppDatabase;
import com.jalvavo.speedtest.netmaster.ui.view.SpeedTestView;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.BoosterUtil;
import com.jalvavo.speedtest.netmaster.utils.IoUtils;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils;
import com.jalvavo.speedtest.netmaster.utils.NotificationUtil;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives speed, result and finish events from SpeedTestManager, clicks from the fail view's
 * rescan button, and pointer changes from the gauge.
 */
public class NBSpeedTestActivity extends BaseAppCompatActivity implements SpeedTestListener, View.OnClickListener, SpeedTestView.OnPointerChangeListener {

    private RelativeLayout contentContainer;
    RelativeLayout containerLayout;
    private LinearLayout testStatusLayout;
    private TextView speedText;
    private TextView unitText;
    RelativeLayout failLayout;
    private TextView rescanButton;

    SpeedTestView animView;

    SpeedTestHandler handler;
    private String networkName;
    private AppDatabase db;
    private ResultPackage resultPackage;
    /**
     * Holds the flag from the most recent onFinished call.
     */
    boolean scanSuccess;
    /**
     * Highest speed seen by onResult; onFinished reports it in kilobit form in the scan event.
     */
    private double maxSpeed = 0.0;
    /**
     * Set in setupSpeedTest; onFinished turns the elapsed time into whole seconds, so a 7.9 s test
     * reports "7".
     */
    private long startTime = 0L;
    /**
     * Becomes true only after a successful finish, so onResume can post the fade that onFinished
     * skipped while paused.
     */
    private boolean hasResult;

    /**
     * False on the first onResume, which is what lets the test start; true from onPause until the
     * next onResume.
     */
    private boolean paused = false;

    private static final String AVG_STR = "avg";
    /**
     * Raw speed from the latest result; it becomes the stored speed on success and the cached
     * value either way.
     */
    private double lastSpeed;
    /**
     * Written by the ping-reading thread as the integer part of the average round-trip time; it
     * stays null if no line containing "avg" is parsed.
     */
    String pingDelay;
    boolean pingReceived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_check_main);

        Intent intent = getIntent();
        if (intent != null) {
            String ongoingClickAction = intent.getStringExtra("ongoing_speed");
            if (!TextUtils.isEmpty(ongoingClickAction)) {
                Map<String, String> param = new HashMap<>();
                param.put("click", ongoingClickAction);
                EventTracker.track("ongoing", param);
                NotificationUtil.optStatusBar(false);
            }
            String speedTestFromAction = intent.getStringExtra("speed_test_action");
            if (!TextUtils.isEmpty(speedTestFromAction)) {
                BoosterUtil.updateNotificationPriority("speed_noti", false);
                Map<String, String> param = new HashMap<>();
                param.put("num", speedTestFromAction);
                EventTracker.track("notification_active", param);
                NotificationUtil.optStatusBar(false);
            }
            handleSpeedEntry(intent);
        }

        // signal level 99 means the network is disconnected
        if (WifiUtils.getInstance().getSignalLevel() == 99) {
            // onBackPressed stops the scanner and finishes; the return skips initViews and
            // setupSpeedTest, so no views, listener or handler are created.
            onBackPressed();
            return;
        } else if (WifiUtils.getInstance().getSignalLevel() > 0 && WifiUtils.getInstance().getSignalLevel() < 99) {
            // 86400000 ms is 24 hours. For signal levels 1 to 98, a stored time 3 hours old shows
            // the toast and leaves the time unchanged, while one 25 hours old records the current
            // time and shows no toast.
            long intervalTime = System.currentTimeMillis() - WifiBoosterPrefs.getInstance().getSpeedtestTimeInMobiledata();
            if (intervalTime < 86400000L) {
                Toast.makeText(this, getString(R.string.mobile_data_speedtest_toast), Toast.LENGTH_SHORT).show();
            } else {
                WifiBoosterPrefs.getInstance().recordSpeedtestTimeInMobiledata();
            }
        }
        initViews();
        setupSpeedTest();
    }

    private void initViews() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        speedText = (TextView) findViewById(R.id.stateSize);
        unitText = (TextView) findViewById(R.id.stateUnit);

        containerLayout = (RelativeLayout) findViewById(R.id.rlContainer);
        contentContainer = (RelativeLayout) findViewById(R.id.content_container);
        testStatusLayout = (LinearLayout) findViewById(R.id.llTestViewStatus);
        failLayout = (RelativeLayout) findViewById(R.id.rlFail);
        setTitle(R.string.speed_test);

        // Zeroes left, right and bottom padding but keeps the top, so the centred text is not
        // pushed aside by the side padding.
        speedText.setPadding(0, speedText.getPaddingTop(), 0, 0);

        speedText.setGravity(Gravity.CENTER);
        speedText.setText(R.string.wifi_speed_start_state);
        unitText.setText(getString(R.string.result_mbps));
        // Must run after contentContainer is looked up, because addSpeedView adds the gauge to it.
        addSpeedView();
    }

    private void setupSpeedTest() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(true);
            supportActionBar.setElevation(0.0F);
        }
        NotificationUtil.cancelSpeedTestNotification();
        networkName = NetworkUtils.getCurrentSsid(this);
        db = AppDatabase.getInstance();
        // Paired with clearListener in onDestroy.
        SpeedTestManager.getInstance().setListener(this);
        resultPackage = new ResultPackage();
        resultPackage.setNetworkName(networkName);
        handler = new SpeedTestHandler(this);
        // The same start time drives the elapsed-seconds figure and is saved as the ongoing last
        // speed time.
        startTime = System.currentTimeMillis();
        WifiBoosterPrefs.getInstance().setOngoingLastSpeedTime(startTime);
        if (WifiBoosterPrefs.getInstance().isOngoingSpeedRed()) {
            WifiBoosterPrefs.getInstance().setOngoingSpeed(true);
        }
        // Picks the A or B unit ids below; under B no main ad is prepared at all.
        boolean adIdIsA = WifiBoosterPrefs.getInstance().isAdIdIsA();
        if (adIdIsA) {
            if (WifiBoosterPrefs.getInstance().isMainPageAd()) {
                AdManager.checkNow().preparePictures("YOUR_MAIN_AD_UNIT_ID", Picasso.with(this), true, true);
            }
        } else {
            AppLogger.logWithTag("adTest", "ad test is B, no main ad show");
        }
        if (WifiBoosterPrefs.getInstance().isMonitorAd()) {
            AdManager.checkNow().preparePictures("YOUR_MONITOR_AD_UNIT_ID", Picasso.with(this), true, false);
        }
        if (WifiBoosterPrefs.getInstance().isSpeedAd()) {
            if (adIdIsA) {
                AdManager.checkNow().preparePictures("YOUR_SPEED_BANNER_AD_UNIT_ID_A", Picasso.with(BoosterApplication.getAppContext()), true, true);
            } else {
                AdManager.checkNow().preparePictures("YOUR_SPEED_BANNER_AD_UNIT_ID_B", Picasso.with(BoosterApplication.getAppContext()), true, true);
            }
        }
        if (WifiBoosterPrefs.getInstance().isSpeedInsertAd()) {
            if (adIdIsA) {
                AdManager.checkNow().loadInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID_A");
            } else {
                AdManager.checkNow().loadInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID_B");
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume starts the test; after a pause, the fade is only re-posted when a
        // successful result already exists, one second later just as onFinished does.
        if (!paused) {
            handler.sendEmptyMessage(1002);
        } else if (hasResult) {
            Message message = Message.obtain();
            message.what = 1003;
            handler.sendMessageDelayed(message, 1000);
        }
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        AppLogger.log("onPause ....");
    }

    private void addSpeedView() {
        animView = new SpeedTestView(this);
        animView.setOnPointerChangeListener(this);
        animView.start2();
        contentContainer.addView(animView);
    }

    class SpeedTestHandler extends WeakActivityHandler {

        public SpeedTestHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped once the handler reports its activity gone, so late
            // messages touch no views.
            if (!isActivityGone()) {
                if (msg.what == 1002) {

                    if (animView != null) {
                        animView.resetPointer();
                    }
                    AppLogger.log("start bg scan speed");
                    startPing();
                } else if (msg.what == 1003) {
                    fadeOutSpeedView();
                    fadeOutStatus();
                }
                else if (msg.what == 1001) {
                    // Message 1001 hands the result package, the source tag "speed" and the ping
                    // delay to the result screen.
                    Intent intent = new Intent(NBSpeedTestActivity.this, NBResultActivity.class);
                    intent.putExtra("extra_package", resultPackage);
                    intent.putExtra("extra_from", "speed");
                    intent.putExtra("extra_delay", pingDelay);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_into_fast, R.anim.anim_out_fast);
                    // Finishing removes the test screen, so back from the result screen does not
                    // return here.
                    finish();
                }
            }
        }
    }

    @Override
    public void onSpeedChanged(float speed) {
        // Only the text changes here; the gauge is moved in onResult.
        speedText.setText(NetworkUtils.formatMegabits(speed));
    }

    @Override
    public void onFinished(boolean success) {
        scanSuccess = success;
        if (animView != null) {
            AppLogger.log("msg size = " + animView.getMessages().size());
            animView.stopAnimation();
        }
        // Checked again because the network can drop during the test; leaving returns before any
        // event or cache write.
        if (WifiUtils.getInstance().getSignalLevel() == 99) {
            AppLogger.log("onScanOver NetworkUtils.TYPE_DISCONNECT ");
            onBackPressed();
            return;
        }
        AppLogger.log("onScanOver success = " + scanSuccess + ", max = " + NetworkUtils.formatKilobits(maxSpeed) + "; time = " + (System.currentTimeMillis() - startTime) / 1000);
        Map<String, String> param = new HashMap<>();
        param.put("max", NetworkUtils.formatKilobits(maxSpeed));
        param.put("time", (System.currentTimeMillis() - startTime) / 1000 + "");
        EventTracker.track("speedtest_scan", param);
        resultPackage.setState(1002);
        // Caches a converted value even on failure; for example, lastSpeed 128000 gives 128000 × 8
        // / 1024 / 1000 = 1.0.
        db.cacheValue(networkName, lastSpeed * 8 / 1024 / 1000);
        if (!success) {
            fadeOutViews();
            Map<String, String> param2 = new HashMap<>();
            // The reported state runs opposite to the level: level 0 gives "4", level 4 gives "1",
            // and level 1 gives "5".
            switch (WifiUtils.getInstance().getSignalLevel()) {
                case 0:
                    param2.put("state", "4");
                    break;
                case 1:
                    param2.put("state", "5");
                    break;
                case 2:
                    param2.put("state", "3");
                    break;
                case 3:
                    param2.put("state", "2");
                    break;
                case 4:
                    param2.put("state", "1");
                    break;
                default:
                    break;
            }
            // The error event is sent only for levels 0 to 4, since other levels leave the map
            // empty.
            if (param2.size() > 0) {
                EventTracker.track("speedtest_error", param2);
            }
        } else {
            resultPackage.setSpeed(lastSpeed);
            hasResult = true;
            // When paused, the fade is left to onResume, which checks hasResult.
            if (!paused) {
                Message message = Message.obtain();
                message.what = 1003;
                handler.sendMessageDelayed(message, 1000);
            }
        }
    }

    private void fadeOutViews() {
        fadeOutStatus();
        fadeOutSpeedView();
    }

    private void fadeOutStatus() {
        // Fades the status block from fully visible to hidden over 500 ms.
        final ObjectAnimator statusAnim = ObjectAnimator.ofFloat(testStatusLayout, "alpha", 1F, 0F);
        statusAnim.setDuration(500);
        statusAnim.start();
    }

    final void fadeInStatus() {
        final ObjectAnimator statusAnim = ObjectAnimator.ofFloat(testStatusLayout, "alpha", 0F, 1F);
        statusAnim.setDuration(50);
        statusAnim.start();
    }

    /**
     * Scanning and the ping run at the same time, and the ping works on its own thread.
     */
    final void startPing() {
        SpeedTestManager.getInstance().startScanning();
        new Thread(new PingRunnable(this)).start();
    }

    private void fadeOutSpeedView() {
        final ObjectAnimator viewAnim = ObjectAnimator.ofFloat(animView, "alpha", 1F, 0F);
        viewAnim.setDuration(500);
        viewAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        // The end listener receives this animation's completion after 500 ms.
        viewAnim.addListener(new SpeedTestAnimEndListener(this));
        viewAnim.start();
    }

    final void fadeInSpeedView() {
        final ObjectAnimator viewAnim = ObjectAnimator.ofFloat(animView, "alpha", 0F, 1F);
        viewAnim.setDuration(300);
        viewAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Uses a 300 ms fade-in with its own reset listener, unlike the 500 ms fade-out.
        viewAnim.addListener(new SpeedTestResetListener(this));
        viewAnim.start();
    }

    @Override
    public void onResult(int wifis, ScanResult result) {
        AppLogger.log("speedActivity onScanListener ... ");
        if (WifiUtils.getInstance().getSignalLevel() == 99) {
            onBackPressed();
            return;
        }
        if (animView != null) {
            // The same raw speed drives the gauge, lastSpeed and the maximum.
            animView.updateSpeed((float) result.getSpeedInfo().speed);
        }
        lastSpeed = result.getSpeedInfo().speed;
        // Keeps the running maximum; equal values leave it unchanged.
        maxSpeed = lastSpeed > maxSpeed ? lastSpeed : maxSpeed;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A rescan click only hides the fail view and logs entrance "2".
        if (id == R.id.tvRescan) {
            hideFailView();
            Map<String, String> param = new HashMap<>();
            param.put("entrance", "2");
            EventTracker.track("speedtest_start", param);
            EventTracker.logEvent("speedtest_start");
            return;
        }

    }

    private void handleSpeedEntry(Intent i) {
        // A default of -1 marks the extra as absent; only channels 0 and up log a start event.
        int channel = i.getIntExtra("speed_entry", -1);
        if (channel >= 0) {
            Map<String, String> param = new HashMap<>();
            param.put("entrance", channel + "");
            EventTracker.track("speedtest_start", param);
            EventTracker.logEvent("speedtest_start");
        }
    }

    class PingProcessThread extends Thread {
        /**
         * Output is read from this process until its stream ends, on this thread and not the UI
         * thread.
         */
        private Process process;

        PingProcessThread(Process process) {

            this.process = process;
        }

        @Override
        public void run() {
            super.run();
            BufferedReader buf = null;
            try {
                AppLogger.logWithTag("ping", "RealThread run .. ");
                buf = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String stringText = null;
                // The first line is consumed by this log call and is never checked for "avg".
                AppLogger.logWithTag("ping", "buf.readline = " + buf.readLine());
                while ((stringText = buf.readLine()) != null) {
                    // the ping summary line carries the average round-trip time
                    if (stringText.contains(AVG_STR)) {
                        // The search starts at index 20, past the field labels. For "rtt
                        // min/avg/max/mdev = 10.123/12.456/15.789/1.2 ms" the slash is found at 29
                        // and the next dot at 32, which gives "12".
                        int i = stringText.indexOf("/", 20);
                        int j = stringText.indexOf(".", i);
                        AppLogger.logWithTag("ping", "延迟:" + stringText.substring(i + 1, j));
                        pingDelay = stringText.substring(i + 1, j);
                        // Only the last matching line's value is kept, since each match overwrites
                        // pingDelay.
                        pingReceived = true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(buf);
            }
        }
    }

    final void showFailView() {
        // The layout is made visible before the alpha animation so the fade can be seen.
        failLayout.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(failLayout, "alpha", 0F, 1F);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();

        // The button is looked up and bound each time the fail view is shown.
        rescanButton = (TextView) findViewById(R.id.tvRescan);
        rescanButton.setOnClickListener(this);
    }

    private void hideFailView() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(failLayout, "alpha", 1F, 0F);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Work after the 200 ms fade is left to the hide listener.
        animator.addListener(new SpeedTestHideListener(this));
        animator.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu item reaches the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Stopping the scan comes before finishing, and the same path serves disconnects, the up
        // button and back.
        releaseSpeedTest();
        finish();
    }

    private void releaseSpeedTest() {
        SpeedTestManager.getInstance().stopScanning();
        // Opens the main screen with -1 as the score-dialog argument.
        AppUtil.launchMainWithScoreDialog(-1);
    }

    @Override
    protected void onDestroy() {
        // Stops the gauge and detaches its pointer listener so it no longer calls back into this
        // activity.
        if (animView != null) {
            animView.stopAnimation();
            animView.setOnPointerChangeListener(null);
        }
        AdManager.checkNow().clearClickRecords();
        // Clears the manager's listener before super.onDestroy, so scan callbacks stop reaching
        // this activity.
        SpeedTestManager.getInstance().clearListener();
        super.onDestroy();
    }
}
