/*
 * Forwards each received broadcast to the helper's handler as a message with what 0 carrying the
 * Intent, so the intent is processed on that handler's thread instead of inside onReceive.
 */
package com.jalvavo.speedtest.netmaster.speed.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

class BroadcastForwarder extends BroadcastReceiver {
    final LocationServiceHelper controller;

    BroadcastForwarder(LocationServiceHelper locationServiceHelper) {
        this.controller = locationServiceHelper;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // The broadcast is dropped if the helper has no handler yet, or if the intent or its
        // action is null.
        if (this.controller.handler != null && intent != null && intent.getAction() != null) {
            Message message = new Message();
            message.what = 0;
            message.obj = intent;
            this.controller.handler.sendMessage(message);
        }
    }
}
