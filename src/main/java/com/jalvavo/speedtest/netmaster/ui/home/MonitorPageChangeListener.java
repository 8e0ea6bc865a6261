/*
 * Keeps the two indicator dots in step with the top pager by enlarging the dot of the selected
 * page. It is attached only when the chart page exists.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.support.v4.view.ViewPager;

import com.jalvavo.speedtest.netmaster.R;

class MonitorPageChangeListener implements ViewPager.OnPageChangeListener {
    final MonitorFragment fragment;

    MonitorPageChangeListener(MonitorFragment monitorFragment) {
        fragment = monitorFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Any other position leaves the dots unchanged; the pager holds at most two pages.
        if (position == 0) {
            fragment.dotFirst.setImageResource(R.drawable.shape_dot_big);
            fragment.dotSecond.setImageResource(R.drawable.shape_dot_small);
        } else if (position == 1) {
            fragment.dotFirst.setImageResource(R.drawable.shape_dot_small);
            fragment.dotSecond.setImageResource(R.drawable.shape_dot_big);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
