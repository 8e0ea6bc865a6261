package com.jalvavo.speedtest.netmaster.ui.view;

import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.squareup.picasso.Callback;

/**
 * Both callbacks only log under the adViewTest tag, onError() reporting an image error. dialog is never
 * read.
 */
class BaiduAdListener implements Callback {

    final AdViewManager dialog;

    BaiduAdListener(AdViewManager dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess() {
        AppLogger.debug("adViewTest", "BAIDU");
    }

    @Override
    public void onError() {
        AppLogger.debug("adViewTest", "BAIDU img error");
    }
}
