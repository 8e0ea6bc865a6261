/*
 * Shows the result of a speed test passed in as a parcelable extra, either inside a full-screen
 * native-ad layout or inside a plain no-ad layout, and plays a staged reveal animation over its
 * views. onCreate reports the result to analytics, may show an interstitial, and updates a
 * shortcut and a daily-use streak; onStart picks the layout from whether a native ad is ready and
 * fills it through bindResultData. The fields enterTime, initialized and wasPaused carry state
 * across onCreate, onPause, onResume and onBackPressed, so that coming back from the interstitial
 * skips the animation and briefly ignores the back key. ResultHandler runs the animation as a
 * chain of delayed messages.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adlibary.AdHolder;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.speed.ResultPackage;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils;
import com.jalvavo.speedtest.netmaster.utils.ShortcutUtil;
import com.jalvavo.speedtest.netmaster.utils.TimeUtils;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NBResultActivity extends BaseAppCompatActivity {

    /**
     * Read once when the class loads, so both ad ids below are fixed for the life of the process;
     * changing the preference later has no effect until the class is loaded again.
     */
    private static boolean adTestMode = WifiBoosterPrefs.getInstance().isAdIdIsA();

    static final String speedAdId = adTestMode ? "YOUR_SPEED_AD_ID_A"
            : "YOUR_SPEED_AD_ID_B";
    static final String insertAdId = adTestMode ? "YOUR_INSERT_AD_ID_A"
            : "YOUR_INSERT_AD_ID_B";

    /**
     * Gap in milliseconds between one animation step and the next; the first step waits 500 ms
     * instead (see scheduleSpeedAnimation).
     */
    private static final int ANIM_STEP_DELAY = 300;

    /**
     * Message codes for ResultHandler, one per animation step. With an ad the chain runs 17, 18,
     * 19, 20, 21, 22; without one it runs 17, 18, 19, 22.
     */
    private static final int ANIM_SCALE_ICON = 17;
    private static final int ANIM_TRANS_TEXT = 18;
    private static final int ANIM_TRANS_BALL = 19;
    private static final int ANIM_TRANS_DETAIL = 20;
    private static final int ANIM_TRANS_TITLE = 21;
    private static final int ANIM_TRANS_BTN = 22;

    //toolbar
    private Toolbar toolbar;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView describeText;
    private RelativeLayout contentTabs;
    private ResultPackage resultPackage;
    private TextView delayData;
    private TextView downloadData;
    private TextView uploadData;
    private TextView downloadUnit;
    private TextView uploadUnit;
    private LinearLayout wifiResultContent;
    private FrameLayout container;
    private LinearLayout adStatusLayout;
    private RelativeLayout bigImageLayout;
    private LinearLayout speedAdLayout;
    ImageView adButtonFlash;
    private RelativeLayout adButtonLayout;
    ImageView smallIconFlash;

    AdHolder adData;
    View noAdView;
    private RelativeLayout adContainer;
    boolean reloadPending = false;
    boolean resultShown = false;

    /**
     * State marker as well as a timestamp: -1 means no interstitial was shown, 1 means one was
     * just shown, 2 means the activity was paused after showing it, and any larger value is the
     * time onResume ran after that pause, which onBackPressed uses.
     */
    private long enterTime = -1;

    boolean hasAd = false;


    private AdViewManager adView = null;
    private ResultHandler handler = new ResultHandler(this);
    /**
     * True from the end of onCreate until the first onPause, so only the first onResume after
     * creation can start the animation.
     */
    private boolean initialized = false;
    private boolean wasPaused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // reportResult runs here and not in onStart, so the result is reported once per activity
        // instance and only when the intent carries a package.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result);

        AppLogger.info("adTest", "isA==" + adTestMode + ", speedAd==" + speedAdId + ", insertAd==" + insertAdId);

        Intent intent = getIntent();
        if (intent != null) {
            resultPackage = intent.getParcelableExtra("extra_package");

            if (resultPackage != null) {
                reportResult();
            }
        }
        container = (FrameLayout) findViewById(R.id.container);
        // Set before showInsertAd so that onResume still sees a freshly created activity even if
        // an interstitial has been shown.
        initialized = true;
        showInsertAd();

        initShortcutAndUsage();
    }

    /**
     * Runs only when the insert-ad feature is on. The show flag is toggled on every call, shown or
     * not, so a ready ad appears on every other visit: flag true shows it and flips it to false,
     * and the next visit skips it and flips it back.
     */
    private void showInsertAd() {
        if (WifiBoosterPrefs.getInstance().isSpeedInsertAd()) {
            if (AdManager.checkNow().isInterstitialReady(insertAdId)) {
                if (WifiBoosterPrefs.getInstance().isSpeedAdShow()) {
                    AdManager.checkNow().showInterstitial(insertAdId, new ResultAdListener(this));
                    // Marks that an interstitial was shown; onPause turns this into 2 and onResume
                    // into a timestamp.
                    enterTime = 1;
                } else {
                    AppLogger.debug("ad", "not show this time");
                }
            } else {
                AppLogger.debug("ad", "no ad show this time");
            }
            WifiBoosterPrefs.getInstance().toggleSpeedAdShow();
        }
    }

    /**
     * Picks the layout each time the activity becomes visible. With a native ad the full-screen
     * layout is rebuilt; without one the no-ad layout is built only before any pause, and after a
     * pause the method returns early so the views already shown are kept and not rebound.
     */
    @Override
    protected void onStart() {
        super.onStart();
        hasAd = loadSpeedAd();
        if (hasAd) {
            inflateFullScreenLayout();
        } else {
            if (!wasPaused) {
                showNoAdLayout();
            } else {
                return;
            }
        }
        bindResultData(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the interstitial: the resume time is stored so that onBackPressed can
        // ignore a back press within 1200 ms of it.
        if (enterTime == 2) {
            enterTime = System.currentTimeMillis();
        }

        AppLogger.info("speed_ad", "onResume enterTime  = " + enterTime);

        // The animation plays only on the first resume after creation and only when no
        // interstitial has just been shown. In every other case the views are rebuilt and made
        // visible directly, with no animation.
        if (enterTime != 1 && initialized) {
            scheduleSpeedAnimation();
        } else {
            if (hasAd) {
                inflateFullScreenLayout();
                bindResultData(getIntent());
                showResultViews();
            } else {
                // After a pause the no-ad views are still in place, so nothing is rebuilt.
                if (!wasPaused) {
                    showNoAdLayout();
                    bindResultData(getIntent());
                    showBasicViews();
                }
            }
        }

    }

    /**
     * The shortcut is created only the first time, before the used flag is set; the result of the
     * call is only logged.
     */
    private void initShortcutAndUsage() {
        if (!WifiBoosterPrefs.getInstance().isMain3FunctionUsed()) {
            AppLogger.info("shortcut", "createSpeedtestShortcut result = " + ShortcutUtil.createShortcut(R.string.speedtest_shortcut,
                    R.mipmap.ic_speed_shortcut, NBSpeedTestActivity.class, false));
        }
        WifiBoosterPrefs.getInstance().setMain3FunctionUsed(true);
        updateDayUsage();
    }


    /**
     * Keeps a streak count from 1 to 3 of consecutive days with a speed test. The first use ever,
     * when the stored time is 0, starts the streak at 1.
     */
    private void updateDayUsage() {
        long lastUsedTime = WifiBoosterPrefs.getInstance().getSpeedtestLastUsedTime();
        if (lastUsedTime == 0) {
            WifiBoosterPrefs.getInstance().setSpeedtestSerialDayUsed(1);
            WifiBoosterPrefs.getInstance().recordSpeedtestLastUsedTime();
            AppLogger.info("scDialog", "lastUsedTime == 0 ");
        } else {
            long currentTime =System.currentTimeMillis();
            long interval = currentTime - lastUsedTime;

            // residueTime is the time elapsed since the current day started. For example, at 22:00
            // residueTime is 22 h. An interval of up to 22 h resets the streak to 1. An interval
            // between 22 h and 46 h gives 2. An interval between 46 h and 70 h gives 3, but only if
            // the stored value was 2. Anything longer resets to 1.
            long residueTime = currentTime - (TimeUtils.getNextDayStart() - DateUtils.DAY_IN_MILLIS);
            if(interval <= residueTime ){
                WifiBoosterPrefs.getInstance().setSpeedtestSerialDayUsed(1);
                WifiBoosterPrefs.getInstance().recordSpeedtestLastUsedTime();
                AppLogger.info("scDialog","interval <= residueTime");
            } else if(interval > residueTime && interval < residueTime + DateUtils.DAY_IN_MILLIS){
                    // The last-used time is not recorded here or when the count reaches 3, so the
                    // interval keeps being measured from the day the streak started; that is what
                    // lets the third day fall into the next window.
                    WifiBoosterPrefs.getInstance().setSpeedtestSerialDayUsed(2);
                AppLogger.info("scDialog","dayUsed 2 ");
            } else if(interval >= residueTime + DateUtils.DAY_IN_MILLIS && interval <= residueTime + DateUtils.DAY_IN_MILLIS * 2){
                if(WifiBoosterPrefs.getInstance().getSpeedtestSerialDayUsed() == 2){
                    WifiBoosterPrefs.getInstance().setSpeedtestSerialDayUsed(3);
                } else {
                    WifiBoosterPrefs.getInstance().setSpeedtestSerialDayUsed(1);
                    WifiBoosterPrefs.getInstance().recordSpeedtestLastUsedTime();
                }
                AppLogger.info("scDialog","dayUsed 3 ");
            } else if(interval > residueTime + DateUtils.DAY_IN_MILLIS * 2){
                WifiBoosterPrefs.getInstance().setSpeedtestSerialDayUsed(1);
                WifiBoosterPrefs.getInstance().recordSpeedtestLastUsedTime();
                AppLogger.info("scDialog","dayUsed > 3 ");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.info("speed_ad", "onPause enterTime = " + enterTime);
        // Leaving for the interstitial: moves enterTime from 1 to 2 and records the pause so that
        // onStart and onResume keep the views already built.
        if (enterTime == 1) {
            enterTime = 2;
            wasPaused = true;
        }
        if (hasAd && initialized) {
            AppLogger.verbose("onPause  hasAd && isInit ");
            wasPaused = true;
        }
        // Cleared on every pause, so any later onResume shows the views without animating them.
        initialized = false;
    }

    @Override
    protected void onDestroy() {
        // Both are released here; adView is replaced, and the old one destroyed, each time a
        // full-screen layout is attached.
        AdManager.checkNow().clearClickRecords();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Returns true only when the speed-ad feature is on and the holder returned for speedAdId
     * carries a native ad. adData is overwritten even when this returns false.
     */
    private boolean loadSpeedAd() {
        boolean hasAd = false;
        if (WifiBoosterPrefs.getInstance().isSpeedAd()) {
            adData = AdManager.checkNow().getAdHolder(speedAdId, new AdLoadCallback(this));
            if (adData != null && adData.nativeAd != null) {
                hasAd = true;
            }
        }
        return hasAd;
    }

    /**
     * Rebuilds the full-screen ad layout in place and shows all of its views at once, with no
     * animation. ResultHandler calls it at the third no-ad step while reloadPending is set.
     */
    final void reloadAd() {
        AppLogger.info("speed_ad", "reloadAd run ... ");
        container.removeAllViews();
        inflateFullScreenLayout();
        bindResultData(getIntent());
        showResultViews();
    }

    /**
     * Makes visible the views of the ad layout that the animation would otherwise reveal one by
     * one.
     */
    private void showResultViews() {
        toolbar.setVisibility(View.VISIBLE);
        adStatusLayout.setVisibility(View.VISIBLE);
        contentTabs.setVisibility(View.VISIBLE);
        bigImageLayout.setVisibility(View.VISIBLE);
        speedAdLayout.setVisibility(View.VISIBLE);
        adButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * No-ad counterpart of showResultViews, used when the no-ad layout is shown without animation.
     */
    private void showBasicViews() {
        toolbar.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        describeText.setVisibility(View.VISIBLE);
        contentTabs.setVisibility(View.VISIBLE);
    }

    private void inflateFullScreenLayout() {
        View fullLayout = View.inflate(this, R.layout.speed_full_screen_layout, null);
        attachAdView(fullLayout);
    }

    /**
     * Skipped while reloadPending is set. The inflated no-ad view is cached and reused, and
     * initViews runs again every time so that the view fields point into it. Any exception is
     * printed and swallowed.
     */
    private void showNoAdLayout() {
        if(!reloadPending){
            try {
                if(noAdView == null){
                    noAdView = createNoAdView();

                }
                initViews(noAdView);
                if (noAdView != null) {
                    // The container is cleared first, which also detaches a cached noAdView that
                    // is already inside it, so adding it back does not fail.
                    container.removeAllViews();
                    container.addView(noAdView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private View createNoAdView() {
        AppLogger.info("speed_ad", "initNoAdView ");

        return View.inflate(this, R.layout.speed_no_ad_layout, null);
    }

    /**
     * initViews runs first so that the result fields point into the new layout. The ad-specific
     * fields are looked up only when the ad view is created; when it is null they keep their
     * previous values.
     */
    private void attachAdView(View fullLayout) {
        initViews(fullLayout);
        adContainer = (RelativeLayout) fullLayout.findViewById(R.id.ad_container);

        // The previous ad view is destroyed before it is replaced, because reloadAd and onResume
        // can attach the layout again.
        if (adView != null) {
            adView.destroy();
        }
        adView = new FunnelAdView(this, BoosterApplication.getAppContext(),
                R.layout.speed_full_screen_ad_install,
                R.layout.speed_full_screen_ad_content,
                R.layout.speed_full_screen_ad_facebook);

        View realAdView = adView.createAdView(adData);
        adView.registerAdView(4097);

        AppLogger.info("speed_ad", "initAdView realAdView = " + realAdView);

        if (realAdView != null) {
            adButtonLayout = (RelativeLayout) realAdView.findViewById(R.id.rl_ad_button);// 动画
            adButtonFlash = (ImageView) realAdView.findViewById(R.id.iv_ad_button_flash);//button 闪光

            bigImageLayout = (RelativeLayout) realAdView.findViewById(R.id.centerBigImage); // 动画
            speedAdLayout = (LinearLayout) realAdView.findViewById(R.id.ll_ad_speed);// 动画

            smallIconFlash = (ImageView) realAdView.findViewById(R.id.iv_ad_small_icon_flash);// 闪光

            adContainer.removeAllViews();
            adContainer.addView(realAdView);
        }
        container.removeAllViews();
        container.addView(fullLayout);
    }

    /**
     * Binds the toolbar and the result views from the given layout. The title is cleared and is
     * set again only when there is no ad, so hasAd must already be set when this runs.
     */
    private void initViews(View fullLayout) {
        toolbar = (Toolbar) fullLayout.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.off);
            supportActionBar.setTitle((CharSequence) null);

            if (!hasAd) {
                supportActionBar.setTitle(R.string.result_title_name);
            }
        }
        adStatusLayout = (LinearLayout) fullLayout.findViewById(R.id.ll_ad_status);
        statusIcon = (ImageView) fullLayout.findViewById(R.id.ivStatusIcon);
        statusText = (TextView) fullLayout.findViewById(R.id.tvStatus);
        describeText = (TextView) fullLayout.findViewById(R.id.tvDescribe);
        wifiResultContent = (LinearLayout) fullLayout.findViewById(R.id.wifi_speed_result_content);
        contentTabs = (RelativeLayout) fullLayout.findViewById(R.id.content_tabs);
        delayData = (TextView) fullLayout.findViewById(R.id.tv_delay_data);
        downloadData = (TextView) fullLayout.findViewById(R.id.tv_download_data);
        uploadData = (TextView) fullLayout.findViewById(R.id.tv_upload_data);
        downloadUnit = (TextView) fullLayout.findViewById(R.id.tv_download_unit);
        uploadUnit = (TextView) fullLayout.findViewById(R.id.tv_upload_unit);
    }

    /**
     * Fills the current layout from resultPackage. With no package the activity goes back through
     * onBackPressed and nothing is bound.
     */
    private void bindResultData(Intent intent) {
        if (resultPackage == null) {
            onBackPressed();
            return;
        }
        wifiResultContent.setVisibility(View.VISIBLE);
        int level = NetworkUtils.getSpeedLevel(resultPackage.getSpeed());
        // Levels 0 to 2 each set an icon; any other level leaves the icon from the layout
        // unchanged.
        if (level == 0) {
            statusIcon.setBackgroundResource(R.drawable.ic_net_disappointing);
        } else if (level == 1) {
            if(hasAd){
                statusIcon.setBackgroundResource(R.drawable.speed_ad_cup);
            } else {
                statusIcon.setBackgroundResource(R.drawable.speed_no_ad_cup);
            }
        } else if (level == 2) {
            if(hasAd){
                statusIcon.setBackgroundResource(R.drawable.speed_ad_cup);
            } else {
                statusIcon.setBackgroundResource(R.drawable.speed_no_ad_cup);
            }
        }
        String title = getString(R.string.wifi_result_title,
                NetworkUtils.formatLeadingDigits(resultPackage.getSpeed()),
                NetworkUtils.getSpeedUnit(resultPackage.getSpeed()));
        WifiBoosterPrefs.getInstance().setSpeedResult(NetworkUtils.formatLeadingDigits(resultPackage.getSpeed()) + " " + NetworkUtils.getSpeedUnit(resultPackage.getSpeed()));
        Spannable wordToSpan = new SpannableString(title);
        // Sets the text size in dip: 18 for the characters from length minus 4 up to the last one,
        // and 16 for the last character. For a 10-character title that is indices 6 to 8 and index
        // 9. The title must have at least 4 characters for these offsets to be valid.
        wordToSpan.setSpan(new AbsoluteSizeSpan(18, true), title.length() - 4, title.length() - 1, android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new AbsoluteSizeSpan(16, true), title.length() - 1, title.length(), android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        statusText.setText(wordToSpan);
        describeText.setText(getString(R.string.wifi_result_title_des,
                NetworkUtils.getSpeedPercent(resultPackage.getSpeed()) + "%"));

        String delay = intent.getStringExtra("extra_delay");
        // With no delay extra a value is derived from the speed percent: a percent of 80 gives
        // "70".
        if (TextUtils.isEmpty(delay)) {
            delay = String.valueOf(150 - NetworkUtils.getSpeedPercent(resultPackage.getSpeed()));
        }

        delayData.setText(String.format(Locale.getDefault(), delay));
        downloadData.setText(NetworkUtils.formatLeadingDigits(resultPackage.getSpeed()));
        downloadUnit.setText(NetworkUtils.getSpeedUnit(resultPackage.getSpeed()));

        // The upload figure is derived from the download speed times a ratio from
        // randomInRange(80, 120); 100 is replaced by 83 so upload never equals download. Example:
        // speed 2048 with ratio 90 gives 1843.2, which is then formatted with its own unit.
        int ratio = NetworkUtils.randomInRange(80, 120);
        if (ratio == 100) {
            ratio = 83;
        }
        double upload = ratio * resultPackage.getSpeed() / 100.0;
        uploadData.setText(NetworkUtils.formatLeadingDigits(upload));
        uploadUnit.setText(NetworkUtils.getSpeedUnit(upload));
    }


    /**
     * Sends one result event with speed, percent and signal level, the same result without the
     * signal level to AppsFlyer, then one promotion event to each tracker.
     */
    private void reportResult() {

        Map<String, String> params = new HashMap<String, String>();
        // The speed is reported divided by 1024.
        params.put("state", String.format(Locale.getDefault(), resultPackage.getSpeed() / 1024.0 + ""));
        params.put("distribution", NetworkUtils.getSpeedPercent(resultPackage.getSpeed()) + "");
        int signalLevel = WifiUtils.getInstance().getSignalLevel();
        int signalAppsLevel = 0;
        // reverse the signal level for reporting; unknown levels are not reported
        switch (signalLevel) {
            // Level 0 keeps signalAppsLevel at 0, so it is still sent as "0".
            case 0:
                break;
            case 1:
                signalAppsLevel = 4;
                break;
            case 2:
                signalAppsLevel = 3;
                break;
            case 3:
                signalAppsLevel = 2;
                break;
            case 4:
                signalAppsLevel = 1;
                break;
            default:
                signalAppsLevel = -1;
                break;
        }
        if (signalAppsLevel > -1) {
            params.put("test_state", String.valueOf(signalAppsLevel));
        }
        EventTracker.logEvent("speedtest_result", params);

        Map<String, Object> paramsAF = new HashMap<String, Object>();
        paramsAF.put("state", params.get("state"));
        paramsAF.put("distribution", params.get("distribution"));
        AppsFlyerLib.getInstance().trackEvent(this,"speedtest_result", paramsAF);

        EventTracker.logEvent("speedtest_promotion");

        AppsFlyerLib.getInstance().trackEvent(this,"speedtest_promotion", null);
    }


    /**
     * Runs the reveal animation. Each step animates its views and queues the next step after
     * ANIM_STEP_DELAY, and nothing runs once the activity is gone or finishing. It reads hasAd and
     * reloadPending from the outer activity each time a message arrives.
     */
    private class ResultHandler extends WeakActivityHandler {
        public ResultHandler(Activity hostActivty) {
            super(hostActivty);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isActivityGone()) {
                return;
            }
            NBResultActivity activity = (NBResultActivity) getActivity();
            if (activity != null && !activity.isFinishing()) {
                if (msg.what == ANIM_SCALE_ICON) {
                    if (hasAd) {
                        AppLogger.info("speed_ad", "handleMessage start 1");
                        activity.playAnimation(activity.adStatusLayout, R.anim.anim_up_translate, 400);
                    } else {
                        activity.playAnimation(activity.statusIcon, R.anim.anim_up_translate, 400);
                    }
                    sendEmptyMessageDelayed(ANIM_TRANS_TEXT, ANIM_STEP_DELAY);
                } else if (msg.what == ANIM_TRANS_TEXT) {
                    if (hasAd) {
                        AppLogger.info("speed_ad", "handleMessage start 2");
                        activity.playAnimation(activity.contentTabs, R.anim.anim_up_translate, 400);
                    } else {
                        activity.playAnimation(activity.statusText, R.anim.anim_up_translate, 400);
                        activity.playAnimation(activity.describeText, R.anim.anim_up_translate, 400);
                    }
                    sendEmptyMessageDelayed(ANIM_TRANS_BALL, ANIM_STEP_DELAY);
                } else if (msg.what == ANIM_TRANS_BALL) {
                    if (hasAd) {
                        AppLogger.info("speed_ad", "handleMessage start 3");
                        activity.playAnimation(activity.bigImageLayout, R.anim.anim_up_translate, 400);
                        sendEmptyMessageDelayed(ANIM_TRANS_DETAIL, ANIM_STEP_DELAY);
                    } else {
                        // The last no-ad step either rebuilds the layout with the ad through
                        // reloadAd, which shows every view at once, or goes on to fade in the
                        // toolbar.
                        activity.playAnimation(activity.contentTabs, R.anim.anim_up_translate, 300);
                        if(NBResultActivity.this.reloadPending){
                            activity.reloadAd();
                        } else {
                            sendEmptyMessageDelayed(ANIM_TRANS_BTN, ANIM_STEP_DELAY);
                        }
                    }
                    // Set at the third step whichever layout is shown.
                    NBResultActivity.this.resultShown = true;
                } else if (msg.what == ANIM_TRANS_DETAIL) {
                    if (hasAd) {
                        AppLogger.info("speed_ad", "handleMessage start 4");
                        activity.playAnimation(activity.speedAdLayout, R.anim.anim_up_translate, 400);
                        sendEmptyMessageDelayed(ANIM_TRANS_TITLE, ANIM_STEP_DELAY);
                    }
                } else if (msg.what == ANIM_TRANS_TITLE) {
                    if (hasAd) {
                        AppLogger.info("speed_ad", "handleMessage start 5");
                        activity.playAnimation(activity.adButtonLayout, R.anim.anim_up_translate, 400);
                        sendEmptyMessageDelayed(ANIM_TRANS_BTN, ANIM_STEP_DELAY);
                    }
                } else if (msg.what == ANIM_TRANS_BTN) {
                    activity.playAnimation(activity.toolbar, R.anim.anim_fade, 1000);
                }
            }
        }
    }

    /**
     * The chain starts only when the intent says it came from "speed"; otherwise the views keep
     * whatever visibility the layout gives them.
     */
    private void scheduleSpeedAnimation() {
        if ("speed".equals(getIntent().getStringExtra("extra_from"))) {
            handler.sendEmptyMessageDelayed(ANIM_SCALE_ICON, 500);
        }
    }

    /**
     * Null views are skipped, so a step whose view is missing from the current layout does
     * nothing. fillAfter keeps each view at the final state of its animation.
     */
    private void playAnimation(View animView, int animRes, long duration) {
        if (null != animView) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), animRes);
            animation.setDuration(duration);
            animation.setFillAfter(true);
            animation.setAnimationListener(new ViewRevealAnimationListener(this, animView));
            animView.startAnimation(animation);
        }
    }


    /**
     * Every item is reported as handled; only the home arrow leads anywhere, through
     * onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // Ignores back presses for 1200 ms after returning from the interstitial. enterTime is a
        // real timestamp only then; with -1 the check fails, and with 1 or 2 the elapsed time is
        // far above 1200.
        if (enterTime > 0 && System.currentTimeMillis() - enterTime < 1200) {
            AppLogger.debug("ad", "back ignore");
        } else {
            AdManager.checkNow().clearClickRecords();
            // Leaving the result screen always opens the main screen and finishes this activity,
            // instead of returning to whatever screen started it.
            AppUtil.launchMainWithScoreDialog(2);
            finish();
        }
    }
}
