/*
 * Maps the four navigation item ids to pager pages 0 to 3. Any other id returns false, so
 * BottomNavigationView does not mark that item selected.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.jalvavo.speedtest.netmaster.R;

/**
 * Bottom navigation -> pager page. MainPageChangeListener keeps the other direction in step.
 */
class MainNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    final MainActivity activity;

    MainNavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_home:
                // Changing the page fires MainPageChangeListener, which checks the matching item
                // and updates the toolbar.
                activity.viewPager.setCurrentItem(0);
                return true;
            case R.id.navigation_monitor:
                activity.viewPager.setCurrentItem(1);
                return true;
            case R.id.navigation_wifi:
                activity.viewPager.setCurrentItem(2);
                return true;
            case R.id.navigation_device:
                activity.viewPager.setCurrentItem(3);
                return true;
        }
        return false;
    }
}
