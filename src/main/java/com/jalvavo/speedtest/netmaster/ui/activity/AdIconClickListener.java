package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;

/**
 * Tap on the animated ad icon: the emoji rain starts over the screen (it takes the touches while
 * it falls) and one second later MainHandler shows the main ad (10001), then ends the rain
 * (10002).
 */
class AdIconClickListener implements View.OnClickListener {

    final MainActivity activity;

    AdIconClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventTracker.logEvent("main_ad_icon");
        if (activity.emojiRainLayout.isRaining()) {
            return;
        }
        activity.emojiRainEnabled = true;
        activity.emojiRainLayout.setClickable(true);
        activity.emojiRainLayout.startRain();
        activity.uiHandler.removeMessages(10001);
        activity.uiHandler.removeMessages(10002);
        activity.uiHandler.sendEmptyMessageDelayed(10001, 1000);
    }
}
