/*
 * Copies each new app bar offset into the layout's package-visible verticalOffset field.
 * AppBarLayout reports 0 when fully expanded and negative values as it collapses.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.support.design.widget.AppBarLayout;

/**
 * Keeps MyCoordinatorLayout's copy of the app bar offset current.
 */
class OffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
    final MyCoordinatorLayout layout;

    OffsetChangedListener(MyCoordinatorLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        layout.verticalOffset = verticalOffset;
    }
}
