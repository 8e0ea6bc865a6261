/*
 * Click handler that shows the activity's stopDialog; the dialog must exist before any click, or
 * show fails on null.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

class RealtimeProtectDialogListener implements android.view.View.OnClickListener {

    final RealtimeProtectActivity activity;

    RealtimeProtectDialogListener(RealtimeProtectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.stopDialog.show();
    }
}
