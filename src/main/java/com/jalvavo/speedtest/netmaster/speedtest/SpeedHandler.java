/*
 * Runs SpeedTestManager's test flow on the handler's thread. Message 200 advances the manager's
 * stepped replay. Message 0 carries a SpeedInfo from the tester, which is passed to the listener
 * as a ScanResult and saved once complete; it then ends the test or, when the status is negative,
 * starts the replay through startTest.
 */
package com.jalvavo.speedtest.netmaster.speedtest;

import android.os.Handler;
import android.os.Message;

import com.jalvavo.speedtest.netmaster.model.speed.SpeedInfo;
import com.jalvavo.speedtest.netmaster.model.wifilist.ScanResult;
import com.jalvavo.speedtest.netmaster.speed.download.NetSpeedController;

class SpeedHandler extends Handler {
    final SpeedTestManager manager;

    /**
     * No looper is given, so the handler binds to the looper of the thread that builds
     * SpeedTestManager, and that thread must have one.
     */
    SpeedHandler(SpeedTestManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                manager.nextStep();
                break;

            case 0:
                SpeedInfo info = (SpeedInfo) msg.obj;
                // Status -1 samples are dropped before the listener or the saved speed are
                // touched.
                if (info.status == -1) {
                    break;
                }
                ScanResult result = new ScanResult();
                result.setSpeedInfo(info);
                if (manager.listener != null) {
                    // Only status 0 counts as success in the final onFinished.
                    if (info.status == 0) {
                        manager.finished = true;
                    } else {
                        manager.finished = false;
                    }
                    // Progress: for example 3 MB of 10 MB, not yet finished, is reported and kept
                    // as lastSpeed.
                    if (info.downloadedBytes < info.totalBytes && info.finished == false) {
                        //continue
                        manager.listener.onResult(0, result);
                        manager.lastSpeed = info;
                    } else if (info.downloadedBytes == info.totalBytes || info.finished == true) {
                        NetSpeedController.saveSpeed(info.speed);
                        manager.handler.removeMessages(0);
                        manager.listener.onResult(0, result);
                        if (info.status < 0) {
                            manager.startTest();
                        } else {
                            manager.listener.onFinished(manager.finished);
                        }
                    } else {
                        // Reached only when downloadedBytes exceeds totalBytes without the
                        // finished flag; nothing is reported or saved.
                        manager.handler.removeMessages(0);
                        if (info.status < 0) {
                            manager.startTest();
                        } else {
                            manager.listener.onFinished(manager.finished);
                        }
                    }
                } else if (info.downloadedBytes == info.totalBytes || info.finished == true) {
                    // no listener: only keep the measured speed
                    NetSpeedController.saveSpeed(info.speed);
                }
                break;
        }
    }
}
