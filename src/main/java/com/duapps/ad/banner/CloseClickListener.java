/*
 * Handles the close button: reports the close for the placement, posts message 4 so the handler
 * hides the banner, then destroys it to stop all scheduled work.
 */
package com.duapps.ad.banner;

import android.os.Message;
import android.view.View;

import com.duapps.ad.stats.AdStats;

class CloseClickListener implements View.OnClickListener {
    final BannerAdView owner;

    CloseClickListener(BannerAdView bannerAdView) {
        this.owner = bannerAdView;
    }

    @Override
    public void onClick(View v) {
        AdStats.reportBannerClose(owner.context, owner.placementId);
        Message msg = Message.obtain();
        msg.what = 4;
        owner.handler.sendMessage(msg);
        owner.destroy();
    }
}
