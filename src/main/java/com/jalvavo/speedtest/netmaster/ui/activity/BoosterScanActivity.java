/*
 * The scan screen runs three animations at once: the rotating circle and wave, a three-point
 * pulse, and the scan line view, whose listener drives the icon step. At halfway, showIcons posts
 * one BoosterScanFrameRunnable per icon, 300 ms apart. The last icon's animation, or the scan end
 * when there are no icons, sends message 4 to ScanHandler, which fades the scan view out. Message
 * 5 then opens the next screen. appList is read once in onCreate and is shared by the icon step
 * and openNextScreen, while scanFinished makes sure the next screen is opened only once.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.listener.ScanListener;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.process.AppDetail;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.view.BoosterScanNewView;
import com.jalvavo.speedtest.netmaster.utils.BitmapCache;
import com.jalvavo.speedtest.netmaster.utils.BoosterUtil;
import com.jalvavo.speedtest.netmaster.utils.MemoryUtils;
import com.jalvavo.speedtest.netmaster.utils.NotificationUtil;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start of every boost: lists the running apps that may be boosted, shows up to six of their icons
 * over the scan animation, then hands the list to BoosterActivity. With nothing to boost it goes
 * straight to the result.
 */
public class BoosterScanActivity extends BaseScanActivity {
    /**
     * Equals the six icon views bound in initViews; iconCount is capped by it so that
     * iconViews.get(i) in showIcons stays in range.
     */
    private static final int MAX_ICONS = 6;
    /**
     * Delay in milliseconds between icon steps: icon i is posted i * 300 ms after halfway, so with
     * six icons the last one goes out 1500 ms after halfway.
     */
    private static final long ICON_INTERVAL = 300;

