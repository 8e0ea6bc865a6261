/*
 * Calls sampleTraffic on whatever looper the service passes in and silently ignores every code
 * other than 0. It never re-posts, so repeated sampling has to come from the sender.
 */
package com.jalvavo.speedtest.netmaster;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * BoosterService's background messages: 0 takes one traffic sample.
 */
class ServiceWorkerHandler extends Handler {

    final BoosterService service;

    ServiceWorkerHandler(BoosterService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            service.sampleTraffic();
        }
    }
}
