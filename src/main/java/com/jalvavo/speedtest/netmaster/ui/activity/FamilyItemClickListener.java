package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

import com.jalvavo.speedtest.netmaster.utils.AppUtil;

/**
 * Button of row i on the family wall: opens the app when it is installed, else its store page.
 */
class FamilyItemClickListener implements View.OnClickListener {

    final FamilyActivity activity;
    final int index;

    FamilyItemClickListener(FamilyActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        String[] item = activity.items.get(index);
        if (AppUtil.isAppInstalled(activity, item[2])) {
            AppUtil.launchApp(item[2], activity);
        } else {
            AppUtil.openStoreLink(activity, item[0]);
        }
    }
}
