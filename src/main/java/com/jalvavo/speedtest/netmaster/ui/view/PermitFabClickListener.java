/*
 * Click handler for the floating fab image. A tap removes the fab and re-adds the full panel
 * through reshowPermitWindow.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.view.View;

class PermitFabClickListener implements View.OnClickListener {
    final PermitWindowManager permitManager;

    PermitFabClickListener(PermitWindowManager permitManager) {
        this.permitManager = permitManager;
    }

    @Override
    public void onClick(View v) {
        permitManager.reshowPermitWindow();
    }
}
