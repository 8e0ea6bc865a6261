/*
 * Handler that polls signal strength for SignalStrengthActivity once a second while message 1
 * keeps re-posting itself; any other message only sets tipsPending.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.os.Handler;
import android.os.Message;

class SignalStrengthHandler extends Handler {

    final SignalStrengthActivity activity;

    SignalStrengthHandler(SignalStrengthActivity activity) {
        this.activity = activity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                this.activity.currentSignal = this.activity.readSignalStrength();
                this.activity.updateSignalView(false);
                // Re-posting from inside the handler keeps the one-second loop going until message
                // 1 is removed from the queue.
                sendEmptyMessageDelayed(1, 1000);
                return;
            default:
                this.activity.tipsPending = true;
                return;
        }
    }
}
