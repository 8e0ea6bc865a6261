/*
 * Base for scan screens that starts loading ads as soon as the screen is created, for the
 * positions BaseResultActivity later reads through getInsertAdView, getNativeAdView and its
 * interstitial check. NBSpeedTestActivity loads an insert ad, every other subclass loads a native
 * ad, and all of them also load a full-screen interstitial. Request events are recorded at once. A
 * listener registered with AdManager in onCreate and removed in onDestroy records fill events,
 * with ids chosen by the concrete subclass.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.os.Bundle;

import adcore.AdListener;
import adcore.AdManager;
import adcore.model.AdLoadRequest;
import adcore.model.AdRequest;

import com.jalvavo.ads.provider.InsertAdProvider;
import com.jalvavo.ads.provider.NativeAdProvider;
import com.jalvavo.speedtest.netmaster.config.AppConfig;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.ultralad.ads.AdController;

public class BaseScanActivity extends BaseAppCompatActivity {

    private String TAG = getClass().getSimpleName();
    /**
     * Only load callbacks are handled here; show and click events are tracked by the result
     * screens.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onNativeAdLoaded(String s) {
            super.onNativeAdLoaded(s);
            trackNativeFill();
        }

        @Override
        public void onInsertAdLoaded(String s) {
            super.onInsertAdLoaded(s);
            trackInsertFill();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.addListener((AdManager.AdEventCallback) adListener);
        AdManager.addListener((AdManager.AdManagerCallback) adListener);

        // Each screen loads only one of the two in-page ad kinds: NBSpeedTestActivity requests the
        // insert position and all others the native position, each with its matching provider.
        if (((Object) this) instanceof NBSpeedTestActivity) {
            AdRequest request = new AdRequest(AppConfig.AdConfig.getInsertAdPos());
            AdController.Companion.getInstance(this).load(new AdLoadRequest(request, new InsertAdProvider()));
        } else {
            AdRequest request = new AdRequest(AppConfig.AdConfig.getNativeAdPos());
            AdController.Companion.getInstance(this).load(new AdLoadRequest(request, new NativeAdProvider()));
        }

        // Loaded for every subclass; BaseResultActivity.onCreate shows it only if it is ready by
        // then.
        AdController.Companion.getInstance(this).loadInterstitial(this, new AdRequest(AppConfig.AdConfig.getFullScreenAdPos()));

        trackRequest();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the two registrations in onCreate.
        if (adListener != null) {
            AdManager.removeListener((AdManager.AdManagerCallback) adListener);
            AdManager.removeListener((AdManager.AdEventCallback) adListener);
        }
    }

    // 广告请求埋点
    private void trackRequest() {
        // Both request ids are recorded each time, whichever ad kind onCreate loaded. A subclass
        // matching none of the checks records two empty ids.
        String nativeEventId = "";
        String insertEventId = "";
        if (((Object) this) instanceof NBSpeedTestActivity) {
            nativeEventId = "ads_speedtest_request";
            insertEventId = "ads_InsertSpeedtest_request";
        } else if (this instanceof BoosterScanActivity) {
            nativeEventId = "ads_boost_request";
            insertEventId = "ads_InsertBoost_request";
        } else if (this instanceof WifiCheckActivity) {
            nativeEventId = "ads_Security_request";
            insertEventId = "ads_InsertSecurity_request";
        }
        EventTracker.track(nativeEventId);
        EventTracker.track(insertEventId);
        AppLogger.info(TAG, "广告请求埋点：---> 原生："+nativeEventId + " ----> 插屏： " + insertEventId);

    }

    private void trackNativeFill() {
        // The first matching subclass wins; any other passes an empty id to EventTracker.
        String eventId = "";
        if (((Object) this) instanceof NBSpeedTestActivity) {
            eventId = "ads_speedtest_fill";
        } else if (this instanceof BoosterScanActivity) {
            eventId = "ads_boost_fill";
        } else if (this instanceof WifiCheckActivity) {
            eventId = "ads_Security_fill";
        }
        EventTracker.track(eventId);
        AppLogger.info(TAG, "原生广告请求成功埋点：---> " + eventId);

    }

    private void trackInsertFill() {
        String eventId = "";
        if (((Object) this) instanceof NBSpeedTestActivity) {
            eventId = "ads_InsertSpeedtest_fill";
        } else if (this instanceof BoosterScanActivity) {
            eventId = "ads_InsertBoost_fill";
        } else if (this instanceof WifiCheckActivity) {
            eventId = "ads_InsertSecurity_fill";
        }
        EventTracker.track(eventId);
        AppLogger.info(TAG, "插屏广告请求成功埋点：---> " + eventId);

    }
}
