package com.jalvavo.speedtest.netmaster.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adlibary.AdHolder;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;

/**
 * Shown after the VPN was disconnected: the result, a button to open or install the VPN app, and a
 * native ad below.
 */
public class VpnResultActivity extends BaseResultActivity {

    static final String AD_UNIT_ID = "YOUR_VPN_RESULT_AD_UNIT_ID";

    View resultLayout;
    TextView vpnButton;
    AdViewManager adViewManager;
    AdHolder loadedAd;
    boolean isAdLoading = false;
    /**
     * Set once the result is shown; an ad that loads earlier waits in loadedAd until then.
     */
    boolean canShowAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_result);

        toolbar = (Toolbar) findViewById(R.id.vpn_result_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setElevation(0.0F);
        }
        setTitle(R.string.vpn_activity_title);

        resultLayout = findViewById(R.id.vpn_result_layout);
        vpnButton = (TextView) findViewById(R.id.vpn_result_button);
        adContainer = (FrameLayout) findViewById(R.id.vpn_result_ad_container);

        vpnButton.setText(AppUtil.isAppInstalled(this, "com.jalvavo.proxy.freevpn") ? R.string.app_open : R.string.app_install);
        vpnButton.setOnClickListener(new VpnResultOpenListener(this));

        loadAd();
        new VpnResultViews().reveal();
        // The base class binds the newer SDK's native ad if it has one, else calls onNoAdAvailable.
        showAdIfNeeded();
    }

    private void loadAd() {
        adViewManager = new VpnResultPickerView(this, this, R.layout.layout_monitor_ad_install,
                R.layout.layout_monitor_ad_content, R.layout.layout_monitor_ad_facebook);
        loadedAd = AdManager.checkNow().loadAd(AD_UNIT_ID, new VpnResultAdListener(this));
        isAdLoading = loadedAd.nativeAd == null;
    }

    @Override
    void onNoAdAvailable() {
        canShowAd = true;
        if (loadedAd != null) {
            showAd();
        }
    }

    /**
     * Binds the loaded native ad into adContainer and fades it in; without an ad nothing shows.
     */
    final void showAd() {
        if (loadedAd == null || loadedAd.nativeAd == null || adViewManager == null) {
            return;
        }
        View adView = adViewManager.createAdView(loadedAd);
        if (adView == null) {
            return;
        }
        adViewManager.registerAdView(4098);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade);
        animation.setAnimationListener(new VpnResultFadeInListener(this, adContainer));
        adContainer.startAnimation(animation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        canShowAd = false;
        if (adViewManager != null) {
            adViewManager.destroy();
            adViewManager = null;
        }
        super.onDestroy();
    }

    /**
     * Reveals the result layout; its listener makes it visible when the animation ends.
     */
    class VpnResultViews {
        final VpnResultActivity activity = VpnResultActivity.this;

        void reveal() {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.booster_res_anim);
            animation.setAnimationListener(new VpnResultAnimationListener(this));
            activity.resultLayout.startAnimation(animation);
        }
    }
}
