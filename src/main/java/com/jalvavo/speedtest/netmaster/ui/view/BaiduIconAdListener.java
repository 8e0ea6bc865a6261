package com.jalvavo.speedtest.netmaster.ui.view;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

/**
 * Only a() does anything: it logs under the adViewTest tag. b() is empty and dialog is never read.
 */
class BaiduIconAdListener implements com.c.a.l {

    final AdViewManager dialog;

    BaiduIconAdListener(AdViewManager dialog) {
        this.dialog = dialog;
    }

    @Override
    public void a() {
        AppLogger.debug("adViewTest", "BAIDU icon");
    }

    @Override
    public void b() {

    }
}
