package com.jalvavo.speedtest.netmaster.ui.view;

import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.squareup.picasso.Callback;

/**
 * Only onSuccess() does anything: it logs under the adViewTest tag. onError() is empty and dialog is never read.
 */
class BaiduIconAdListener implements Callback {

    final AdViewManager dialog;

    BaiduIconAdListener(AdViewManager dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess() {
        AppLogger.debug("adViewTest", "BAIDU icon");
    }

    @Override
    public void onError() {

    }
}
