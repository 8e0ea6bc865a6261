/*
 * Replaces the holder's default click listener when a row is bound with an item listener present,
 * then rebinds the row's checkbox after each click.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.view.View;

import com.jalvavo.speedtest.netmaster.model.process.AppDetail;

class AppItemClickListener implements View.OnClickListener {
    final AppListAdapter adapter;
    final AppListAdapter.AppViewHolder holder;
    final AppDetail app;

    AppItemClickListener(AppListAdapter adapter, AppListAdapter.AppViewHolder holder, AppDetail app) {
        this.adapter = adapter;
        this.holder = holder;
        this.app = app;
    }

    @Override
    public void onClick(View view) {
        // The layout position is read at click time, so it reflects moves and removals made since
        // the bind.
        int layoutPosition = holder.getLayoutPosition();
        // There is no null check because onBindViewHolder attaches this listener only when the
        // adapter's listener is non-null.
        adapter.listener.onItemClick(holder.itemView, layoutPosition);
        // After the click, checkbox changes go through this listener's app, the item this row was
        // bound to.
        holder.checkBox.setOnCheckedChangeListener(new AppCheckChangeListener(this));
    }
}
