/*
 * Shows a list of AppDetail entries in a RecyclerView, each row with an icon, a name, a memory
 * figure in MB, a bar scaled to the first entry's memory and a checkbox tied to the entry's
 * checked flag. The adapter reports one more position than the list holds and hides that extra
 * last row. Row clicks go to an OnItemClickListener, and checkbox changes go straight into each
 * AppDetail through small listener classes that keep references to this adapter and its holders.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.model.process.AppDetail;
import com.jalvavo.speedtest.netmaster.utils.BitmapCache;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Each adapter instance keeps its own list.
     */
    private List<AppDetail> apps;
    /**
     * Package-visible so the holder and item click listeners can read it at click time; it may be
     * null.
     */
    OnItemClickListener listener;
    private Context context;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public AppListAdapter(Context context, List<AppDetail> apps) {
        this.context = context;
        this.apps = apps;
    }

    /**
     * Returns null when there is no parent; otherwise it inflates item_boost_app_list without
     * attaching it, because RecyclerView attaches the row itself.
     */
    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            return null;
        }
        AppViewHolder viewHolder = new AppViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_boost_app_list, parent, false)
        );
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            AppViewHolder viewHolder = (AppViewHolder) holder;
            // The last position is the extra one that getItemCount adds and has no list entry, so
            // its row is hidden. With 3 apps the count is 4 and position 3 is hidden.
            if (getItemCount() > 0 && position == getItemCount() - 1) {
                viewHolder.itemView.setVisibility(View.GONE);
            } else {
                AppDetail appDetail = apps.get(position);
                // A null entry returns early and leaves the recycled row's previous contents and
                // visibility as they were.
                if (appDetail == null) {
                    return;
                }
                // Restored here because a recycled holder may have been the hidden last row.
                viewHolder.itemView.setVisibility(View.VISIBLE);
                String name = appDetail.getName();
                viewHolder.icon.setImageBitmap(BitmapCache.getInstance().getBitmap2(context, name, appDetail.getPackageName()));
                viewHolder.nameView.setText(name);
                // The memory value is divided by 1024 and given two decimals, so 51200 becomes
                // "50.00". The default locale's decimal separator is used.
                String result = String.format("%.2f", appDetail.getMemory() * 1.0 / 1024);
                // The zero check formats 0.0 the same way, so it works with any locale separator.
                // Values that round to zero show as 0.01MB, so 4 gives 0.0039, then "0.00", and
                // the row reads 0.01MB.
                if (result.equals(String.format("%.2f", 0.0))) {
                    viewHolder.memoryView.setText("0.01MB");
                } else {
                    viewHolder.memoryView.setText(result + "MB");
                }
                viewHolder.memoryBar.setMax(100);
                // The first entry sets the scale: its bar is full and every other bar shows its
                // share of the first entry's memory. For example, 300 against a first entry of
                // 1200 gives 0.25 and progress 25.
                if (position == 0) {
                    viewHolder.memoryBar.setProgress(100);
                } else {
                    double tmp = appDetail.getMemory() * 1.0 / apps.get(0).getMemory();
                    int percent = (int) (tmp * 100);
                    viewHolder.memoryBar.setProgress(percent);
                }
                // The new listener is set before setChecked so a recycled checkbox cannot report
                // this item's state to the item it showed before.
                viewHolder.checkBox.setOnCheckedChangeListener(new AppCheckListener(this, appDetail));
                viewHolder.checkBox.setChecked(appDetail.isChecked());
                // Replaces the holder's AppHolderClickListener with one that also rebinds the
                // checkbox listener after the click. With no listener set, the holder's own
                // listener stays in place.
                if (listener != null) {
                    viewHolder.itemView.setOnClickListener(new AppItemClickListener(this, viewHolder, appDetail));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one position beyond the list for the hidden last row; a null list gives 0.
        return apps != null ? apps.size() + 1 : 0;
    }

    @Override
    public void onClick(View view) {
        // The view's tag must hold an Integer position, and a listener must be set.
        listener.onItemClick(view, (int) view.getTag());
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;
        CheckBox checkBox;
        TextView memoryView;
        ProgressBar memoryBar;
        View rootView;

        public AppViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
            nameView = (TextView) itemView.findViewById(R.id.item_app_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_app_check);

            memoryView = (TextView) itemView.findViewById(R.id.item_app_memory);

            memoryBar = (ProgressBar) itemView.findViewById(R.id.item_app_percent_mem);
            // Every holder starts with a click listener that forwards its layout position;
            // onBindViewHolder may replace it.
            itemView.setOnClickListener(new AppHolderClickListener(this, AppListAdapter.this, itemView));
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }
    }

    public void removeItem(int position) {
        // Positions outside the real list, including the hidden extra one, are ignored, and only
        // the removed position is notified.
        if (position < apps.size() && position >= 0) {
            apps.remove(position);
            notifyItemRemoved(position);
        }
    }
}
