/*
 * Click handler that closes NotifyTipsDialogActivity by calling finish on it, whatever view was
 * clicked.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

class NotifyTipsCloseListener implements View.OnClickListener {

    final NotifyTipsDialogActivity activity;

    NotifyTipsCloseListener(NotifyTipsDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
