package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

class VpnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

    final VpnActivity activity;

    VpnPageChangeListener(VpnActivity activity) {
        this.activity = activity;
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Only positions 0 to 2 have setup, and a page is set up again each time it is selected;
     * permitPages needs at least position+1 entries.
     */
    public void onPageSelected(int position) {
        if (position == 0) {
            this.activity.showPermitPage1((View) this.activity.permitPages.get(position));
        } else if (position == 1) {
            this.activity.showPermitPage2((View) this.activity.permitPages.get(position));
        } else if (position == 2) {
            this.activity.showPermitPage3((View) this.activity.permitPages.get(position));
        }
    }
}
