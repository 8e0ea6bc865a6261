/*
 * Steps a 90-step scan animation: each message advances view.progress, redraws, and reposts itself
 * after 4 ms until progress hits 90, then calls onScanEnd. The first message is sent from outside
 * this class.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.os.Handler;
import android.os.Message;

class BoosterScanHandler extends Handler {

    final BoosterScanNewView view;

    BoosterScanHandler(BoosterScanNewView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // Rotate during the middle third of the 90-step animation
        if((view.progress >= 30) && (view.progress < 60)) {
            // Progress 30 gives 12 and 59 gives 360, one full turn over those 30 steps.
            view.rotation = 12 * (view.progress - 29);
        }

        view.progress++;
        view.postInvalidate();

        if (view.progress == 30 && view.listener != null) {
            view.listener.onHalfway();
        }
        if (view.progress < 90) {
            sendEmptyMessageDelayed(0, 4);
        } else if (view.listener != null) {
            view.listener.onScanEnd();
        }
    }

}
