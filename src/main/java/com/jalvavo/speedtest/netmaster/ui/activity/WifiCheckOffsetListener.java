/*
 * Switches the Wi-Fi check result header between expanded and collapsed forms as the app bar
 * scrolls. The expanded header shows whenever the bar is not fully collapsed, and the collapsed
 * title shows only at full collapse.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

class WifiCheckOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    final WifiCheckResultActivity activity;

    WifiCheckOffsetListener(WifiCheckResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        AppLogger.log("CheckResultActivity666", "test0");
        // Zero offset means the bar is fully expanded.
        if (verticalOffset == 0) {
            this.activity.expandedHeader.setVisibility(View.VISIBLE);
            this.activity.collapsedTitle.setVisibility(View.GONE);
            AppLogger.log("CheckResultActivity666", "test1");
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            // INVISIBLE rather than GONE keeps the header's space in the layout while the title is
            // shown.
            this.activity.expandedHeader.setVisibility(View.INVISIBLE);
            this.activity.collapsedTitle.setVisibility(View.VISIBLE);
            AppLogger.log("CheckResultActivity666", "test2");
        } else {
            // Partial collapse looks the same as fully expanded.
            this.activity.expandedHeader.setVisibility(View.VISIBLE);
            this.activity.collapsedTitle.setVisibility(View.GONE);
            AppLogger.log("CheckResultActivity666", "test3");
        }
    }
}
