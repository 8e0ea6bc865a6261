/*
 * Click handler that closes SignalStrengthActivity by calling finish, whatever view was clicked.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

class SignalStrengthCloseListener implements android.view.View.OnClickListener {
    final SignalStrengthActivity activity;

    SignalStrengthCloseListener(SignalStrengthActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.finish();
    }
}
