/*
 * Closes the locker screens on a home-key press, by matching the system-dialog-close broadcast
 * together with its "homekey" reason.
 */
package com.jalvavo.speedtest.netmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvavo.speedtest.netmaster.utils.LockScreenUtils;

/**
 * Home key while the locker is open: every locker screen closes.
 */
public class HomekeyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        // The same action also arrives with other reasons, and those are ignored here.
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            LockScreenUtils.closeLocker();
        }
    }
}
