/*
 * Created once per AppViewHolder, this forwards a row click to the adapter's OnItemClickListener
 * along with the holder's current layout position.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.view.View;

class AppHolderClickListener implements View.OnClickListener {
    final AppListAdapter.AppViewHolder holder;
    final AppListAdapter adapter;
    final View view;

    AppHolderClickListener(AppListAdapter.AppViewHolder holder, AppListAdapter adapter, View view) {
        this.holder = holder;
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onClick(View view1) {
        // The adapter's listener is read at click time, so one set after the holder was made still
        // gets clicks; when none is set the click is dropped.
        if (adapter.listener != null)
            adapter.listener.onItemClick(view, holder.getLayoutPosition());

    }
}
