/*
 * Gives the Wi-Fi list's booster button a press effect: it shrinks to 95% on touch down and
 * returns to full size on release or cancel.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.view.MotionEvent;
import android.view.View;

class ScaleTouchListener implements View.OnTouchListener {

    final WifiListFragment fragment;

    ScaleTouchListener(WifiListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fragment.boosterButton.setScaleX(0.95f);
                fragment.boosterButton.setScaleY(0.95f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                fragment.boosterButton.setScaleX(1.0f);
                fragment.boosterButton.setScaleY(1.0f);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's normal click handling still
        // runs.
        return false;
    }
}
