/*
 * Forwards every click on the view it is attached to into handleClick on the SpeedTestPanel given
 * at construction.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.view.View;

class ViewClickListener implements View.OnClickListener {

    final SpeedTestPanel owner;

    ViewClickListener(SpeedTestPanel panel) {
        owner = panel;
    }

    @Override
    public void onClick(View v) {
        owner.handleClick();
    }

}
