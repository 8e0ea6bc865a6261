/*
 * Lists SignalItem steps by name, each showing a spinner or a dimmed icon according to its status.
 * The caller's list is edited in place by addItem, replaceItem and removeItem, which then notify
 * RecyclerView. onBindViewHolder and onCreateViewHolder pass straight to bindHolder and
 * createHolder.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.model.signal.SignalItem;

import java.util.List;

public class SignalBoostAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SignalItem> items;

    public SignalBoostAdapter(Context context, List<SignalItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Appends the item only if no row has an equal name (existing names must be non-null). The row
     * always goes to the end, and position only drives the change notifications.
     */
    public void addItem(int position, SignalItem item) {
        boolean contains = false;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().equals(item.getName())) {
                contains = true;
                break;
            }
        }

        if (!contains) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }

        notifyItemChanged(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * Appends item1 when position is past the end and item1 is non-null, then puts item at
     * position if it is now in range. Example: with 2 rows, position 2 and a non-null item1, item1
     * is appended as row 2 and then replaced by item. With item1 null, the call does nothing.
     */
    public void replaceItem(int position, SignalItem item, SignalItem item1) {
        if (position >= items.size()) {
            if (item1 != null)
                items.add(item1);
        }

        if (position < items.size()) {
            items.set(position, item);
            notifyItemRangeChanged(position, getItemCount(), item);
            notifyItemChanged(position);
        }
    }

    /**
     * A position outside the list makes List.remove throw IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemChanged(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    public void bindHolder(com.jalvavo.speedtest.netmaster.adapter.SignalBoostAdapter.SignalBoostHolder holder, int pos) {
        SignalItem item = items.get(pos);
        holder.label.setText(item.getName());

        // -1: still running, 0: finished
        if (item.getStatus() == -1) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
            holder.icon.setAlpha(1.0f);
            holder.label.setAlpha(1.0f);
            holder.progress.setAlpha(1.0f);
        } else if (item.getStatus() == 0) {
            holder.progress.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setAlpha(0.6f);
            holder.label.setAlpha(0.6f);
        }

    }

    public SignalBoostHolder createHolder(ViewGroup parent, int viewType) {
        return new com.jalvavo.speedtest.netmaster.adapter.SignalBoostAdapter.SignalBoostHolder(LayoutInflater.from(context).inflate(R.layout.item_signal_boost, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class SignalBoostHolder extends RecyclerView.ViewHolder {

        ProgressBar progress;
        ImageView icon;
        TextView label;

        public SignalBoostHolder(View itemView) {
            super(itemView);

            progress = (ProgressBar) itemView.findViewById(R.id.item_signal_progress);
            icon = (ImageView) itemView.findViewById(R.id.item_signal_img);
            label = (TextView) itemView.findViewById(R.id.item_signal_text);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((com.jalvavo.speedtest.netmaster.adapter.SignalBoostAdapter.SignalBoostHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }
}
