/*
 * Records a tracking event for the home boost card, then opens the booster scan screen.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.content.Intent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.BoosterScanActivity;

class BoostCardClickListener implements View.OnClickListener {

    final HomeAdTopFragment2 fragment;

    BoostCardClickListener(HomeAdTopFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EventTracker.track("main_BoostCard_true");

        Intent intent = new Intent(fragment.getActivity(), BoosterScanActivity.class);
        // Entry 3 marks this card as the launch source; the Wi-Fi list's booster entry sends 2.
        intent.putExtra("booster_entry", 3);
        fragment.startActivity(intent);
    }
}
