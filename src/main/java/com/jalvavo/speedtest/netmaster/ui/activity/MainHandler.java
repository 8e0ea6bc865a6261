/*
 * Handles MainActivity's posted and delayed messages on the main thread and ignores any that
 * arrive once the activity is gone. Most cases forward to a MainActivity method. 10001 and 10002
 * form a pair: 10001 shows the main ad only while emojiRainEnabled is set, then schedules 10002
 * after the rain's duration, which clears that flag and stops the rain layout from taking touches.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.Manifest;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;

/**
 * MainActivity's messages: 1 live speed (re-posts itself every second), 2 network changed,
 * 3 offline, 4 score dialog, 5 quick-charge setting (asks for the overlay permission, answered in
 * onRequestPermissionsResult with code 6666), 10001 show the main ad during the emoji rain,
 * 10002 end of the rain.
 */
class MainHandler extends WeakActivityHandler {

    /**
     * A direct reference, kept alongside the one the base class holds.
     */
    final MainActivity main;

    MainHandler(MainActivity activity, MainActivity main) {
        super(activity);
        this.main = main;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (isActivityGone()) {
            return;
        }
        switch (msg.what) {
            case 1:
                main.refreshNetworkSpeed();
                break;
            case 2:
                main.refreshCurrentFragment();
                break;
            case 3:
                main.hideAdContent();
                // The no-data state is shown only when the home page is current and its fragment
                // exists.
                if (main.viewPager.getCurrentItem() == 0 && main.homeFragment != null) {
                    main.homeFragment.showNoData();
                }
                break;
            case 4:
                main.showScoreDialog();
                break;
            case 5:
                // The request is made only from API 25 up, and only when the overlay permission is
                // missing; request code 6666 ties the answer to onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !Settings.canDrawOverlays(main)) {
                    ActivityCompat.requestPermissions(main,
                            new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW}, 6666);
                }
                break;
            case 10001:
                if (main.emojiRainEnabled && main.homeFragment != null) {
                    main.homeFragment.showMainAd();
                }
                // 10002 is scheduled even when the ad was skipped, so the rain always ends.
                sendEmptyMessageDelayed(10002, main.emojiRainLayout.getDuration());
                break;
            case 10002:
                main.emojiRainLayout.setClickable(false);
                main.emojiRainEnabled = false;
                break;
            default:
                break;
        }
    }
}
