/*
 * Every path through onCreate ends in exactly one handled message, 0 or 1, and its handling calls
 * openNext, which starts the next screen and finishes this one. SplashAdListener is given the same
 * handler for the later ad outcome. onDestroy empties the queue, so a delayed message cannot open
 * a screen after this one is gone.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adlibary.AdHolder;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import java.lang.ref.WeakReference;

/**
 * Launcher screen. Plays the logo animation, then goes to MainActivity. When the cloud config
 * enables the splash ad, it waits up to AD_TIMEOUT ms for it: a loaded ad (message 1) opens
 * AdStartupActivity, a failure or the timeout (message 0) opens MainActivity.
 */
public class SplashActivity extends BaseAppCompatActivity {

    static final String SPLASH_AD_ID = "YOUR_SPLASH_AD_ID";
    private static final long SPLASH_TIME = 1500;
    private static final long AD_TIMEOUT = 3000;

    SplashHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        View logo = findViewById(R.id.splash_logo);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_logo);
        animation.setAnimationListener(new SplashAnimationListener(this, logo));
        logo.startAnimation(animation);

        handler = new SplashHandler(this);
        if (WifiBoosterPrefs.getInstance().isSplashAd()) {
            // The timeout is queued before the load starts. Whichever message arrives first wins,
            // and the isFinishing check drops the other.
            handler.sendEmptyMessageDelayed(0, AD_TIMEOUT);
            AdHolder holder = AdManager.checkNow().loadAd(SPLASH_AD_ID, new SplashAdListener(handler));
            // loadAd can return a holder whose ad is already there. In that case the queued 3000
            // ms timeout is removed and 1 is posted at once.
            if (holder.nativeAd != null) {
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessageDelayed(0, SPLASH_TIME);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    final void openNext(boolean showAd) {
        Intent intent;
        if (showAd) {
            intent = new Intent(this, AdStartupActivity.class);
            // AdStartupActivity receives SPLASH_AD_ID, the same id the ad was loaded with here.
            intent.putExtra(AdStartupActivity.EXTRA_AD_ID, SPLASH_AD_ID);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * 1: the splash ad is loaded; 0: no ad (failure, timeout or ads off).
     */
    static class SplashHandler extends Handler {

        /**
         * A weak reference, so a delayed message does not keep the activity alive; get() returns
         * null once it is collected.
         */
        private final WeakReference<SplashActivity> activityRef;

        SplashHandler(SplashActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            // After the first openNext calls finish, isFinishing is true, so any later 0 or 1 is
            // ignored.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.openNext(msg.what == 1);
        }
    }
}
