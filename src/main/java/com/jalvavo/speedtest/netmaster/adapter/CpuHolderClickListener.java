/*
 * Forwards a click on an app row to the CpuAdapter's CpuItemListener with the holder's current
 * layout position.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.view.View;

class CpuHolderClickListener implements View.OnClickListener {
    final CpuAdapter.ItemViewHolder holder;
    final CpuAdapter adapter;
    final View view;

    CpuHolderClickListener(CpuAdapter.ItemViewHolder holder, CpuAdapter adapter, View view) {
        this.holder = holder;
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onClick(View view1) {
        // The listener is read at click time; with none set, the click is dropped.
        if (adapter.listener != null)
            adapter.listener.onItemClick(view, holder.getLayoutPosition());

    }
}
