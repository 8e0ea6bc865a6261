/*
 * Singleton that owns a SpeedTestRunner, receives its samples as SpeedObserver and passes them
 * through SpeedHandler to a single listener. startScanning starts the runner. A run that ends with
 * a negative status makes the handler call startTest, which loads speed candidates from
 * NetSpeedController and reports them as results one every 200 ms, posting message 200 back to
 * nextStep until the list runs out and onFinished(true) is sent.
 */
package com.jalvavo.speedtest.netmaster.speedtest;

import android.os.Handler;
import android.os.Message;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.model.speed.SpeedInfo;
import com.jalvavo.speedtest.netmaster.model.wifilist.ScanResult;
import com.jalvavo.speedtest.netmaster.speed.download.NetSpeedController;
import com.jalvavo.speedtest.netmaster.speed.download.SpeedTestRunner;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;

import java.util.ArrayList;

public class SpeedTestManager implements SpeedObserver {

    private static volatile SpeedTestManager instance;
    private ScanResult lastResult;
    private SpeedInfo speedModel;
    private int stepIndex = 0;
    private ArrayList<Double> speedValues;
    SpeedTestListener listener;
    private SpeedTestRunner speedTester;
    /**
     * Created with the manager, so getInstance must first be called on a thread that has a looper.
     */
    Handler handler = new SpeedHandler(this);

    /**
     * Written by SpeedHandler: the last progress sample, and whether the last final status was 0.
     */
    SpeedInfo lastSpeed;
    boolean finished;


    private SpeedTestManager() {
        speedTester = new SpeedTestRunner(BoosterApplication.getAppContext(), this);
    }

    public static SpeedTestManager getInstance() {
        if (instance == null) {
            synchronized (SpeedTestManager.class) {
                if (instance == null) {
                    instance = new SpeedTestManager();
                }
            }
        }
        return instance;
    }

    public void setListener(SpeedTestListener l) {
        this.listener = l;
    }

    public void clearListener() {
        this.listener = null;
    }



    public void startScanning() {
        speedTester.start();
    }

    /**
     * Also removes queued replay steps, so no further candidate is reported after stopping.
     */
    public void stopScanning() {
        speedTester.stop();
        if (handler.hasMessages(200)) {
            handler.removeMessages(200);
        }
    }

    @Override
    public void onSpeedUpdate(SpeedInfo info) {
        // Moves samples from the runner's thread onto the handler, so SpeedHandler handles them in
        // order on its own thread.
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = info;
        handler.sendMessage(msg);
    }

    /**
     * Resets the replay; a null candidate list ends at once with onFinished(false), which calls
     * the listener without a null check.
     */
    final void startTest() {
        EventTracker.track("speedtest_fake");
        stepIndex =0;
        speedValues = NetSpeedController.getSpeedCandidates();
        speedModel = new SpeedInfo();
        lastResult = new ScanResult();
        if (speedValues != null) {
            handler.sendEmptyMessage(200);
        } else {
            listener.onFinished(false);
        }
    }

    final void nextStep() {
        // With three candidates, calls 0, 1 and 2 each report one value 200 ms apart and the
        // fourth call finishes; with no listener nothing is reported and no next step is queued.
        if (stepIndex >= speedValues.size()) {
            if (SpeedTestManager.this.listener != null) {
                handler.removeMessages(0);
                handler.removeMessages(200);
                listener.onFinished(true);
                stepIndex = 0;
            }
        } else {
            if (SpeedTestManager.this.listener != null) {
                // speedModel and lastResult are reused for every step, so the listener gets the
                // same objects each time with a new speed.
                speedModel.speed = speedValues.get(stepIndex);
                lastResult.setSpeedInfo(speedModel);
                listener.onResult(0, lastResult);
                stepIndex++;
                handler.sendEmptyMessageDelayed(200, 200L);
            }
        }
    }
}
