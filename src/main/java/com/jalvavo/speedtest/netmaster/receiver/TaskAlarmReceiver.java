/*
 * Dispatches on the action string alone. Three actions start work: two through BoosterService
 * extras and one through a new traffic thread. Six lower a reminder's priority by its key, and any
 * other action is logged and dropped.
 */
package com.jalvavo.speedtest.netmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvavo.speedtest.netmaster.BoosterService;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.stat.task.UpdateDBThread;
import com.jalvavo.speedtest.netmaster.utils.BoosterUtil;

/**
 * Receives the alarms BoosterService arms and the delete intents of the reminder notifications.
 * "zero_task" runs the daily task and "fifteen_minutes_task" the reminder check in BoosterService,
 * "hour_task" the traffic worker. A reminder swiped away lowers its priority.
 */
public class TaskAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every action is logged before the switch, including ones that match no case.
        AppLogger.debug("task", "alarm " + action);
        switch (action) {
            case "zero_task":
                startBoosterService(context, "zero_task_action");
                break;
            case "fifteen_minutes_task":
                startBoosterService(context, "noti_scan_begin");
                break;
            case "hour_task":
                // Runs on its own thread so the traffic pass stays off the main thread that
                // onReceive runs on. Each alarm builds a fresh thread, because a Thread cannot be
                // started twice.
                new UpdateDBThread().start();
                break;
            case "noti.clean.action.booster.twenty":
                // Each delete action maps to one reminder key, and true is passed in every one of
                // the six cases.
                BoosterUtil.updateNotificationPriority("booster_noti_twenty", true);
                break;
            case "noti.clean.action.booster.ten":
                BoosterUtil.updateNotificationPriority("booster_noti_ten", true);
                break;
            case "noti.clean.action.speed":
                BoosterUtil.updateNotificationPriority("speed_noti", true);
                break;
            case "noti.clean.action.security":
                BoosterUtil.updateNotificationPriority("security_noti", true);
                break;
            case "noti.clean.action.monitor":
                BoosterUtil.updateNotificationPriority("monitor_noti", true);
                break;
            case "noti.clean.action.datawarn":
                BoosterUtil.updateNotificationPriority("data_warn_noti", true);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the task name in as a boolean extra set to true and starts BoosterService with it, so
     * only the key present tells the service which task is meant.
     */
    private void startBoosterService(Context context, String extra) {
        Intent serviceIntent = new Intent(context, BoosterService.class);
        serviceIntent.putExtra(extra, true);
        context.startService(serviceIntent);
    }
}
