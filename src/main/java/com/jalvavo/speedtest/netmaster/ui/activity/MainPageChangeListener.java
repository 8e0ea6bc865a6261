/*
 * Runs on every page selection and brings the navigation, toolbar menu, analytics, device fragment
 * and monitor tips into line with the page. Positions index TAB_EVENTS and the navigation menu
 * directly, so the pager must have exactly the four pages 0 to 3, in the order the menu and array
 * list them.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;

/**
 * Pager page -> bottom navigation item, toolbar menu and the data-monitor tips icon, which is
 * shown only on page 1 (API 23 and up, where the tip views are bound).
 */
class MainPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Indexed by page position; the order must match the pages.
     */
    private static final String[] TAB_EVENTS = {"main_tab_home", "main_tab_monitor", "main_tab_expert", "main_tab_device"};

    final MainActivity activity;
    final BottomNavigationView navigation;

    MainPageChangeListener(MainActivity activity, BottomNavigationView navigation) {
        this.activity = activity;
        this.navigation = navigation;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Assumes the menu items are in the same order as the pages.
        navigation.getMenu().getItem(position).setChecked(true);
        activity.refreshOptionsMenu();
        EventTracker.logEvent(TAB_EVENTS[position]);
        if (activity.cpuFragment != null) {
            // The device fragment is told it is visible only on page 3.
            activity.cpuFragment.setUserVisible(position == 3);
        }
        // Null when the tip views are not bound.
        if (activity.dataMonitorTips != null) {
            activity.dataMonitorTips.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            if (position != 1) {
                // Leaving page 1 also closes a tips layout that is open.
                activity.monitorTipsLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
