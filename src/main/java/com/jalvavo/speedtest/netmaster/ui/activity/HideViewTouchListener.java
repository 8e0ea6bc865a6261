package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Any touch on the tip overlay hides it; the touch does not reach the views below.
 */
class HideViewTouchListener implements View.OnTouchListener {

    final MainActivity activity;

    HideViewTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setVisibility(View.GONE);
        }
        return true;
    }
}
