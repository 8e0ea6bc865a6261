/*
 * AppListAdapter attaches this listener to a row's checkbox on each bind, so checkbox changes are
 * written into that row's AppDetail.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.widget.CompoundButton;

import com.jalvavo.speedtest.netmaster.model.process.AppDetail;

class AppCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AppListAdapter outerAdapter;
    final AppDetail app;

    AppCheckListener(AppListAdapter outerAdapter, AppDetail app) {
        this.outerAdapter = outerAdapter;
        this.app = app;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The bind step installs this listener before setting the checkbox state, so a recycled
        // checkbox writes only to the item it now shows.
        app.setChecked(b);
    }
}
