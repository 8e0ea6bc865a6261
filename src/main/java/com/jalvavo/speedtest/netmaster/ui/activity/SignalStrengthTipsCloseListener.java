/*
 * Click handler that closes SignalStrengthTipsActivity by calling finish, whatever view was
 * clicked.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

class SignalStrengthTipsCloseListener implements View.OnClickListener {

    final SignalStrengthTipsActivity activity;

    SignalStrengthTipsCloseListener(SignalStrengthTipsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
