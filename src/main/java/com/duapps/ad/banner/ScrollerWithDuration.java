/*
 * A Scroller whose every scroll runs for the duration set through setScrollDuration, ignoring any
 * duration the caller passes; BannerAdView installs it into a ViewPager by reflection.
 */
package com.duapps.ad.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 可以自定义动画时长的Scroller
 *
 */
public class ScrollerWithDuration extends Scroller{
    /**
     * Stays 0 until setScrollDuration is called, and a zero duration makes a scroll finish at
     * once.
     */
    private int scrollDuration;

    public ScrollerWithDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int time) {
        this.scrollDuration = time;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
