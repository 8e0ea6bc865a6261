/*
 * Passes a WiFi row tap to the adapter's onItemClickListener with the row view and the holder's
 * layout position at tap time; without a listener the tap is ignored.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.view.View;

class WifiItemClickListener implements View.OnClickListener {
    final WifiListAdapter.WifiItemHolder holder;
    final WifiListAdapter adapter;
    final View view;

    WifiItemClickListener(WifiListAdapter.WifiItemHolder holder, WifiListAdapter adapter, View view) {
        this.holder = holder;
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (adapter.onItemClickListener != null) {
            adapter.onItemClickListener.onItemClick(view, holder.getLayoutPosition());
        }
    }
}
