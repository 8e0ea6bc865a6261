/*
 * Shows a list of ProtectItem rows, each labelled with its SSID and showing a progress bar or an
 * icon chosen from the item's signal level. The caller's list is edited in place by addItem,
 * replaceItem and removeItem, which then fire RecyclerView notifications so that rows rebind.
 * RecyclerView's onCreateViewHolder and onBindViewHolder pass straight to createHolder and
 * bindHolder. A shared maxWidth keeps all labels and their parents at least as wide as the widest
 * label seen so far.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.model.protect.ProtectItem;

import java.util.List;

public class ChecklistAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ProtectItem> items;
    /**
     * Widest label width in pixels seen across all binds; it starts at 0 and only grows.
     */
    private int maxWidth;


    public ChecklistAdapter(Context context, List<ProtectItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Appends the item only when no existing row has an equal SSID, so a duplicate leaves the list
     * unchanged. A new row always goes to the end, whatever position is given, and position is
     * used only for the notifications that follow. Existing rows' SSIDs must be non-null because
     * equals is called on them.
     */
    public void addItem(int position, ProtectItem item) {
        boolean contains = false;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSsid().equals(item.getSsid())) {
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
     * If position is past the end and item1 is non-null, item1 is appended first; then, if
     * position is in range, item takes that slot. Example: with 3 rows and position 3, item1
     * becomes row 3 and is at once replaced by item, leaving 4 rows that end in item. With item1
     * null, nothing changes.
     */
    public void replaceItem(int position, ProtectItem item, ProtectItem item1) {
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
     * Position must be in range, or List.remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemChanged(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    public void bindHolder(ChecklistHolder holder, int position) {
        ProtectItem item = items.get(position);
        holder.label.setText(item.getSsid());

        // getWidth returns 0 until the label has been laid out, so early binds can leave maxWidth
        // at 0.
        if (holder.label.getWidth() > maxWidth) {
            maxWidth = holder.label.getWidth();
        }

        holder.label.setMinimumWidth(maxWidth);

        ViewParent vp = holder.label.getParent();
        if (vp != null) {
            // The cast needs the label's parent in layout_checklist to be a RelativeLayout.
            RelativeLayout relativeLayout = (RelativeLayout) vp;
            relativeLayout.setMinimumWidth(maxWidth);
        }

        // Signal level picks the look. -20 hides the progress bar and makes the icon invisible.
        // -10 shows the progress bar and leaves the icon's visibility as it was. -1 or 0 shows
        // item_signal_img_finished at 0.6 alpha. 10 and up shows ic_wifi_unsec1 at full alpha. Any
        // other value shows the icon's current image at 0.6 alpha.
        if (item.getSignalLevel() == -20) {
            holder.progress.setVisibility(View.GONE);
            holder.icon.setVisibility(View.INVISIBLE);
            holder.label.setAlpha(1.0f);
        } else if (item.getSignalLevel() == -10) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setAlpha(1.0f);
            holder.label.setAlpha(1.0f);
        } else if (item.getSignalLevel() == -1 || item.getSignalLevel() == 0) {
            holder.progress.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.item_signal_img_finished);
            holder.label.setAlpha(0.6f);
            holder.icon.setAlpha(0.6f);
        } else if (item.getSignalLevel() >= 10) {
            holder.progress.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ic_wifi_unsec1);
            holder.icon.setAlpha(1.0f);
            holder.label.setAlpha(1.0f);

        } else {
            holder.progress.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setAlpha(0.6f);
            holder.label.setAlpha(0.6f);
        }
    }

    public ChecklistHolder createHolder(ViewGroup parent, int viewType) {
        return new ChecklistHolder(LayoutInflater.from(context).inflate(R.layout.layout_checklist, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class ChecklistHolder extends RecyclerView.ViewHolder {

        ProgressBar progress;
        ImageView icon;
        TextView label;

        ChecklistHolder(View itemView) {
            super(itemView);

            progress = (ProgressBar) itemView.findViewById(R.id.progressBar);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
            label = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((ChecklistHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }
}
