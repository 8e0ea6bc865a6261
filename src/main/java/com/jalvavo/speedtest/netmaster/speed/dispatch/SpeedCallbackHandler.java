/*
 * Turns numeric message codes into calls on the helper's callback objects, on the Looper passed
 * in. Codes 0 to 3 and 1001 to 1007 go to callback, and 1000 goes to resultCallback. The message
 * carries no payload: speed, resultData and lastSsid are read from the helper when the message is
 * handled. A sender must therefore store those fields before posting, and a later store can
 * overwrite a value that has not been delivered yet. Each branch checks its callback for null, so
 * a message that arrives when no callback is registered is dropped.
 */
package com.jalvavo.speedtest.netmaster.speed.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils;
import com.jalvavo.speedtest.netmaster.BoosterApplication;

class SpeedCallbackHandler extends Handler {
    final LocationServiceHelper controller;

    SpeedCallbackHandler(LocationServiceHelper locationServiceHelper, Looper looper) {
        super(looper);
        this.controller = locationServiceHelper;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                if (this.controller.callback != null) {
                    this.controller.callback.onStart();
                }
                break;
            case 1:
                if (this.controller.callback != null) {
                    this.controller.callback.onStop();
                }
                break;
            case 2:
                if (this.controller.callback != null) {
                    this.controller.callback.onError();
                }
                break;
            case 3:
                if (this.controller.callback != null) {
                    this.controller.callback.onRelease();
                }
                break;
            case 1000:
                // The log line comes before the null check, so it shows null when no result
                // callback is set.
                AppLogger.info("receive result " + this.controller.resultCallback);
                if (this.controller.resultCallback != null) {
                    this.controller.resultCallback.onResult(this.controller.resultData);
                }
                break;
            case 1001:
                if (this.controller.callback != null) {
                    this.controller.callback.onSpeed(this.controller.speed);
                }
                break;
            case 1002:
                if (this.controller.callback != null) {
                    this.controller.callback.onFinish();
                }
                break;
            case 1003:
                if (this.controller.callback != null) {
                    // The SSID is read fresh from the application context. A null or empty reading
                    // falls back to the stored lastSsid; a real reading clears the stored value to
                    // "".
                    String currentSsid = NetworkUtils.getCurrentSsid(BoosterApplication.getAppContext());
                    if (currentSsid == null || currentSsid.length() <= 0) {
                        currentSsid = this.controller.lastSsid;
                    } else {
                        this.controller.lastSsid = "";
                    }
                    this.controller.callback.onSsid(currentSsid);
                }
                break;
            case 1004:
                AppLogger.info("handler receive connected");
                if (this.controller.callback != null) {
                    this.controller.callback.onConnected();
                }
                break;
            case 1005:
                if (this.controller.callback != null) {
                    this.controller.callback.onDisconnected();
                }
                break;
            case 1006:
                if (this.controller.callback != null) {
                    this.controller.callback.onTimeout();
                }
                break;
            case 1007:
                if (this.controller.callback != null) {
                    this.controller.callback.onFailure();
                }
                break;
            // Unrecognised codes fall through and are ignored.
            default:
        }
    }
}
