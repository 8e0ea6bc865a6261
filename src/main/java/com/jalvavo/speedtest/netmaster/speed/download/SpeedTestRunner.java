/*
 * Runs one download test per start() and passes its SpeedInfo updates on to the registered
 * observers. start() launches a new DownloadThread; stop() cancels it and drops the reference.
 * notifyListeners is called from the download thread, its watcher thread and Timer threads, so
 * observers run on those threads.
 */
package com.jalvavo.speedtest.netmaster.speed.download;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.model.speed.SpeedInfo;
import com.jalvavo.speedtest.netmaster.speedtest.SpeedObserver;

import java.util.ArrayList;
import java.util.List;

public class SpeedTestRunner {

    private Context context;
    private List<SpeedObserver > listeners;
    private DownloadThread downloadThread ;

    private SpeedTestRunner(){

    };

    public SpeedTestRunner(Context context, SpeedObserver observer) {
        this.context = context;
        this.listeners = new ArrayList<SpeedObserver>();
        // A null observer is skipped, which leaves the list empty.
        if(observer!=null){
            listeners.add(observer);
        }
    }


    public void notifyListeners(SpeedInfo speedInfo) {
        for (SpeedObserver listener : listeners) {
            listener.onSpeedUpdate(speedInfo);
        }
    }

    public void start(){
        startDownloadThread();
    }

    public  void stop(){
        stopDownloadThread();
    }

    private void startDownloadThread(){
        downloadThread = new DownloadThread(SpeedTestRunner.this);
        downloadThread.start();
    }

    private void stopDownloadThread(){
        if(downloadThread!=null){
            // cancel(true) also stops the watcher before the reference is cleared.
            downloadThread.cancel(true);
            downloadThread.interrupt();
            downloadThread = null;
        }
    }
}
