/*
 * Base for result screens: it shows a full-screen interstitial on creation if one is ready, places
 * a native ad into adContainer and reveals the result and ad views in a timed sequence.
 * showAdIfNeeded binds the ad, then hideAdViews makes the ad pieces invisible and posts the first
 * handler message. Each handler step animates its views and schedules the next, and the last step
 * sets the insertAdShown flag. One AdListener is registered with AdManager in onCreate and removed
 * in onDestroy. It turns ad load, show and click callbacks into analytics events whose ids depend
 * on the concrete subclass.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.widget.Toolbar;

import adcore.AdListener;
import adcore.AdManager;
import adcore.model.AdRequest;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.config.AppConfig;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.utils.LockerNavigator;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.ultralad.ads.AdController;

public abstract class BaseResultActivity extends BaseAppCompatActivity {
    /**
     * The handler steps run in the order 6, 0, 1, 2, 3, 4, 5; the numeric values only tell the
     * messages apart and do not set that order.
     */
    private static final int MSG_SHOW_RESULT_TEXTS = 0;
    private static final int MSG_SHOW_AD_TEXT = 1;
    private static final int MSG_SHOW_AD_IMG = 2;
    private static final int MSG_SHOW_AD_BUTTON = 3;
    private static final int MSG_SHOW_TOOLBAR = 4;
    private static final int MSG_TRY_SHOW_INSERT_AD = 5;
    private static final int MSG_SHOW_FOOTER_VIEW = 6;

    private String TAG = getClass().getSimpleName();
    /**
     * These package-private view fields are not assigned here, except the ad views set in
     * bindNativeAd, so subclasses fill them. The animation steps skip any that are null, but
     * bindNativeAd uses adContainer without a null check.
     */
    View adIconView;
    TextView adTitleView;
    TextView adTextView;
    TextView headerTextView;
    TextView resultTitleView;
    TextView resultDetailView;
    TextView resultValueView;
    TextView resultLabelView;
    Toolbar toolbar;
    FrameLayout adContainer;
    View adFlashView;
    View adIconFlashView;
    RelativeLayout adImageLayout;
    RelativeLayout adButtonLayout;
    View adView;
    TextView footerView;
    TextView detailTextView;

    /**
     * Built with this activity; ResultHandler drops each message once isActivityGone reports the
     * activity gone.
     */
    ResultHandler handler = new ResultHandler(this);
    /**
     * Set only after a native ad view is attached; while it is false, each showAdIfNeeded call
     * tries to bind again.
     */
    private boolean adBound = false;
    /**
     * Guards hideAdViews so the reveal sequence starts once; it is protected, so subclasses can
     * read or set it.
     */
    protected boolean adHidden = false;
    /**
     * Set by the last reveal step, about 3.5 seconds after the sequence starts; nothing in this
     * class reads it.
     */
    protected boolean insertAdShown = false;
    /**
     * One listener object serves both AdManager callback interfaces; each callback first runs the
     * AdListener implementation, then records the matching event.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onNativeAdLoaded(String s) {
            super.onNativeAdLoaded(s);
            trackNativeFill();
        }

        @Override
        public void onNativeAdClicked(String s) {
            super.onNativeAdClicked(s);
            trackNativeClick();
        }


        @Override
        public void onInsertAdLoaded(String s) {
            super.onInsertAdLoaded(s);
            trackInsertFill();
        }

        @Override
        public void onInsertAdShown(String s) {
            super.onInsertAdShown(s);
            trackInsertShow();
        }

        @Override
        public void onInsertAdClicked(String s) {
            super.onInsertAdClicked(s);
            trackInsertClick();
        }
    };

    /**
     * Subclasses not matched here pass an empty event id to EventTracker.track. The same rule holds
     * for the other track methods below.
     */
    private void trackNativeShow(){
        String eventId = "";
        // The checks run in order and the first matching subclass decides the id. The cast to
        // Object lets each instanceof compile even for a class type unrelated to this one.
        if (((Object) this) instanceof NBResultActivity) {
            eventId = "ads_speedtest_show";
        } else if (this instanceof BoosterResultActivity){
            eventId = "ads_boost_show";
        } else if (this instanceof WifiCheckResultActivity){
            eventId = "ads_Security_show";
        } else if (this instanceof VpnResultActivity){
            eventId = "ads_VPN_show";
        }
        // Called only from bindNativeAd after the ad view is added, while the other track methods
        // run from AdListener callbacks.
        EventTracker.track(eventId);
        AppLogger.info(TAG, "原生广告展示埋点：---> " + eventId);
    }

    private void trackNativeFill(){
        String eventId = "";
        if (((Object) this) instanceof NBResultActivity) {
            eventId = "ads_speedtest_fill";
        } else if (this instanceof BoosterResultActivity){
            eventId = "ads_boost_fill";
        } else if (this instanceof WifiCheckResultActivity){
            eventId = "ads_Security_fill";
        } else if (this instanceof VpnResultActivity){
            eventId = "ads_VPN_fill";
        }
        EventTracker.track(eventId);
        AppLogger.info(TAG, "原生广告请求成功埋点：---> " + eventId);
    }

    private void trackNativeClick(){
        String eventId = "";
        if (((Object) this) instanceof NBResultActivity) {
            eventId = "ads_speedtest_click";
        } else if (this instanceof BoosterResultActivity){
            eventId = "ads_boost_click";
        } else if (this instanceof WifiCheckResultActivity){
            eventId = "ads_Security_click";
        } else if (this instanceof VpnResultActivity){
            eventId = "ads_VPN_click";
        }
        EventTracker.track(eventId);
        AppLogger.info(TAG, "原生广告点击埋点：---> " + eventId);


    }

    private void trackInsertFill(){
        String eventId = "";
        if (((Object) this) instanceof NBResultActivity) {
            eventId = "ads_InsertSpeedtest_fill";
        } else if (this instanceof BoosterResultActivity){
            eventId = "ads_InsertBoost_fill";
        } else if (this instanceof WifiCheckResultActivity){
            eventId = "ads_InsertSecurity_fill";
        } else if (this instanceof VpnResultActivity){
            eventId = "ads_InsertVPN_fill";
        }
        EventTracker.track(eventId);
        AppLogger.info(TAG, "插屏广告请求成功埋点：---> " + eventId);
    }

    private void trackInsertShow(){
        String eventId = "";
        if (((Object) this) instanceof NBResultActivity) {
            eventId = "ads_InsertSpeedtest_show";
        } else if (this instanceof BoosterResultActivity){
            eventId = "ads_InsertBoost_show";
        } else if (this instanceof WifiCheckResultActivity){
            eventId = "ads_InsertSecurity_show";
        } else if (this instanceof VpnResultActivity){
            eventId = "ads_InsertVPN_show";
        }
        EventTracker.track(eventId);
        AppLogger.info(TAG, "插屏广告展示埋点：---> " + eventId);
    }

    private void trackInsertClick(){
        String eventId = "";
        if (((Object) this) instanceof NBResultActivity) {
            eventId = "ads_InsertSpeedtest_click";
        } else if (this instanceof BoosterResultActivity){
            eventId = "ads_InsertBoost_click";
        } else if (this instanceof WifiCheckResultActivity){
            eventId = "ads_InsertSecurity_click";
        } else if (this instanceof VpnResultActivity){
            eventId = "ads_InsertVPN_click";
        }
        EventTracker.track(eventId);
        AppLogger.info(TAG, "插屏广告点击埋点：---> " + eventId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The casts choose the addListener overload, so the same object is registered once per
        // callback interface; onDestroy removes both registrations.
        AdManager.addListener((AdManager.AdEventCallback) adListener);
        AdManager.addListener((AdManager.AdManagerCallback) adListener);

        String pos = AppConfig.AdConfig.getFullScreenAdPos();

        AdController adController = AdController.Companion.getInstance(getApplicationContext());
        AdRequest request = new AdRequest(pos);
        // Nothing is loaded here. The interstitial shows only if one is already ready for the
        // full-screen position, which BaseScanActivity requests through loadInterstitial;
        // otherwise the screen opens without it.
        if (adController.isAdReady(request)) {
            adController.showInterstitial(this, new AdRequest(pos));
        }
    }

    public View getInsertAdView() {
        AdRequest request = new AdRequest(AppConfig.AdConfig.getInsertAdPos());
        request.setShowView(true);
        View adContentView = AdController.Companion.getInstance(this).getAdView(request);
        return adContentView;
    }

    public boolean isInsertAdReady() {
        AdRequest request = new AdRequest(AppConfig.AdConfig.getInsertAdPos());
        return AdController.Companion.getInstance(this).isAdReady(request);
    }

    /**
     * Mirrors getInsertAdView for the native position; bindNativeAd treats a null return as no ad.
     */
    public View getNativeAdView() {
        AdRequest request = new AdRequest(AppConfig.AdConfig.getNativeAdPos());
        request.setShowView(true);
        View adContentView = AdController.Companion.getInstance(this).getAdView(request);
        return adContentView;
    }

    public boolean isNativeAdReady() {
        AdRequest request = new AdRequest(AppConfig.AdConfig.getNativeAdPos());
        return AdController.Companion.getInstance(this).isAdReady(request);
    }

    private void bindNativeAd() {
        View adView = getNativeAdView();
        if (adView != null) {
            // The parts are looked up inside the returned ad view, so an id missing from that
            // layout leaves its field null, which the hiding and animation code tolerates.
            adIconView = adView.findViewById(R.id.native_ad_icon_image);
            adTitleView = (TextView) adView.findViewById(R.id.native_ad_title);
            adTextView = (TextView) adView.findViewById(R.id.native_ad_text);
            adImageLayout = (RelativeLayout) adView.findViewById(R.id.ad_img_anim);
            adButtonLayout = (RelativeLayout) adView.findViewById(R.id.ad_btn);
            adFlashView = adView.findViewById(R.id.ad_flash);
            adIconFlashView = adView.findViewById(R.id.ad_icon_flash);
            // The container is emptied first, so a second bind replaces the earlier ad view
            // instead of stacking on it.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adBound = true;

            trackNativeShow();
        } else {
            // adBound stays false here, so a later showAdIfNeeded call tries again.
            onNoAdAvailable();
        }
    }

    /**
     * Subclasses decide what the screen shows when no native ad view can be obtained.
     */
    abstract void onNoAdAvailable();

    /**
     * Binding happens once, but hideAdViews runs even when no ad was bound. The footer and result
     * texts are still revealed, and the ad steps find null views and skip them.
     */
    public void showAdIfNeeded() {
        if (adBound) {
            return;
        }

        bindNativeAd();
        hideAdViews();
    }

    /**
     * INVISIBLE, unlike GONE, keeps each view's layout space, so the later fade-ins happen in
     * place without shifting the layout.
     */
    public void hideAdViews() {

        if (adHidden) {
            return;
        }
        if (adIconView != null) {
            adIconView.setVisibility(View.INVISIBLE);
        }
        if (adTitleView != null) {
            adTitleView.setVisibility(View.INVISIBLE);
        }
        if (adTextView != null) {
            adTextView.setVisibility(View.INVISIBLE);
        }
        if (adImageLayout != null) {
            adImageLayout.setVisibility(View.INVISIBLE);
        }
        if (adButtonLayout != null) {
            adButtonLayout.setVisibility(View.INVISIBLE);
        }

        // Starts the timed chain. With the delays below, the steps fire at about 0 ms footer, 500
        // ms result texts, 1200 ms ad text, 1700 ms ad image, 2200 ms ad button, 2700 ms toolbar
        // and 3500 ms insertAdShown.
        handler.sendEmptyMessage(MSG_SHOW_FOOTER_VIEW);
        adHidden = true;
    }

    /**
     * Runs one step per message. Each step removes pending copies of its own message before
     * posting the next, so an already queued duplicate is dropped instead of replaying the step.
     */
    private class ResultHandler extends WeakActivityHandler {

        private ResultHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity is gone the chain stops here, because no later step is posted.
            if (isActivityGone()) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_RESULT_TEXTS:
                    animateResultTexts();
                    break;
                case MSG_SHOW_AD_TEXT:
                    animateAdText();
                    break;
                case MSG_SHOW_AD_IMG:
                    animateAdImage();
                    break;
                case MSG_SHOW_AD_BUTTON:
                    animateAdButton();
                    break;
                case MSG_SHOW_TOOLBAR:
                    fadeInToolbar();
                    break;
                case MSG_TRY_SHOW_INSERT_AD:
                    // The final step only sets the flag; this handler shows no ad.
                    insertAdShown = true;
                    removeMessages(MSG_TRY_SHOW_INSERT_AD);
                    break;
                case MSG_SHOW_FOOTER_VIEW:
                    animateFooterIn();
                    break;
            }
        }
    }

    private void fadeInToolbar() {

        // Both flash views are set only by bindNativeAd, so they keep whatever value the last bind
        // gave them.
        LockerNavigator.startFlash(adFlashView, 1);
        LockerNavigator.startFlash(adIconFlashView, 2);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The toolbar becomes VISIBLE only when the fade ends; until then it keeps the
                // visibility the subclass gave it.
                if (toolbar != null) {
                    toolbar.clearAnimation();
                    toolbar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        if (toolbar != null) {
            toolbar.startAnimation(animation);
        }

        handler.removeMessages(MSG_SHOW_TOOLBAR);
        // 100 * 8 = 800 ms after the toolbar fade starts, the last step marks insertAdShown.
        handler.sendEmptyMessageDelayed(MSG_TRY_SHOW_INSERT_AD, 100 * 8);
    }

    private void animateAdButton() {
        animateIn(adButtonLayout, R.anim.booster_res_up);
        handler.removeMessages(MSG_SHOW_AD_BUTTON);
        handler.sendEmptyMessageDelayed(MSG_SHOW_TOOLBAR, 100 * 5);
    }

    private void animateAdImage() {
        animateIn(adImageLayout, R.anim.booster_res_up);
        handler.removeMessages(MSG_SHOW_AD_IMG);
        handler.sendEmptyMessageDelayed(MSG_SHOW_AD_BUTTON, 100 * 5);
    }

    private void animateAdText() {
        animateIn(adIconView, R.anim.booster_res_up);
        animateIn(adTitleView, R.anim.booster_res_up);
        animateIn(adTextView, R.anim.booster_res_up);
        handler.removeMessages(MSG_SHOW_AD_TEXT);
        handler.sendEmptyMessageDelayed(MSG_SHOW_AD_IMG, 100 * 5);
    }

    private void animateFooterIn() {
        handler.removeMessages(MSG_SHOW_FOOTER_VIEW);
        animateIn(footerView, R.anim.booster_res_anim);
        handler.sendEmptyMessageDelayed(MSG_SHOW_RESULT_TEXTS, 100 * 5);
    }

    private void animateResultTexts() {
        animateIn(resultLabelView, R.anim.booster_res_anim);
        animateIn(resultValueView, R.anim.booster_res_anim);
        animateIn(resultTitleView, R.anim.booster_res_anim);
        animateIn(resultDetailView, R.anim.booster_res_anim);
        handler.removeMessages(MSG_SHOW_RESULT_TEXTS);
        handler.sendEmptyMessageDelayed(MSG_SHOW_AD_TEXT, 100 * 7);
    }

    /**
     * Null views are skipped, so a step may animate only some of its views. A view becomes VISIBLE
     * only when its animation ends, and clearAnimation then detaches the finished animation.
     */
    private void animateIn(final View view, int resId) {
        if (view == null) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(this, resId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        // Removes the two registrations made in onCreate, so AdManager stops reporting ad events
        // to this destroyed activity.
        super.onDestroy();
        if (adListener != null) {
            AdManager.removeListener((AdManager.AdManagerCallback) adListener);
            AdManager.removeListener((AdManager.AdEventCallback) adListener);
        }
    }
}
