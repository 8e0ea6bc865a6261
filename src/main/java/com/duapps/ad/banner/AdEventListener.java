/*
 * Forwards the ad's ready and refresh callbacks to the banner's handler as messages 6 and 7, so
 * they are handled on the handler's looper thread instead of the caller's.
 */
package com.duapps.ad.banner;

import android.os.Message;

import com.duapps.ad.AdListener;

class AdEventListener implements AdListener {
    final BannerAdView owner;

    AdEventListener(BannerAdView bannerAdView) {
        this.owner = bannerAdView;
    }

    @Override
    public void onAdReady() {
        Message msg = Message.obtain();
        msg.what = 6;
        owner.handler.sendMessage(msg);
    }

    @Override
    public void onAdRefresh() {
        Message msg = Message.obtain();
        msg.what = 7;
        owner.handler.sendMessage(msg);
    }
}
