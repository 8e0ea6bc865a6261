/*
 * Records a tracking event for the Wi-Fi list's booster entry, then opens the booster scan screen.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.content.Intent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.BoosterScanActivity;

class BoosterEntryClickListener implements View.OnClickListener {

    final WifiListFragment fragment;

    BoosterEntryClickListener(WifiListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EventTracker.track("expert_ad_boost");

        Intent intent = new Intent(fragment.getActivity(), BoosterScanActivity.class);
        // Entry 2 marks this launch source; the home boost card sends 3.
        intent.putExtra("booster_entry", 2);
        fragment.startActivity(intent);
    }
}
