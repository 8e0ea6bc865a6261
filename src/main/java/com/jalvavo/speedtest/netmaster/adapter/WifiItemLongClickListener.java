/*
 * Passes a long press on a WiFi row to the adapter's onItemLongClickListener with the row view and
 * the holder's current layout position.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.view.View;

class WifiItemLongClickListener implements View.OnLongClickListener {
    final WifiListAdapter.WifiItemHolder holder;
    final WifiListAdapter adapter;
    final View view;

    WifiItemLongClickListener(WifiListAdapter.WifiItemHolder holder, WifiListAdapter adapter, View view) {
        this.holder = holder;
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter.onItemLongClickListener != null) {
            adapter.onItemLongClickListener.onItemLongClick(view, holder.getLayoutPosition());
        }
        // Returning true consumes the long press even when no listener is set.
        return true;
    }
}
