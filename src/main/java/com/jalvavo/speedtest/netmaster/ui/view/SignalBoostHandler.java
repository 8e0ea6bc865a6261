/*
 * Redraw loop for a SignalBoostView. Each message invalidates the view and, while running is true,
 * schedules the next message 16 ms later, about 60 redraws a second.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.os.Handler;
import android.os.Message;

import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class SignalBoostHandler extends Handler {
    final SignalBoostView boostView;
    SignalBoostHandler(SignalBoostView boostView) {
        this.boostView = boostView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Returning here sends no further message, so the loop stops until something sends another
        // one.
        if (WifiBoosterPrefs.getInstance().isSignalBoostViewNeedFinish()) {
            return;
        }
        boostView.postInvalidate();
        if (boostView.running) {
            sendEmptyMessageDelayed(0, 16);
        }
    }
}
