/*
 * Shows the outcome of a signal boost: onCreate asks AdManager for a native ad, picks the ad
 * layout or the plain result layout depending on whether one came back, records the current time
 * as the last signal use, then fills the before and after strengths from WifiBoosterPrefs and
 * starts a fade animation on the signal image. loadAd must run first because it calls
 * setContentView and initViews, which every later step reads. Back and the home arrow both go to
 * the main screen and clear ad click records.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adlibary.AdHolder;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.hawk.android.adsdk.ads.HKNativeAd;

public class SignalBoostResultActivity extends BaseAppCompatActivity {

    ImageView imgSignal;
    ImageView midImg;
    ImageView adIcon;
    ImageView adImage;
    ImageView adFlash;
    LinearLayout topLayout;
    RelativeLayout adButton;
    RelativeLayout adImageLayout;
    TextView beforeData;
    TextView afterData;
    TextView adName;
    TextView adContent;
    TextView adButtonText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadAd();
        // Stamped on every creation of this screen, whether or not an ad loaded.
        WifiBoosterPrefs.getInstance().setLastSignalUsedTime(System.currentTimeMillis());
        getWindow().setBackgroundDrawable(null);

        showResult();
        playFadeAnimation();
    }

    private void loadAd() {
        // The returned holder decides the layout: a non-null nativeAd selects signal_res_ad and
        // binds it; otherwise the plain layout is used and only then does adButton get a click
        // listener, so in the ad layout this class sets no listener on adButton.
        AdHolder holder = AdManager.checkNow().loadAd("YOUR_SIGNAL_AD_UNIT_ID", new SignalBoostAdListener(this));
        if (holder.nativeAd != null) {
            setContentView(R.layout.signal_res_ad);
            initViews();
            bindAd(holder.nativeAd);
        } else {
            setContentView(R.layout.activity_signal_boost_result);
            initViews();
            setupClick();
        }
    }

    /**
     * Called after setContentView in both branches of loadAd, so each layout must hold the toolbar
     * and the ids whose views are made INVISIBLE below, or those calls fail on a null view.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.signal_res_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        imgSignal = (ImageView) findViewById(R.id.signal_img);
        topLayout = (LinearLayout) findViewById(R.id.signal_top);
        beforeData = (TextView) findViewById(R.id.signal_res_before_data);
        midImg = (ImageView) findViewById(R.id.signal_res_mid_img);
        afterData = (TextView) findViewById(R.id.signal_res_after_data);

        adButton = (RelativeLayout) findViewById(R.id.ad_btn);
        adIcon = (ImageView) findViewById(R.id.ad_icon);
        adName = (TextView) findViewById(R.id.ad_name);
        adContent = (TextView) findViewById(R.id.ad_content);
        adImageLayout = (RelativeLayout) findViewById(R.id.ad_img_lay);
        adImage = (ImageView) findViewById(R.id.ad_img);
        adButtonText = (TextView) findViewById(R.id.ad_btn_txt);
        adFlash = (ImageView) findViewById(R.id.ad_flash);

        // INVISIBLE rather than GONE keeps these views' space, so showing them later does not
        // shift the layout.
        imgSignal.setVisibility(View.INVISIBLE);
        topLayout.setVisibility(View.INVISIBLE);
        adIcon.setVisibility(View.INVISIBLE);
        adName.setVisibility(View.INVISIBLE);
        adContent.setVisibility(View.INVISIBLE);
        adImageLayout.setVisibility(View.INVISIBLE);
    }

    private void showResult() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setElevation(0.0F);
        }
        // A fade strength of -1 means only the real strength is shown
        if (-1 == WifiBoosterPrefs.getInstance().getSignalFadeStrength()) {
            AppLogger.debug("signal res in 15: fade, real: ", (WifiBoosterPrefs.getInstance().getSignalFadeStrength() + ", " + WifiBoosterPrefs.getInstance().getSignalRealStrength()));
            beforeData.setText(WifiBoosterPrefs.getInstance().getSignalRealStrength() + "%");
            midImg.setVisibility(View.GONE);
            afterData.setVisibility(View.GONE);
        } else {
            // With a stored fade of 40 and real of 75 the screen reads 40% then 75%; with both at
            // 60 only 60% shows and the middle image and after text are hidden, as in the -1 case.
            int fadeStrength = WifiBoosterPrefs.getInstance().getSignalFadeStrength();
            int realStrength = WifiBoosterPrefs.getInstance().getSignalRealStrength();
            AppLogger.debug("signal res after 15: fade, real: ", (fadeStrength + ", " + realStrength));
            if (fadeStrength == realStrength) {
                beforeData.setText(realStrength + "%");
                midImg.setVisibility(View.GONE);
                afterData.setVisibility(View.GONE);
            } else {
                beforeData.setText(fadeStrength + "%");
                afterData.setText(realStrength + "%");
            }
        }
    }

    private void playFadeAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.booster_anim_fade);
        animation.setAnimationListener(new SignalBoostAnimationListener(this));
        // Started on imgSignal even though initViews left it INVISIBLE;
        // SignalBoostAnimationListener receives this activity and the animation's callbacks.
        imgSignal.startAnimation(animation);
    }

    private void setupClick() {
        adButton.setOnClickListener(new SignalBoostResultClickListener(this));
    }

    /**
     * Sets the ad's listener first, then copies icon, headline, body, first image and
     * call-to-action into the five ad views, branching on which of three checked types the wrapped
     * ad is; an ad of none of them leaves the views as the layout defined them.
     */
    private void bindAd(HKNativeAd nativeAd) {
        nativeAd.setNativeAdListener(new SignalBoostNativeAdListener(this));

        try {
            if (nativeAd.getAd() instanceof NativeAppInstallAd) {
                NativeAppInstallAd installAd = (NativeAppInstallAd) nativeAd.getAd();
                adIcon.setImageDrawable(installAd.getIcon().getDrawable());
                adName.setText(installAd.getHeadline());
                adContent.setText(installAd.getBody());
                // get(0) needs at least one image; an empty list throws, the catch below prints
                // it, and the call-to-action text is then left unset.
                adImage.setImageDrawable(installAd.getImages().get(0).getDrawable());
                adButtonText.setText(installAd.getCallToAction());

            } else if (nativeAd.getAd() instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) nativeAd.getAd();
                adIcon.setImageDrawable(contentAd.getLogo().getDrawable());
                adName.setText(contentAd.getHeadline());
                adContent.setText(contentAd.getBody());
                adImage.setImageDrawable(contentAd.getImages().get(0).getDrawable());
                adButtonText.setText(contentAd.getCallToAction());
            } else if (nativeAd.getAd() instanceof com.facebook.ads.ac) {
                com.facebook.ads.ac fbAd = (com.facebook.ads.ac) nativeAd.getAd();
                adIcon.setImageDrawable(Drawable.createFromPath(fbAd.e().a()));
                adName.setText(fbAd.h());
                adContent.setText(fbAd.j());
                adImage.setImageDrawable(Drawable.createFromPath(fbAd.f().a()));
                adButtonText.setText(fbAd.k());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();

                break;

            default:
                break;
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // Same -1 argument and click-record clearing as SignalBoostActivity's back handling,
        // without an animation stop since this screen has no boost view.
        AppUtil.launchMainWithScoreDialog(-1);
        AdManager.checkNow().clearClickRecords();
        finish();
    }
}
