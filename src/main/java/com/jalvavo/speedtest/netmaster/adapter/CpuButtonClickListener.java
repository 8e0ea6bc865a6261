package com.jalvavo.speedtest.netmaster.adapter;

import android.view.View;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;

/**
 * Opens the booster scan from the optimize button.
 */
class CpuButtonClickListener implements View.OnClickListener {
    final CpuAdapter.CpuViewHolder holder;
    final CpuAdapter adapter;

    CpuButtonClickListener(CpuAdapter.CpuViewHolder holder, CpuAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // A press that ends in a click is returned to full size here, unless the touch listener
        // already did so on its release.
        if (adapter.buttonPressed) {
            holder.cpuButton.setScaleX(1.0f);
            holder.cpuButton.setScaleY(1.0f);
            adapter.buttonPressed = false;
        }
        EventTracker.logEvent("DeviceInfo_optimize1");
        adapter.openBoosterScan();
    }
}
