/*
 * Switches the list area to the monthly view when the monthly tab is tapped while the daily view
 * is showing. It mirrors the daily listener, with the slide animations reversed.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.view.View;

import com.jalvavo.speedtest.netmaster.R;

class MonthlyTabClickListener implements View.OnClickListener {
    final MonitorFragment fragment;

    MonthlyTabClickListener(MonitorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.isMonthly) {
            fragment.dailyTabIndicator.setVisibility(View.INVISIBLE);
            fragment.monthTabIndicator.setVisibility(View.VISIBLE);
            fragment.dailyStatText.setAlpha(0.65F);
            fragment.monthStatText.setAlpha(1F);
            fragment.isMonthly = true;
            // The monthly page is built on the first switch and then reused, and it gets the same
            // permission callback as the daily page.
            if (fragment.monthlyFragment == null) {
                fragment.monthlyFragment = new MonitorViewFragment();
                fragment.monthlyFragment.setPermissionCallback(fragment);
            }
            fragment.fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_left_out)
                    .replace(R.id.monitorPage, fragment.monthlyFragment, "monthly").commitAllowingStateLoss();
            // The daily tab is disabled until MSG_TAB_CLICK re-enables both tabs 500 ms later.
            fragment.dailyStatText.setEnabled(false);
            fragment.handler.sendEmptyMessageDelayed(MonitorFragment.MSG_TAB_CLICK, 500);
            // The reload runs after isMonthly is set, because buildAppList and the handler read it
            // to choose monthly totals and the monthly page.
            fragment.refreshData();
        }
    }
}
