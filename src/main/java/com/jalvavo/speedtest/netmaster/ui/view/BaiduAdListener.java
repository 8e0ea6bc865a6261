package com.jalvavo.speedtest.netmaster.ui.view;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

/**
 * Both callbacks only log under the adViewTest tag, b() reporting an image error. dialog is never
 * read.
 */
class BaiduAdListener implements com.c.a.l {

    final AdViewManager dialog;

    BaiduAdListener(AdViewManager dialog) {
        this.dialog = dialog;
    }

    @Override
    public void a() {
        AppLogger.debug("adViewTest", "BAIDU");
    }

    @Override
    public void b() {
        AppLogger.debug("adViewTest", "BAIDU img error");
    }
}
