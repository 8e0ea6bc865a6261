package com.jalvavo.speedtest.netmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvavo.speedtest.netmaster.utils.LockScreenUtils;

/**
 * Home or recent-apps key while the locker is open: every locker screen closes.
 */
public class HomekeyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            LockScreenUtils.closeLocker();
        }
    }
}