    List<ImageView> iconViews = new ArrayList<>();
    ImageView scanCircle;
    ImageView scanWave;
    View scanView;
    ImageView firstPoint;
    ImageView secondPoint;
    ImageView thirdPoint;
    BoosterScanNewView scanLineView;
    int pointAnimCount = 0;
    /**
     * Number of icon views used, the smaller of the app count and six; for example 4 apps give 4
     * icons and 9 apps give 6. Zero makes onScanEnd end the scan without an icon step.
     */
    int iconCount;
    /**
     * Filled once in onCreate. showIcons reads its first iconCount entries, and openNextScreen
     * picks the next screen by its size.
     */
    List<AppDetail> appList;
    /**
     * Set once the next screen is opened, so icon steps still queued do nothing.
     */
    boolean scanFinished = false;
    /**
     * Holds the activity through WeakActivityHandler; every runnable and message it carries is
     * dropped in onDestroy.
     */
    ScanHandler handler = new ScanHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster_scan);
        getWindow().setBackgroundDrawable(null);
        // Only reads intent extras and logs events, so it can run before the views are bound.
        handleEntry(getIntent());
        initViews();

        // Apps boosted in the last 15 minutes are left out by MemoryUtils.
        appList = MemoryUtils.getAppMemoryList(getApplicationContext(), false, true);
        // Must be computed before the scan line starts, because both listener callbacks read
        // iconCount.
        iconCount = Math.min(appList.size(), MAX_ICONS);
        AppLogger.verbose("boosterScan", "apps==" + appList.size());

        startPointAnimation();
        scanCircle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dm_scan_rotate));
        scanWave.startAnimation(AnimationUtils.loadAnimation(this, R.anim.booster_scan_wave));
        // The icon step starts at halfway, so the icons appear while the line is still moving.
        scanLineView.setListener(new ScanListener() {
            @Override
            public void onHalfway() {
                showIcons();
            }

            @Override
            public void onScanEnd() {
                // Without icons no icon animation ends the scan, so it ends here.
                if (iconCount == 0) {
                    // With no icons, message 4 goes straight to the fade-out.
                    handler.sendEmptyMessage(4);
                }
            }
        });
        // Called after the listener is set, so halfway and end are reported to it.
        scanLineView.requestRedraw();
    }

    /**
     * Each of the three extras is checked on its own, so a single intent can log more than one
     * event.
     */
    private void handleEntry(Intent intent) {
        String ongoingClickAction = intent.getStringExtra("ongoing_boost");
        if (!TextUtils.isEmpty(ongoingClickAction)) {
            Map<String, String> param = new HashMap<>();
            param.put("click", ongoingClickAction);
            EventTracker.track("ongoing", param);
            NotificationUtil.optStatusBar(false);
            // BoosterService turns the red boost icon back once this is set.
            WifiBoosterPrefs.getInstance().setOngoingBoosted(true);
        }
        String boostAction = intent.getStringExtra("boost_action");
        if (!TextUtils.isEmpty(boostAction)) {
            // Only these two action values change a notification priority; any other non-empty
            // value is still tracked and still calls optStatusBar.
            if ("1002".equals(boostAction)) {
                BoosterUtil.updateNotificationPriority("booster_noti_twenty", false);
            } else if ("1006".equals(boostAction)) {
                BoosterUtil.updateNotificationPriority("booster_noti_ten", false);
            }
            Map<String, String> param = new HashMap<>();
            param.put("num", boostAction);
            EventTracker.track("notification_active", param);
            NotificationUtil.optStatusBar(false);
        }
        int entry = intent.getIntExtra("booster_entry", -1);
        // -1 is the default when the extra is absent, so only a given entry, including 0, is
        // tracked.
        if (entry >= 0) {
            Map<String, String> param = new HashMap<>();
            param.put("entrance", entry + "");
            EventTracker.track("boost_start", param);
        }
    }

    private void initViews() {
        scanView = findViewById(R.id.booster_scan_layout);
        scanCircle = (ImageView) findViewById(R.id.booster_scan_circle);
        scanWave = (ImageView) findViewById(R.id.booster_scan_wave);
        scanLineView = (BoosterScanNewView) findViewById(R.id.booster_scan_line);
        firstPoint = (ImageView) findViewById(R.id.booster_scan_point1);
        secondPoint = (ImageView) findViewById(R.id.booster_scan_point2);
        thirdPoint = (ImageView) findViewById(R.id.booster_scan_point3);
        // The order of these ids sets the icon order: app i in showIcons is drawn into the i-th
        // view.
        int[] iconIds = {R.id.booster_scan_icon1, R.id.booster_scan_icon2, R.id.booster_scan_icon3,
                R.id.booster_scan_icon4, R.id.booster_scan_icon5, R.id.booster_scan_icon6};
        for (int id : iconIds) {
            ImageView icon = (ImageView) findViewById(id);
            // Each icon stays hidden until showAppIcon makes it visible.
            icon.setVisibility(View.INVISIBLE);
            iconViews.add(icon);
        }
    }

    /**
     * The three points light up in turn; the third hands back to the first until six steps ran.
     */
    private void startPointAnimation() {
        // Three separate Animation objects are needed because each one carries its own listener in
        // the chain.
        Animation firstAnim = AnimationUtils.loadAnimation(this, R.anim.booster_scan_point);
        Animation secondAnim = AnimationUtils.loadAnimation(this, R.anim.booster_scan_point);
        Animation thirdAnim = AnimationUtils.loadAnimation(this, R.anim.booster_scan_point);
        // Each listener is given the animation of the next point, and the third hands back to the
        // first, closing the loop.
        firstAnim.setAnimationListener(new BoosterScanFirstPointListener(this, secondAnim));
        secondAnim.setAnimationListener(new BoosterScanSecondPointListener(this, thirdAnim));
        thirdAnim.setAnimationListener(new BoosterScanThirdPointListener(this, firstAnim));
        firstPoint.startAnimation(firstAnim);
    }

    private void showIcons() {
        // Icon i gets the cached bitmap of the i-th app and is posted with its index, delayed by i
        // * ICON_INTERVAL.
        for (int i = 0; i < iconCount; i++) {
            AppDetail app = appList.get(i);
            handler.postDelayed(new BoosterScanFrameRunnable(this, iconViews.get(i),
                    BitmapCache.getInstance().getBitmap2(this, app.getName(), app.getPackageName()), i), i * ICON_INTERVAL);
        }
    }

    /**
     * The index is used only for logging.
     */
    final void showAppIcon(ImageView imageView, int index) {
        AppLogger.verbose("boosterScan", "icon " + index);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * The last icon's animation ends the icon step (message 4 via BoosterScanCompleteListener).
     */
    final void startIconAnimation(ImageView imageView, boolean isLast) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.booster_scan_icon);
        if (isLast) {
            animation.setAnimationListener(new BoosterScanCompleteListener(this));
        }
        imageView.startAnimation(animation);
    }

    /**
     * 4: icons are done, the scan view fades out; 5: it is gone, the next screen opens.
     */
    final void handleScanMessage(int what) {
        // Any other message value is ignored.
        if (what == 4) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.booster_scan_out);
            animation.setAnimationListener(new BoosterScanFinishListener(this));
            scanView.startAnimation(animation);
        } else if (what == 5) {
            openNextScreen();
        }
    }

    private void openNextScreen() {
        // Message 5 can be reached more than once, and onDestroy also sets this flag, so the next
        // screen opens only once.
        if (scanFinished) {
            return;
        }
        scanFinished = true;
        Intent source = getIntent();
        boolean cpuToBooster = source.getBooleanExtra("cpu_to_booster", false);
        int entry = source.getIntExtra("booster_entry", -1);
        Intent intent;
        // An empty list goes to the result with zero apps, which BoosterResultActivity shows as an
        // already optimized phone.
        if (appList.size() == 0) {
            intent = new Intent(this, BoosterResultActivity.class);
            intent.putExtra("booster_apps_num", 0);
            intent.putExtra("is_boosted_all", true);
            intent.putExtra("booster_speed_improved", "0%");
        } else {
            // BoosterActivity gets the list through the MemoryUtils cache, not through the intent.
            MemoryUtils.setCachedList(appList);
            intent = new Intent(this, BoosterActivity.class);
        }
        // Both next screens get the source's cpu flag and entry; BoosterResultActivity uses them
        // for its button text and for back navigation.
        intent.putExtra("cpu_to_booster", cpuToBooster);
        intent.putExtra("booster_entry", entry);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade, R.anim.anim_hold);
        finish();
    }

    @Override
    protected void onDestroy() {
        scanFinished = true;
        // A null token removes every pending icon runnable and message, so nothing runs against
        // the finished activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    static class ScanHandler extends WeakActivityHandler {

        ScanHandler(BoosterScanActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is held weakly; messages that arrive after it is gone are dropped.
            if (isActivityGone()) {
                return;
            }
            ((BoosterScanActivity) getActivity()).handleScanMessage(msg.what);
        }
    }
}
