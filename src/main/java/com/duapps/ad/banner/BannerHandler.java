/*
 * Runs on the looper of the thread that built the banner and does the banner's view work by
 * message code: 1 shows a new ad, 2 advances the description switcher, 3 restarts auto play after
 * the half-hour wait, 4 hides the banner, 5 reveals it if still allowed. Codes 6 and 7 are
 * received and ignored.
 */
package com.duapps.ad.banner;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.duapps.ad.base.AdLog;

import java.util.ArrayList;

class BannerHandler extends Handler {
    final BannerAdView owner;

    BannerHandler(BannerAdView bannerAdView) {
        this.owner = bannerAdView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {//显示广告
            // Clears the previous ad's lines so the next tick splits the new text; the switch loop
            // restarts and the view is revealed 3 s later.
            if (owner.descList != null && owner.descList.size() > 0) {
                owner.resetDescription();
            }
            owner.showAd(msg);
            owner.stopSwitcher();
            owner.startSwitcher();
            owner.scheduleShow();
        } else if (msg.what == 2) {//切换描述文本
            if (owner.descList == null || owner.descList.size() <= 0) {

                owner.descList = (ArrayList<String>) owner.splitLines(owner.switcherTextView);
            }
            if (owner.descList != null && owner.descList.size() > 0) {
                AdLog.debug("BannerAdView", "mSwitcherCount:" + owner.switcherCount + ",mDescStrList.size():" + owner.descList.size());
                owner.switcherCount++;
                if (owner.descList.size() > 1) {
                    if (owner.descSwitcher != null) {
                        owner.descSwitcher.setText(owner.descList.get(owner.switcherCount % owner.descList.size()));
                    }
                    if (owner.switchPaused) {
                        owner.switchPaused = false;
                        owner.startSwitcher();
                    }

                } else {
                    owner.stopSwitcher();
                }
            }
        } else if (msg.what == 3) {//半小时后，重新加载广告
            AdLog.debug("BannerAdView", "refill ad");
            owner.startAutoPlay();
        } else if (msg.what == 4) {
            owner.visible = false;
            owner.setVisibility(View.GONE);
        } else if (msg.what == 5) {
            if (owner.visible) {
                owner.setVisibility(View.VISIBLE);
            }
        } else if (msg.what == 6) {
        } else if (msg.what == 7) {

        }
    }
}
