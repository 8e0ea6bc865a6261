/*
 * Shows real-time protection as a disabled panel with an enable button or an enabled panel, chosen
 * from WifiBoosterPrefs. On the enabled side ProtectHandler runs three loops. Message 259 redraws
 * the elapsed protection time each second. Messages 257 and 258 alternate with a worker thread in
 * rebuildShownApps() to float one app's icon and speed every two seconds. Message 260 reloads the
 * native ad each minute while fewer than three counted refreshes have run. The worker fills
 * shownApps under lock from two successive traffic snapshots, falling back to running or installed
 * apps with random speeds, and onStart starts the app loop while onStop cancels it through
 * loopGeneration and message removal.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.app.AppSpeedItem;
import com.jalvavo.speedtest.netmaster.model.traffic.AppTrafficInfo;
import com.jalvavo.speedtest.netmaster.ui.view.SignalBoostView;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.BitmapCache;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils;
import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;
import com.jalvavo.speedtest.netmaster.utils.TimeFormatter;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RealtimeProtectActivity extends BaseAppCompatActivity {
    private Toolbar toolbar;
    private TextView enableButton;
    private ConstraintLayout disabledLayout;
    private ConstraintLayout enabledLayout;
    private SignalBoostView signalView;
    private LinearLayout adLayout;
    TextView speedText;
    private ImageView speedIcon;
    private RelativeLayout speedCenterParent;
    LinearLayout llSpeedLayout;
    /**
     * Speed of the app last passed to showApp().
     */
    private double speed;
    private Bitmap speedBitmap;
    private TextView protectTimeText;
    PackageManager packageManager;
    /**
     * Explanation dialog built in showEnabled() and opened by the question-mark icon; onDestroy
     * dismisses it if it is still showing.
     */
    com.jalvavo.speedtest.netmaster.ui.view.RealtimeDialog dialog;
    private ImageView questionMark;
    /**
     * Created in onCreate before updateLayout(), because showEnabled() posts 259 through it
     * straight away.
     */
    ProtectHandler handler;
    com.jalvavo.speedtest.netmaster.adlibary.AdHolder adHolder;
    /**
     * Ad refreshes counted by message 260; once it reaches 3, refreshAd() stops scheduling further
     * 260 messages until onResume sets it back to 0.
     */
    int adRefreshCount = 0;

    private ArrayList<AppSpeedItem> shownApps = new ArrayList<>();
    private ArrayList<AppSpeedItem> backgroundApps = new ArrayList<>();
    private ArrayList<AppSpeedItem> installedApps = new ArrayList<>();
    /**
     * collectShownApps() pairs entries of these two lists by package name and halves the tempApps
     * stat minus the tempUsageBeans stat to get a speed.
     */
    List<AppTrafficInfo> tempApps = new ArrayList<>();
    List<AppTrafficInfo> tempUsageBeans = new ArrayList<>();
    private com.jalvavo.speedtest.netmaster.ui.view.AdViewManager adView = null;
    boolean adShown = false;
    boolean adPending = false;
    volatile boolean loading = false;
    /**
     * Held by the rebuild thread while it swaps the snapshots and refills shownApps, so two
     * overlapping rebuilds do not interleave their writes to the lists.
     */
    Object lock = new Object();
    boolean stopped = false;

    /**
     * Set once the list has been queried, so repeated collectShownApps() calls do not query it
     * again; onStop sets both back to false.
     */
    private boolean backgroundLoaded = false;
    private boolean installedLoaded = false;
    // Bumped in onStop and refreshMenu, so a rebuild thread started before them does not post 257
    // afterwards.
    private int loopGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime_protect);
        packageManager = getPackageManager();
        handler = new ProtectHandler(this);
        initViews();
        // Picks the panel from the stored enable flag; the enabled branch also starts the
        // once-per-second timer.
        updateLayout();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.realtimeToolbar);
        toolbar.setTitle(getString(R.string.real_time_title));
        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setElevation(0.0F);
        }
        enableButton = (TextView) findViewById(R.id.real_time_enable_bt);
        enableButton.setOnClickListener(new RealtimeProtectStartListener(this));
        disabledLayout = (ConstraintLayout) findViewById(R.id.disabledLayout);
        enabledLayout = (ConstraintLayout) findViewById(R.id.enabledLayout);
        signalView = (SignalBoostView) findViewById(R.id.check_anim);

        adLayout = (LinearLayout) findViewById(R.id.realtimeAdLayout);
        speedCenterParent = (RelativeLayout) findViewById(R.id.speedCenterParent);
        llSpeedLayout = (LinearLayout) findViewById(R.id.llSpeedLayout);
        speedText = (TextView) findViewById(R.id.speedText);
        speedIcon = (ImageView) findViewById(R.id.speedIcon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground while protection is on restarts the ad refresh cycle with
        // a count of 0 and loads an ad at once.
        if (WifiBoosterPrefs.getInstance().isRealTimeProtectEnable()) {
            adRefreshCount = 0;
            refreshAd();
        }
    }

    private void updateLayout() {
        if (WifiBoosterPrefs.getInstance().isRealTimeProtectEnable()) {
            showEnabled();
        } else {
            showDisabled();
        }
    }

    final void showDisabled() {
        disabledLayout.setVisibility(View.VISIBLE);
        enabledLayout.setVisibility(View.GONE);
    }

    final void showEnabled() {
        disabledLayout.setVisibility(View.GONE);
        enabledLayout.setVisibility(View.VISIBLE);
        // Looked up here, before 259 is sent, because the 259 branch of ProtectHandler writes to
        // this view.
        protectTimeText = (TextView) findViewById(R.id.protectTime);
        long protectStartTime = WifiBoosterPrefs.getInstance().getRealtimeEnableTime();
        // A stored start time of 0 or less counts as not started and shows a fixed zero-minute
        // text; a start time 90 seconds in the past is formatted from a 90000 ms duration.
        if (protectStartTime > 0) {
            long durationTimeStamp = System.currentTimeMillis() - WifiBoosterPrefs.getInstance().getRealtimeEnableTime();
            String timeLongText = TimeFormatter.formatDuration(durationTimeStamp);
            protectTimeText.setText(getString(R.string.real_time_protect_time, timeLongText));
        } else {
            protectTimeText.setText(getString(R.string.real_time_protect_time, "0 min "));
        }

        // A new dialog is built on each call and replaces the reference held in dialog.
        dialog = new com.jalvavo.speedtest.netmaster.ui.view.RealtimeDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        questionMark = (ImageView) findViewById(R.id.question_mark);
        questionMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        // When the ad-inside flag is set, the placement's ad images are prepared through Picasso
        // before any refresh runs.
        boolean inside = WifiBoosterPrefs.getInstance().isRealTimeProtectAdInside();
        AppLogger.log("realtime", "inside = " + inside);
        if (inside) {
            com.jalvavo.speedtest.netmaster.adlibary.AdManager.checkNow().preparePictures("YOUR_AD_PLACEMENT_ID", Picasso.with(this), true, true);
        }
        // Removing a pending 259 before sending keeps a single once-per-second timer chain, even
        // if showEnabled() runs again.
        handler.removeMessages(259);
        handler.sendEmptyMessage(259);
    }

    final void refreshMenu() {
        // Rebuilding the menu makes onPrepareOptionsMenu check the enable flag again, and the
        // removals below drop a queued display step so the loop halts here.
        invalidateOptionsMenu();
        loopGeneration++;
        if (handler != null) {
            handler.removeMessages(258);
            handler.removeMessages(257);
        }
    }

    /**
     * On a new thread, clears shownApps and then rebuilds it. 257 is posted only after
     * collectShownApps() returns, so the first pick reads the filled list. 257 posts 258 two
     * seconds later, and 258 calls back here, which forms the display loop.
     */
    final void rebuildShownApps() {
        // Captured before the thread starts so the post below can compare it with the current
        // loopGeneration; if onStop raises it from 4 to 5 while the thread runs, the check fails
        // and the loop ends.
        final int generation = loopGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Emptying shownApps first means the size check in collectShownApps() sees only
                // what this rebuild adds.
                synchronized (lock) {
                    shownApps.clear();
                    // The previous snapshot and this one, taken two seconds apart, give each app's speed.
                    List<AppTrafficInfo> previous = tempApps;
                    // On the first rebuild, previous is the initial empty list, so no package
                    // matches and collectShownApps() falls back to background or installed apps.
                    tempApps = AppUtil.getInstalledApps(RealtimeProtectActivity.this, packageManager);
                    tempUsageBeans = previous;
                    //combine the shown apps(can use apps + use app)
                    collectShownApps();
                }
                //rolling shown app
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loopGeneration) {
                            handler.removeMessages(257);
                            handler.sendEmptyMessage(257);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * @return the to-be-shown apps: apps which used network with their measured speed,
     * else background apps, else installed apps, each with a random speed where no data was used
     */
    final List<AppSpeedItem> collectShownApps() {
        if (tempApps != null && tempApps.size() > 0) {
            AppLogger.log("realtime", "tempApps.size() = " + tempApps.size());
            // Each current entry is matched against the previous snapshot by package name, and the
            // inner loop stops at the first match; entries with no earlier counterpart are left
            // out.
            for (AppTrafficInfo t : tempApps) {
                if (t != null) {
                    AppLogger.log("realtime", "t stat = " + t.getTraffic());
                    if (tempUsageBeans != null && tempUsageBeans.size() > 0) {
                        for (AppTrafficInfo b : tempUsageBeans) {
                            if (b != null) {
                                AppLogger.log("realtime", "bean stat = " + b.getTraffic());
                                if (b.getPackageName().equals(t.getPackageName())) {
                                    // With the snapshots about two seconds apart, a traffic value
                                    // of 5000 now and 3000 before gives 1000. A zero or negative
                                    // difference is replaced below by a random speed, so every
                                    // matched app shows a nonzero value.
                                    double speed = (t.getTraffic() - b.getTraffic()) / 2.0;
                                    AppLogger.logMessage("bean package = " + b.getPackageName());

                                    AppSpeedItem appSpeedItem = new AppSpeedItem();
                                    if (speed <= 0) {
                                        speed = randomSpeed();
                                        AppLogger.log("real_time_optimization", "real app but no data used");
                                    } else {
                                        AppLogger.log("real_time_optimization", "real app has real data");
                                    }
                                    appSpeedItem.setSpeed(speed);
                                    appSpeedItem.setAppInfo(t);
                                    shownApps.add(appSpeedItem);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached when no package matched, which includes the first rebuild after onStart.
        if (shownApps.size() == 0) {
            // Running apps are queried once between onStart and onStop; later rebuilds reuse
            // backgroundApps.
            if (!backgroundLoaded) {
                backgroundLoaded = true;
                List<AppTrafficInfo> usageAppList = com.jalvavo.speedtest.netmaster.utils.AppUtil.getRunningAppModels(this);
                if (usageAppList != null) {
                    for (AppTrafficInfo appTrafficInfo : usageAppList) {
                        if (appTrafficInfo != null) {
                            AppLogger.log("realTimeTest", appTrafficInfo.getAppName());
                            AppSpeedItem appSpeedItem = new AppSpeedItem();
                            appSpeedItem.setAppInfo(appTrafficInfo);
                            backgroundApps.add(appSpeedItem);
                        }
                    }
                }
            }

            if (backgroundApps.size() > 0) { //no app use network, but has can use app
                AppLogger.log("real_time_optimization", "no app, so use background apps");
                // The same AppSpeedItem objects are reused on each rebuild, and only their speed
                // is drawn again.
                for (AppSpeedItem item : backgroundApps) {
                    item.setSpeed(randomSpeed());
                    shownApps.add(item);
                }
            } else {
                //no app use network and does not has can use app, use installed apps
                if (!installedLoaded) {
                    installedLoaded = true;
                    List<AppTrafficInfo> installAppList = com.jalvavo.speedtest.netmaster.utils.AppUtil.getInstalledApps(this, packageManager);
                    if (installAppList != null) {
                        for (AppTrafficInfo appTrafficInfo : installAppList) {
                            if (appTrafficInfo != null) {
                                AppSpeedItem appSpeedItem = new AppSpeedItem();
                                appSpeedItem.setAppInfo(appTrafficInfo);
                                installedApps.add(appSpeedItem);
                            }
                        }
                    }
                }
                if (installedApps.size() > 0) {
                    AppLogger.log("real_time_optimization", "no app or background app, so use install apps");
                    for (AppSpeedItem item : installedApps) {
                        item.setSpeed(randomSpeed());
                        shownApps.add(item);
                    }
                }
            }
        }
        // The list can be empty when no source yields apps; the 257 branch then skips showApp()
        // but still schedules the next rebuild.
        return shownApps;
    }

    //return a random speed from 1 up to about 1001
    private double randomSpeed() {
        Random random = new Random();
        int s = random.nextInt(1000);
        // For example, nextInt giving 499 and nextDouble giving 0.25 yields 500.25.
        return s + 1 + random.nextDouble();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the signal animation and the app loop each time the screen becomes visible;
        // onStop undoes the loop.
        signalView.startAnimation();
        stopped = false;
        rebuildShownApps();
    }

    final void refreshAd() {
        // Schedules the next 260 one minute ahead while fewer than three refreshes are counted;
        // the ad load below runs whatever the count.
        if (adRefreshCount < 3) {
            handler.removeMessages(260);
            handler.sendEmptyMessageDelayed(260, 1000 * 60);
        }
        boolean isHasAd = loadAd();
        AppLogger.log("realtime", "onStart isHasAd = " + isHasAd);
        if (isHasAd) {
            showAdView(1);
        }
    }

    private boolean loadAd() {
        // Failed loads are ignored, so the result depends only on whether the returned holder
        // carries a native ad.
        adHolder = com.jalvavo.speedtest.netmaster.adlibary.AdManager.checkNow().loadAd("YOUR_AD_PLACEMENT_ID", new com.jalvavo.speedtest.netmaster.adlibary.AdManager.AdLoadCallBack() {
            @Override
            public void onLoadFailed(String errorCode) {
            }
        });
        return adHolder != null && adHolder.nativeAd != null;
    }

    private void showAdView(final int type) {
        // Any previous ad view is destroyed before the field is reassigned to a new one.
        if (adView != null) {
            adView.destroy();
        }
        adView = new RealtimeFunnelView(this, BoosterApplication.getAppContext(), R.layout.home_ad_new_install, R.layout.home_ad_new_content, R.layout.home_ad_new_facebook);
        View view = adView.createAdView(adHolder);
        adView.registerAdView(4098);
        // When no view is created, the layout keeps its previous content and visibility.
        if (view == null) {
            AppLogger.log("realtime", "Failed to get view: " + adHolder.nativeAd.getAd());
        } else {
            adLayout.removeAllViews();
            adLayout.addView(view);
            // Types 1 and 2 both show the layout and differ only in the log text; refreshAd()
            // passes 1.
            if (type == 1) {
                AppLogger.log("realtime", "loadAdUI has AD");
                adLayout.setVisibility(View.VISIBLE);
            } else if (type == 2) {
                AppLogger.log("realtime", "loadAdUI AD_NO type = " + type);
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels app cycling and the pending ad refresh; onStart restarts cycling through
        // rebuildShownApps(), and onResume restarts ad refresh.
        stopped = true;
        loopGeneration++;
        if (handler != null) {
            handler.removeMessages(258);
            handler.removeMessages(257);
            handler.removeMessages(260);
        }
        // The next collectShownApps() after a restart queries the background and installed apps
        // again.
        backgroundLoaded = false;
        installedLoaded = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_disable:
                showDisableDialog();
                break;
        }
        return true;
    }

    private void showDisableDialog() {
        // The disable dialog is inflated fresh on each menu tap, and its buttons are wired after
        // show(), each listener receiving this activity and the dialog.
        LayoutInflater inflate1 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate1.inflate(R.layout.dialog_realtime_disable, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog)
                .create();
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        view.findViewById(R.id.cancel).setOnClickListener(new RealtimeDismissListener(this, dialog));
        view.findViewById(R.id.disable).setOnClickListener(new RealtimeStopListener(this, dialog));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The disable menu is inflated only while protection is enabled; otherwise the menu is
        // left unchanged.
        if (WifiBoosterPrefs.getInstance().isRealTimeProtectEnable()) {
            menu.clear();
            getMenuInflater().inflate(R.menu.menu_real_time_protect, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void showApp(AppSpeedItem appSpeedItem) {
        // Storing the package as the last app lets the 257 branch avoid picking it again on the
        // next cycle.
        speed = appSpeedItem.getSpeed();
        String label = appSpeedItem.getAppInfo().getAppName();
        String pkgName = appSpeedItem.getAppInfo().getPackageName();
        WifiBoosterPrefs.getInstance().setRealtimeLastConnApp(pkgName);
        speedBitmap = BitmapCache.getInstance().getBitmap2(this, label, pkgName);
        // The speed text is updated even when no icon is found; the move and fade run only when a
        // bitmap exists.
        String formatSpeed = NetworkUtils.formatDataAuto(speed) + NetworkUtils.getDataUnit(speed) + "/s";
        speedText.setText(formatSpeed);
        AppLogger.log("realtime", "pkgName = " + appSpeedItem.getAppInfo().getPackageName() + " , speed = " + speed);
        if (speedBitmap != null) {
            speedIcon.setImageBitmap(speedBitmap);
            int layoutWidth = ScreenUtils.getScreenWidth(this);
            // The height comes from the laid-out parent, so it is 0 before layout; max_y is then
            // negative and randomInRange() returns 10.
            int layoutHeight = speedCenterParent.getHeight();
            AppLogger.log("realtime", "layoutWidth = " + layoutWidth + ", layoutHeight = " + layoutHeight);
            // Keeps the label on screen: a 1080 px width with dpToPx(85) of 255 gives a max_x of
            // 775, so new_x falls in 0 to 774.
            int max_x = layoutWidth - ScreenUtils.dpToPx(85.0F) - 50;
            int max_y = layoutHeight - ScreenUtils.dpToPx(54.0F) - 100;
            int new_x = randomInRange(max_x);
            int new_y = randomInRange(max_y);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(llSpeedLayout, "translationX", new_x);
            // The 10 ms translations jump the label to its new spot while the 1500 ms alpha
            // animation fades it in and back out, ending before the next 2-second cycle.
            animatorX.setDuration(10);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(llSpeedLayout, "translationY", new_y);
            animatorY.setDuration(10);

            ObjectAnimator outInAnimtor = ObjectAnimator.ofFloat(llSpeedLayout, "alpha", 0, 1, 0);
            outInAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                }
            });
            outInAnimtor.setInterpolator(new LinearInterpolator());
            outInAnimtor.setDuration(1500);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.playTogether(animatorX, animatorY, outInAnimtor);
            animatorSet.start();
        }
    }

    private int randomInRange(int range) {
        // A negative range, such as one from an unmeasured parent, yields the fixed offset 10; a
        // positive range yields 0 to range minus 1.
        if (range < 0) {
            return 10;
        } else {
            Random random = new Random();
            int ran = random.nextInt(range);
            return ran;
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the signal animation and resets the current-page marker to -1 through AppUtil
        // before finishing.
        if (signalView != null) {
            signalView.stopAnimation();
        }
        AppUtil.setCurrentPage(-1);
        finish();
    }

    // drives the app speed animation, the protect time and the ad refresh

    class ProtectHandler extends WeakActivityHandler {

        /**
         * Holds the activity through WeakActivityHandler; handleMessage drops each message once
         * isActivityGone() reports the activity gone.
         */
        public ProtectHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isActivityGone()) return;
            switch (msg.what) {
                case 257:
                    //random get the app speed and change its position
                    AppLogger.log("realtime", "handleMsg shownApps size == " + shownApps.size());
                    // An app is drawn at random; if it is the one shown last, the entry before it
                    // is used instead, so pick 3 of 5 becomes index 2, while pick 0 stays at index
                    // 0.
                    if (shownApps != null && shownApps.size() > 0) {
                        Random random = new Random();
                        int size = random.nextInt(shownApps.size());
                        AppSpeedItem appSpeedItem = shownApps.get(size);
                        if (appSpeedItem.getAppInfo().getPackageName().equals(WifiBoosterPrefs.getInstance().getRealtimeLastConnApp())) {
                            if (size > 0 && size <= shownApps.size() - 1) {
                                appSpeedItem = shownApps.get(size - 1);
                            } else {
                                appSpeedItem = shownApps.get(0);
                            }
                        }
                        showApp(appSpeedItem);
                    }
                    // Scheduled even when shownApps is empty, so the rebuild loop keeps polling
                    // for apps.
                    handler.sendEmptyMessageDelayed(258, 2000);
                    break;
                case 258://reload the shown apps
                    rebuildShownApps();
                    break;
                case 259:
                    long protectStartTime = WifiBoosterPrefs.getInstance().getRealtimeEnableTime();
                    // Only a positive start time redraws the text, but the next tick is queued in
                    // either case, so the timer keeps running once started.
                    if (protectStartTime > 0) {
                        long durationTimeStamp = System.currentTimeMillis() - protectStartTime;
                        String timeLongText = TimeFormatter.formatDuration(durationTimeStamp);
                        protectTimeText.setText(getString(R.string.real_time_protect_time, timeLongText));
                    }
                    sendEmptyMessageDelayed(259, 1000);
                    break;
                case 260:
                    // Clears any duplicate 260 before refreshAd() schedules the next one.
                    removeMessages(260);
                    AppLogger.log("realTimeAdRefresh", "adRefreshSum==" + adRefreshCount + ", refresh");
                    // The count rises only when the ad-inside flag is set; without it, refreshAd()
                    // keeps rescheduling every minute.
                    if (WifiBoosterPrefs.getInstance().isRealTimeProtectAdInside() && adRefreshCount < 3) {
                        com.jalvavo.speedtest.netmaster.adlibary.AdManager.checkNow().preparePictures("YOUR_AD_PLACEMENT_ID", Picasso.with(RealtimeProtectActivity.this), true, true);
                        adRefreshCount++;
                    }
                    refreshAd();
                    break;
            }
        }
    }

    private void clearLists() {
        // Called from onDestroy; the null and size checks make each clear a no-op on lists that
        // are already empty or null.
        if (shownApps != null && shownApps.size() > 0) {
            shownApps.clear();
        }
        if (tempUsageBeans != null && tempUsageBeans.size() > 0) {
            tempUsageBeans.clear();
        }
        if (tempApps != null && tempApps.size() > 0) {
            tempApps.clear();
        }
        if (backgroundApps != null && backgroundApps.size() > 0) {
            backgroundApps.clear();
        }
        if (installedApps != null && installedApps.size() > 0) {
            installedApps.clear();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the explanation dialog if it is showing, clears ad click records and destroys
        // the ad view before the lists are emptied and the base class finishes.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        com.jalvavo.speedtest.netmaster.adlibary.AdManager.checkNow().clearClickRecords();
        if (adView != null) {
            adView.destroy();
        }
        clearLists();
        super.onDestroy();
    }
}
