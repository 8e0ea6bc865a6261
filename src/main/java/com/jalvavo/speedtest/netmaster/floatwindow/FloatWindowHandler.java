/*
 * Handler owned by FloatWindow; MSG_DIM, its only handled message, dims the window. Show and
 * drag-end code post it with a 2000 ms delay, and any other message is ignored.
 */
package com.jalvavo.speedtest.netmaster.floatwindow;

import android.os.Handler;
import android.os.Message;

class FloatWindowHandler extends Handler {
    public static final int MSG_DIM = 4097;


    final FloatWindow window;

    FloatWindowHandler(FloatWindow window) {
        this.window = window;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case MSG_DIM:
                    window.setDimmed(true);
                    break;

                default:
                    break;
            }
        }
    }

}
