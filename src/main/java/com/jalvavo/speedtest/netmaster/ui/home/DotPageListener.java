/*
 * Keeps the two page dots under the home top pager in step with the selected page: the selected
 * page's dot gets the big shape and the other the small one. The scroll and scroll-state callbacks
 * do nothing.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.support.v4.view.ViewPager;

import com.jalvavo.speedtest.netmaster.R;

class DotPageListener implements ViewPager.OnPageChangeListener {

    final FunctionFragment fragment;

    DotPageListener(FunctionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions other than 0 and 1 leave both dots as they are.
        if (position == 0) {
            fragment.firstDot.setBackgroundResource(R.drawable.shape_dot_big);
            fragment.secondDot.setBackgroundResource(R.drawable.shape_dot_small);
        } else if (position == 1) {
            fragment.firstDot.setBackgroundResource(R.drawable.shape_dot_small);
            fragment.secondDot.setBackgroundResource(R.drawable.shape_dot_big);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
