/*
 * Main-thread handler that turns the scan thread's messages into NeighborScanTask state. Message 1
 * adds a device to results with the local device put first, message 2 renames the entry at index
 * arg1, and message 3 ends the scan, reporting the count unless the scan was stopped and in every
 * case releasing the scanning flag.
 */
package com.jalvavo.speedtest.netmaster.neighbor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.neighbor.DevInfo;
import com.jalvavo.speedtest.netmaster.utils.NetUtils;

class ScanHandler extends Handler{
    final NeighborScanTask task;

    ScanHandler(NeighborScanTask task, Looper looper) {
        super(looper);
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 1){
            DevInfo info = (DevInfo)msg.obj;
            if (info!=null){
                // The device whose address equals the local address is labelled and put at index
                // 0, so it heads the list however late it was found.
                if (info.getAddress() != null && info.getAddress().equals(NetUtils.getLocalAddress())) {
                    info.setLabel("0-0-0-0");
                    synchronized (task.results) {
                        task.results.add(0, info);
                    }
                } else {
                    synchronized (task.results) {
                        task.results.add(info);
                    }
                }
            }

        }else if(msg.what == 2){
            int n = msg.arg1;
            // arg1 must be a valid index into results, or get throws IndexOutOfBoundsException.
            DevInfo info = task.results.get(n);
            info.setName((String)msg.obj);
        }
        else if(msg.what == 3){
            // A stopped scan skips the callback but still frees the flag below, so startScan can
            // run again.
            if(!task.stopped){
                AppLogger.log("neighbor", "dataset load over");
                if( task.scanThread != null && task.scanThread.isAlive()){
                    task.scanThread.interrupt();
                    task.scanThread = null;
                }

                if( task.cleanupThread != null && !task.cleanupThread.isAlive()){
                    task.cleanupThread.interrupt();
                    task.cleanupThread = null;
                }

                task.listener.onDevicesFound(task.results.size());
            }

            synchronized (task.lock) {
                task.scanning = false;
            }
        }
    }
}
