/*
 * Runs on the Looper it is given. It passes each intent posted with what 0 to
 * LocationServiceHelper.handleIntent, together with the helper it was built for, and ignores every
 * other message code.
 */
package com.jalvavo.speedtest.netmaster.speed.dispatch;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class IntentMessageHandler extends Handler {
    final LocationServiceHelper controller;

    IntentMessageHandler(LocationServiceHelper locationServiceHelper, Looper looper) {
        super(looper);
        this.controller = locationServiceHelper;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                LocationServiceHelper.handleIntent(controller,(Intent) message.obj);
                return;
            default:
                return;
        }
    }
}
