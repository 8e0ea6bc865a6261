package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adlibary.AdHolder;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

/**
 * Result of a boost: how many apps were boosted and by how much the speed improved, a native ad
 * below, and a button that leads on to the speed test (or back home when the boost started from
 * the home tab).
 */
public class BoosterResultActivity extends BaseResultActivity {
    static final String AD_UNIT_ID = "YOUR_BOOSTER_RESULT_AD_UNIT_ID";
    static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_BOOSTER_RESULT_INTERSTITIAL_AD_UNIT_ID";

    BoosterResultCounterView adLayout;
    AdHolder loadedAd;
    boolean adLoading = false;
    /**
     * Set once the result is shown; an ad that loads earlier waits in loadedAd until then.
     */
    boolean canShowAd = false;
    /**
     * The boost was started from the home tab's card, so the button returns there.
     */
    boolean fromHome = false;
    boolean cpuToBooster = false;
    Button resultButton;
    TextView firstResultView;
    TextView secondResultView;
    ImageView resultImage;
    ResultLayoutHolder holder = new ResultLayoutHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster_result);
        getWindow().setBackgroundDrawable(null);

        Intent intent = getIntent();
        int appsNum = intent.getIntExtra("booster_apps_num", 0);
        String speedImproved = intent.getStringExtra("booster_speed_improved");
        cpuToBooster = intent.getBooleanExtra("cpu_to_booster", false);
        fromHome = intent.getIntExtra("booster_entry", -1) == 0;
        if (cpuToBooster) {
            // The device-info tab hides its optimize button for 15 minutes and shows the lowered
            // memory figure meanwhile.
            WifiBoosterPrefs.getInstance().recordLastCpuBtnShowTime();
            WifiBoosterPrefs.getInstance().setCpuNeedShowFakeMem(true);
        }

        initViews();
        // Nothing to boost (the scan found no app) reads as an already optimized phone.
        if (appsNum == 0) {
            firstResultView.setText(R.string.boost_result_all);
            secondResultView.setVisibility(View.GONE);
        } else {
            firstResultView.setText(getResources().getQuantityString(R.plurals.boost_result_apps, appsNum, appsNum));
            secondResultView.setText(getString(R.string.boost_result_speed, speedImproved == null ? "" : speedImproved));
        }
        resultButton.setText(fromHome ? R.string.boost_result_home : R.string.boost_result_speed_test);
        resultButton.setOnClickListener(new BoosterResultClickListener(this));

        loadAd();
        startRevealAnimation();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.booster_result_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setElevation(0.0F);
        }
        setTitle(R.string.home_wifi_booster_title);
        resultImage = (ImageView) findViewById(R.id.booster_result_img);
        firstResultView = (TextView) findViewById(R.id.booster_result_first);
        secondResultView = (TextView) findViewById(R.id.booster_result_second);
        resultButton = (Button) findViewById(R.id.booster_result_button);
        adContainer = (FrameLayout) findViewById(R.id.booster_result_ad_container);

        resultImage.setVisibility(View.INVISIBLE);
        firstResultView.setVisibility(View.INVISIBLE);
        secondResultView.setVisibility(View.INVISIBLE);
        resultButton.setVisibility(View.INVISIBLE);
    }

    private void loadAd() {
        adLayout = new BoosterResultCounterView(this, this, R.layout.layout_monitor_ad_install,
                R.layout.layout_monitor_ad_content, R.layout.layout_monitor_ad_facebook);
        AdHolder adHolder = AdManager.getInstance().loadAd(AD_UNIT_ID, new BoosterResultAdLoadListener(this));
        if (adHolder.nativeAd != null) {
            loadedAd = adHolder;
        } else {
            adLoading = true;
        }
        if (AdManager.getInstance().isInterstitialReady(INTERSTITIAL_AD_UNIT_ID)) {
            AdManager.getInstance().showInterstitial(INTERSTITIAL_AD_UNIT_ID, new BoosterResultHkAdListener(this));
        }
    }

    private void startRevealAnimation() {
        Animation imageAnim = AnimationUtils.loadAnimation(this, R.anim.booster_res_anim);
        imageAnim.setAnimationListener(new ViewRevealAnimationListener(this, resultImage));
        resultImage.startAnimation(imageAnim);

        Animation textAnim = AnimationUtils.loadAnimation(this, R.anim.booster_res_anim);
        textAnim.setAnimationListener(new ResultViewsRevealListener(holder));
        firstResultView.startAnimation(textAnim);
        secondResultView.startAnimation(textAnim);

        Animation buttonAnim = AnimationUtils.loadAnimation(this, R.anim.booster_res_up);
        buttonAnim.setAnimationListener(new ResultButtonRevealListener(holder));
        resultButton.startAnimation(buttonAnim);

        // The base class binds the newer SDK's native ad if it has one, else calls onNoAdAvailable.
        showAdIfNeeded();
    }

    @Override
    void onNoAdAvailable() {
        canShowAd = true;
        if (loadedAd != null) {
            showAd();
        }
    }

    final void showAd() {
        if (loadedAd == null || loadedAd.nativeAd == null) {
            return;
        }
        View adView = adLayout.createAdView(loadedAd);
        if (adView != null) {
            adLayout.registerAdView(4098);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The interstitial was closed: its listener is dropped and the result screen stays.
     */
    final void handleAdClosed() {
        AppLogger.info("booster result ad:", "handle closed");
        AdManager.getInstance().clearInterstitialListener(INTERSTITIAL_AD_UNIT_ID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (cpuToBooster) {
            // Back to the device-info tab the boost was started from.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("cpu_to_booster", true);
            startActivity(intent);
        } else {
            AppUtil.launchMainWithScoreDialog(-1);
        }
        AdManager.getInstance().clearClickRecords();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (adLayout != null) {
            adLayout.destroy();
        }
        AdManager.getInstance().clearInterstitialListener(INTERSTITIAL_AD_UNIT_ID);
        super.onDestroy();
    }

    /**
     * Gives the reveal listeners the activity whose result views they show.
     */
    class ResultLayoutHolder {
        final BoosterResultActivity activity = BoosterResultActivity.this;
    }
}
