package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

/**
 * Shows the data-monitor tip overlay; HideViewTouchListener hides it again.
 */
class TipsClickListener implements View.OnClickListener {

    final MainActivity activity;

    TipsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.monitorTipsLayout.setVisibility(View.VISIBLE);
    }
}
