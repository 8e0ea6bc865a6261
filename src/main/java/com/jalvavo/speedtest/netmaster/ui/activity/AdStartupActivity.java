/*
 * Shows one native ad, looked up by the ID in EXTRA_AD_ID, above a progress bar that a
 * ProgressHandler counts down, and then opens MainActivity. onCreate builds the ad view through
 * initAd, which finishes the screen when no ad or no view comes back, and then starts a Timer. The
 * ad's hash code is the key for AdManager's click records. If the ad was clicked, the countdown
 * does not leave, and the next onResume does. navigateToMain cancels the timer, starts
 * MainActivity and finishes.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adlibary.AdHolder;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;

import java.lang.ref.WeakReference;
import java.util.Timer;

public class AdStartupActivity extends BaseAppCompatActivity {
    private static String TAG = "adlibrary_AdStartupActivity";

    public static String EXTRA_AD_ID = "AD_ID";

    private String adId = null;

    private ProgressBar progressBar;
    private Timer timer;

    private boolean firstResume = true;

    /**
     * Hash code of the displayed ad object, used as the key for AdManager.wasClicked; it stays 0
     * when initAd finds no ad.
     */
    private int adHash = 0;

    /**
     * Renders the startup ad view
     */
    private AdViewManager adRenderer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_ad_activity);

        // May be null when the launching intent has no such extra; initAd hands it to displayAd as
        // it is.
        adId = getIntent().getStringExtra(EXTRA_AD_ID);

        initAd();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("");
            actionBar.setElevation(0.0F);
        }

        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        progressBar.setProgress(100);
        progressBar.setOnClickListener(new AdStartupClickListener(this));

        // Progress starts at 100 and drops by 3 per message: 97, 94, ..., 1, then 1 - 3 = -2,
        // which ProgressBar clamps to 0. So 34 messages empty the bar, and the message after that
        // reaches navigateToMainIfNoAd.
        progressHandler = new ProgressHandler(this, progressBar, 3);

        timer = new Timer();
        // AdStartupTimerTask first runs after 1000 ms and then every 100 ms; onStop, onDestroy and
        // navigateToMain all cancel the timer.
        timer.schedule(new AdStartupTimerTask(this), 1000, 100);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes without opening MainActivity, and every other item is also
        // reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return true;
    }

    /**
     * Left empty, so the back key cannot leave the ad screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume after the first, such as returning from wherever a click on the ad led,
        // goes straight to MainActivity.
        if (!firstResume) {
            navigateToMain();
            return;
        } else {
            firstResume = false;
        }

        // On the first resume, this catches a click that was recorded before the screen resumed.
        if (AdManager.checkNow().wasClicked(adHash)) {
            navigateToMain();
        }
    }

    @Override
    protected void onStop() {
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Also covers the no-ad case, where onCreate finishes before onStop could cancel it.
        timer.cancel();
        // Drops AdManager's click records together with this screen, including the record for
        // adHash.
        AdManager.checkNow().clearClickRecords();
        if (adRenderer != null) {
            adRenderer.destroy();
        }
        super.onDestroy();
    }

    protected void initAd() {
        FrameLayout adLayout = (FrameLayout) findViewById(R.id.viewGroupAd);
        AdHolder nativeBean = AdManager.checkNow().displayAd(adId);
        // With no ad for this ID the screen finishes, adHash stays 0 and adRenderer stays null,
        // which onDestroy checks.
        if (nativeBean.nativeAd == null) {
            finish();
            return;
        }
        adHash = nativeBean.nativeAd.getAd().hashCode();
        adRenderer = new AdStartupFunnelView(this, this, R.layout.startup_activity_ad_install, R.layout.startup_activity_ad_content, R.layout.startup_activity_ad_facebook);

        View bnrView = adRenderer.createAdView(nativeBean);
        adRenderer.registerAdView(4097);
        // A renderer that yields no view also ends the screen; otherwise the view goes into the
        // viewGroupAd frame.
        if (bnrView == null) {
            finish();
        } else {
            adLayout.addView(bnrView);
        }
    }

    /**
     * Reached when the countdown hits zero; if the ad was clicked, leaving is left to onResume
     * instead.
     */
    private void navigateToMainIfNoAd() {
        if (!AdManager.checkNow().wasClicked(adHash)) {
            navigateToMain();
        }
    }

    public void navigateToMain() {
        // Cancelling first stops any further scheduled ticks once MainActivity is on its way.
        timer.cancel();

        Intent intent = new Intent(AdStartupActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    Handler progressHandler;

    /**
     * Counts the progress bar down by a fixed step and leaves once it reaches zero.
     */
    private static class ProgressHandler extends Handler {

        WeakReference<ProgressBar> progressBarRef;
        WeakReference<AdStartupActivity> activityRef;

        private int stepSize = 0;

        /**
         * A step below 1 is raised to 1, so the countdown always moves toward zero.
         */
        public ProgressHandler(AdStartupActivity activity, ProgressBar bar, int stepSize) {
            progressBarRef = new WeakReference<ProgressBar>(bar);
            activityRef = new WeakReference<AdStartupActivity>(activity);
            this.stepSize = stepSize;
            if (this.stepSize < 1) {
                this.stepSize = 1;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Weak references let the activity and the bar be collected while messages are still
            // pending; a cleared bar turns the message into a no-op.
            ProgressBar pb = progressBarRef.get();
            AdStartupActivity activity = activityRef.get();
            if (pb != null) {
                int progress = pb.getProgress();
                if (progress > 0) {
                    pb.setProgress(progress - stepSize);
                } else if (activity != null) {
                    activity.navigateToMainIfNoAd();
                }
            }
        }

    }


}
