/*
 * Switches the monitor list area back to the daily view when the daily tab is tapped while the
 * monthly view is showing. It restyles both tabs, replaces the child page with a slide animation
 * and reloads the data.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.view.View;

import com.jalvavo.speedtest.netmaster.R;

class DailyTabClickListener implements View.OnClickListener {
    final MonitorFragment fragment;

    DailyTabClickListener(MonitorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        if (fragment.isMonthly) {
            fragment.dailyTabIndicator.setVisibility(View.VISIBLE);
            fragment.monthTabIndicator.setVisibility(View.INVISIBLE);
            fragment.dailyStatText.setAlpha(1F);
            fragment.monthStatText.setAlpha(0.65F);
            fragment.isMonthly = false;
            fragment.fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_right_out)
                    .replace(R.id.monitorPage, fragment.dailyFragment, "daily").commitAllowingStateLoss();
            // The monthly tab stays disabled until MSG_TAB_CLICK arrives 500 ms later and the
            // fragment's handler re-enables both tabs, so a quick tap back cannot start a second
            // swap during the animation.
            fragment.monthStatText.setEnabled(false);
            fragment.handler.sendEmptyMessageDelayed(MonitorFragment.MSG_TAB_CLICK, 500);
            fragment.refreshData();
        }
    }
}
