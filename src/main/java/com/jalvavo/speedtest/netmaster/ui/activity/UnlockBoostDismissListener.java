/*
 * Click handler that dismisses the AlertDialog passed at construction and changes nothing else.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

class UnlockBoostDismissListener implements View.OnClickListener {

    final android.support.v7.app.AlertDialog dialog;
    final UnlockBoostActivity activity;

    UnlockBoostDismissListener(UnlockBoostActivity activity, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
