/*
 * Click handler that dismisses the AlertDialog given at construction, leaving
 * RealtimeProtectActivity and preferences untouched.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

class RealtimeDismissListener implements View.OnClickListener {

    final android.support.v7.app.AlertDialog dialog;
    final RealtimeProtectActivity activity;

    RealtimeDismissListener(RealtimeProtectActivity activity, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
