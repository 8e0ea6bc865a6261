/*
 * Feeds queued points into a SignalStrengthView one at a time. Each message 201 applies the point
 * at pendingIndex, advances the index, and schedules the next 201 after 16 ms on the view's
 * animHandler.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.os.Handler;
import android.os.Message;

class SignalStrengthHandler extends Handler {
    final SignalStrengthView strengthView;

    SignalStrengthHandler(SignalStrengthView strengthView) {
        this.strengthView = strengthView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Other message codes are ignored. The chain stops once pendingIndex reaches the size of
        // pendingPoints.
        if (msg.what == 201 && strengthView.pendingIndex < strengthView.pendingPoints.size()) {
            strengthView.applyPoint(strengthView.pendingPoints.get(strengthView.pendingIndex));
            strengthView.pendingIndex++;
            strengthView.animHandler.sendEmptyMessageDelayed(201, 16);
        }
    }
}
