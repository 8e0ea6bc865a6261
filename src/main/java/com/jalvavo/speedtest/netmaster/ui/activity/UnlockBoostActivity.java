/*
 * After onCreate, every step runs as a message on one main-looper handler, so each step starts
 * only when the previous animation or thread reports back. Two flags carry state between the
 * steps. resultShown splits the two passes through onStepEnd and also decides whether Back asks
 * before leaving. adShown keeps the ad from being added twice. onDestroy clears queued messages,
 * the exit dialog and the ad view.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adlibary.AdHolder;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.process.AppDetail;
import com.jalvavo.speedtest.netmaster.sqlite.AppDatabase;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.utils.AppPrefs;
import com.jalvavo.speedtest.netmaster.utils.MemoryUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import java.util.List;

/**
 * The boost that runs after the lock screen is swiped away: the icon spins (message 1), the
 * background apps due for a boost are stopped (2), the scan view fades (3), the result pulses in
 * (3 again), then an ad if one came (4) or the screen closes by itself (5). Back while boosting
 * asks whether to turn protection off.
 */
public class UnlockBoostActivity extends BaseAppCompatActivity {

    static final String TAG = "UnlockBoost";
    private static final String AD_ID = "a2cba4cf1e6c45db9211012c8b931a94";

    /**
     * Null when the unlock-boost ad preference is off. Otherwise its nativeAd stays null until an
     * ad loads, and both are checked before 4 is posted or the ad is bound.
     */
    AdHolder adWrapper;
    /**
     * False until the first message 3. While it is false, Back opens the exit dialog instead of
     * leaving.
     */
    boolean resultShown;
    UnlockBoostHandler handler;
    ImageView boostIcon;
    View scanView;
    View resultView;
    private TextView resultText;
    private ViewGroup adContainer;
    private UnlockBoostFunnelView adViewManager;
    private boolean adShown;
    private AlertDialog exitDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, UnlockBoostActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets start be called from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_boost);
        boostIcon = (ImageView) findViewById(R.id.unlock_boost_icon);
        scanView = findViewById(R.id.unlock_boost_scan);
        resultView = findViewById(R.id.unlock_boost_result);
        resultText = (TextView) findViewById(R.id.unlock_boost_result_text);
        adContainer = (ViewGroup) findViewById(R.id.unlock_boost_ad_layout);
        handler = new UnlockBoostHandler(this);
        EventTracker.logEvent("unlock_boost_show");

        // The ad is requested alongside the animation, so it has the whole boost to load before
        // onStepEnd looks at it.
        if (AppPrefs.getInstance().isUnlockBoostAdEnabled()) {
            adWrapper = AdManager.checkNow().loadAd(AD_ID, new UnlockBoostAdListener(this));
        }

        Animation spin = AnimationUtils.loadAnimation(this, R.anim.unlock_boost_rotate);
        spin.setAnimationListener(new UnlockBoostAnimationListener(this));
        boostIcon.startAnimation(spin);
    }

    /**
     * Runs off the main thread; answers with message 2 and the number of apps stopped.
     */
    private void boostApps() {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<AppDetail> apps = MemoryUtils.getAppMemoryList(context, false, false);
                // Every listed app except this package is stopped and stamped in AppDatabase. For
                // example, five listed apps that include this package give a count of 4.
                for (AppDetail app : apps) {
                    if (app.getPackageName().equals(context.getPackageName())) {
                        continue;
                    }
                    // killBackgroundProcesses only affects processes the system treats as
                    // background, and it requires the KILL_BACKGROUND_PROCESSES permission.
                    am.killBackgroundProcesses(app.getPackageName());
                    AppDatabase.getInstance().recordBoostTime(app.getPackageName());
                    count++;
                }
                // Stored after the loop, so the saved time marks the end of this boost.
                WifiBoosterPrefs.getInstance().setLastBoosterTime(System.currentTimeMillis());
                AppLogger.debug(TAG, "stopped " + count);
                // The count travels in arg1. handleMessage passes it to showResult on the main
                // looper, because this worker thread must not touch views.
                handler.obtainMessage(2, count, 0).sendToTarget();
            }
        }).start();
    }

    private void showResult(int count) {
        // The count fills the format argument of unlock_boost_result; when nothing was stopped, 0
        // is shown.
        resultText.setText(getString(R.string.unlock_boost_result, count));
        Animation fade = AnimationUtils.loadAnimation(this, R.anim.unlock_boost_fade);
        // The fade's listener gets the handler; when the fade ends it sends the first message 3.
        fade.setAnimationListener(new UnlockBoostFadeListener(handler));
        scanView.startAnimation(fade);
    }

    private void onStepEnd() {
        // First pass: mark the result as shown and pulse it. The pulse listener brings the second
        // 3.
        if (!resultShown) {
            resultShown = true;
            Animation pulse = AnimationUtils.loadAnimation(this, R.anim.unlock_boost_pulse);
            pulse.setAnimationListener(new UnlockBoostPulseListener(handler));
            resultView.startAnimation(pulse);
        } else if (adWrapper != null && adWrapper.nativeAd != null) {
            handler.sendEmptyMessage(4);
        } else {
            handler.sendEmptyMessageDelayed(5, 2000);
        }
    }

    private void showAd() {
        // Returns early on a repeated 4 or when there is no ad; any pending close stays queued.
        if (adShown || adWrapper == null || adWrapper.nativeAd == null) {
            return;
        }
        adViewManager = new UnlockBoostFunnelView(handler, this, R.layout.home_ad_new_install,
                R.layout.home_ad_new_content, R.layout.home_ad_new_facebook);
        View adView = adViewManager.createAdView(adWrapper);
        adViewManager.registerAdView(4097);
        if (adView != null) {
            adContainer.addView(adView);
            adShown = true;
            // Once an ad is added, the delayed close is cancelled, and the screen stays until the
            // user leaves.
            handler.removeMessages(5);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only asks before the result is shown, and only when no exit dialog is already on
        // screen. After the result, Back closes the screen normally.
        if (!resultShown && (exitDialog == null || !exitDialog.isShowing())) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_unlock_boost_exit, null);
            exitDialog = new AlertDialog.Builder(this).setView(view).create();
            view.findViewById(R.id.unlock_boost_keep).setOnClickListener(new UnlockBoostDismissListener(this, exitDialog));
            view.findViewById(R.id.unlock_boost_off).setOnClickListener(new UnlockBoostExitListener(this, exitDialog));
            exitDialog.show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removes queued steps such as the delayed 5. A 2 that the worker posts after this point
        // is still dropped by the isFinishing check in handleMessage.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (adViewManager != null) {
            adViewManager.destroy();
        }
        super.onDestroy();
    }

    static class UnlockBoostHandler extends Handler {

        final UnlockBoostActivity activity;

        UnlockBoostHandler(UnlockBoostActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Every step is dropped once finish() has been called, including messages that were
            // already queued.
            if (activity.isFinishing()) {
                return;
            }
            // Codes other than 1 to 5 match no case and are ignored.
            switch (msg.what) {
                case 1:
                    activity.boostApps();
                    break;
                case 2:
                    activity.showResult(msg.arg1);
                    break;
                case 3:
                    activity.onStepEnd();
                    break;
                case 4:
                    activity.showAd();
                    break;
                case 5:
                    activity.finish();
                    break;
            }
        }
    }
}
