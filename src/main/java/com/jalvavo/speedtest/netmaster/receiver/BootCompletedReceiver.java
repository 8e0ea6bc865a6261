package com.jalvavo.speedtest.netmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvavo.speedtest.netmaster.stat.task.UpdateDBThread;

/**
 * After a reboot the traffic counters restart from zero, so the baseline pass runs marked as
 * rebooted and carries the stored baselines over. The hourly pass comes from TaskAlarmReceiver.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            UpdateDBThread thread = new UpdateDBThread();
            thread.setRebooted();
            thread.start();
        }
    }
}
