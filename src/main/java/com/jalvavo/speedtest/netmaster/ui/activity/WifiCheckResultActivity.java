/*
 * Shows the outcome passed in by WifiCheckActivity as extras: the icon, title and summary all
 * follow one risk flag, and the collapsed toolbar title copies the result title. Click, scroll and
 * animation handling lives in separate listener classes that get this activity. After the reveal
 * animations start, loadAds asks AdManager for a native ad. An ad already loaded is shown at once,
 * otherwise WifiCheckResultAdListener gets the load result. An interstitial is shown on top only
 * when a preference allows it and one is already ready.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adlibary.AdHolder;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

/**
 * Result of the Wi-Fi security check: safe or at risk for the checked network, a button back to
 * the Wi-Fi list to switch networks, the app-lock recommendation and a native ad.
 */
public class WifiCheckResultActivity extends BaseResultActivity {

    static final String NATIVE_AD_UNIT_ID = "YOUR_WIFI_CHECK_RESULT_AD_UNIT_ID";
    static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_WIFI_CHECK_INTERSTITIAL_AD_UNIT_ID";

    View expandedHeader;
    TextView collapsedTitle;
    TextView resultTitle;
    TextView resultSummary;
    View recommendCard;
    TextView appLockButton;
    String appLockStoreUrl = "https://play.google.com/store/apps/details?id=com.jalvavo.antivirus.applock.wifi";
    String checkWifiName;
    AdViewManager adViewManager;
    AdHolder loadedAd;
    /**
     * isAdLoading stays true until a native ad is found; canShowAd turns false in onDestroy.
     */
    boolean isAdLoading;
    boolean canShowAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_check_result);
        checkWifiName = getIntent().getStringExtra("wifi_check_ssid");
        // Any value other than 1, including a missing extra (default 0), gives the safe result.
        boolean risk = getIntent().getIntExtra("wifi_check_risk", 0) == 1;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        ((AppBarLayout) findViewById(R.id.app_bar)).addOnOffsetChangedListener(new WifiCheckOffsetListener(this));
        expandedHeader = findViewById(R.id.wifi_check_header);
        collapsedTitle = (TextView) findViewById(R.id.wifi_check_collapsed_title);
        resultTitle = (TextView) findViewById(R.id.wifi_check_result_title);
        resultSummary = (TextView) findViewById(R.id.wifi_check_result_summary);
        recommendCard = findViewById(R.id.wifi_check_recommend);
        appLockButton = (TextView) findViewById(R.id.wifi_check_applock_button);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);

        ((ImageView) findViewById(R.id.wifi_check_result_icon)).setImageResource(risk ? R.drawable.ic_wifi_unsec1 : R.drawable.item_signal_img_finished);
        resultTitle.setText(risk ? R.string.wifi_check_result_risk : R.string.wifi_check_result_safe);
        // Copies the text just set, so it must follow the previous line.
        collapsedTitle.setText(resultTitle.getText());
        resultSummary.setText(getString(risk ? R.string.wifi_check_summary_risk : R.string.wifi_check_summary_safe, checkWifiName));
        findViewById(R.id.wifi_check_switch).setOnClickListener(new WifiCheckSwitchListener(this));
        // The button label depends on whether that package is installed.
        appLockButton.setText(AppUtil.isAppInstalled(this, "com.jalvavo.antivirus.applock.wifi") ? R.string.app_open : R.string.app_install);
        appLockButton.setOnClickListener(new WifiCheckOpenListener(this));

        new WifiResultViews(this).reveal();
        loadAds();
    }

    private void loadAds() {
        adViewManager = new WifiCheckResultPickerView(this, this, R.layout.layout_monitor_ad_install,
                R.layout.layout_monitor_ad_content, R.layout.layout_monitor_ad_facebook);
        canShowAd = true;
        isAdLoading = true;
        loadedAd = AdManager.checkNow().loadAd(NATIVE_AD_UNIT_ID, new WifiCheckResultAdListener(this));
        // An ad already available from the load call is shown now; otherwise the screen waits for
        // the listener.
        if (loadedAd.nativeAd != null) {
            isAdLoading = false;
            showAd();
        }
        // The interstitial is not waited for: if it isn't ready now, it isn't shown from here.
        if (WifiBoosterPrefs.getInstance().isWifiCheckInsertAd() && AdManager.checkNow().isInterstitialReady(INTERSTITIAL_AD_UNIT_ID)) {
            AdManager.checkNow().showInterstitial(INTERSTITIAL_AD_UNIT_ID, new WifiCheckAdListener(this));
        }
    }

    /**
     * Binds the loaded native ad into adContainer and fades it in; without an ad nothing shows.
     */
    final void showAd() {
        // Also returns when the native-ad preference is off, even with an ad loaded.
        if (loadedAd == null || loadedAd.nativeAd == null || !WifiBoosterPrefs.getInstance().isWifiCheckNativeAd()) {
            return;
        }
        View adView = adViewManager.createAdView(loadedAd);
        if (adView == null) {
            return;
        }
        adViewManager.registerAdView(4098);
        // Clears the container first, so a repeated call replaces the ad view instead of adding a
        // second one.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.wifi_check_fade_in);
        animation.setAnimationListener(new WifiCheckFadeInListener(this, adContainer));
        adContainer.startAnimation(animation);
    }

    final void handleAdClosed() {
        // Drops the interstitial listener registered in loadAds once the interstitial is closed.
        AdManager.checkNow().clearInterstitialListener(INTERSTITIAL_AD_UNIT_ID);
    }

    @Override
    void onNoAdAvailable() {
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
        AppUtil.launchMainWithScoreDialog(-1);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Marks the screen as gone before the ad views are released.
        canShowAd = false;
        if (adViewManager != null) {
            adViewManager.destroy();
            // Nulled after destroy so it isn't used again.
            adViewManager = null;
        }
        super.onDestroy();
    }

    /**
     * Reveals the result texts, then the recommendation card.
     */
    static class WifiResultViews {
        final WifiCheckResultActivity activity;

        WifiResultViews(WifiCheckResultActivity activity) {
            this.activity = activity;
        }

        /**
         * Both animations start together: the title fades in while the recommendation card slides
         * up, and their listeners handle what happens after each ends.
         */
        void reveal() {
            Animation resultAnim = AnimationUtils.loadAnimation(activity, R.anim.wifi_check_fade_in);
            resultAnim.setAnimationListener(new WifiCheckRevealListener(this));
            activity.resultTitle.startAnimation(resultAnim);
            Animation cardAnim = AnimationUtils.loadAnimation(activity, R.anim.wifi_check_slide_up);
            cardAnim.setAnimationListener(new WifiCheckRecommendRevealListener(this));
            activity.recommendCard.startAnimation(cardAnim);
        }
    }
}
