/*
 * Forwards a tap on a monitor row to the adapter's clickListener with the row view and the
 * holder's layout position at tap time; while the listener is null, taps are ignored.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.view.View;

class MonitorItemClickListener implements View.OnClickListener {
    final MonitorListAdapter.MonitorItemHolder holder;
    final MonitorListAdapter adapter;
    final View view;

    MonitorItemClickListener(MonitorListAdapter.MonitorItemHolder holder, MonitorListAdapter adapter, View view) {
        this.holder = holder;
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (adapter.clickListener != null) {
            adapter.clickListener.onItemClick(view, holder.getLayoutPosition());
        }
    }
}
