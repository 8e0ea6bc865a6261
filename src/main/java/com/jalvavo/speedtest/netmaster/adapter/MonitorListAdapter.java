/*
 * Lists per-app traffic entries (AppTrafficInfo) from the base list. App rows show an icon, name
 * and formatted traffic, and ad rows host one shared ad view. getItemViewType maps each item's
 * type to view type 1 (app row) or 2 (ad row); onCreateHolder inflates the matching layout and
 * onBindHolder fills it. Taps on app rows reach clickListener through MonitorItemClickListener.
 * setAdView must be called before any ad row is bound.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.model.traffic.AppTrafficInfo;
import com.jalvavo.speedtest.netmaster.utils.BitmapCache;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils;

public class MonitorListAdapter extends BaseListAdapter {

    /**
     * Package-visible so MonitorItemClickListener can read it at tap time; null means taps do
     * nothing.
     */
    OnItemClickListener clickListener = null;
    /**
     * A single view shared by every ad row; it ends up inside whichever ad row was bound last.
     */
    private View adView;

    public MonitorListAdapter(Context context) {
        super(context);
    }


    @Override
    public Object getItem(int position) {
        return getMonitorItem(position);
    }

    public void setOnItemClickListener(MonitorListAdapter.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only types 1 and 2 get a holder; any other type returns null.
        switch (viewType) {
            case 1:
                holder = new MonitorItemHolder(inflater.inflate(R.layout.layout_monitor_new_list_item, parent, false));
                break;
            case 2:
                holder = new AdHolder(inflater.inflate(R.layout.ad_container_layout, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    protected void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is fetched for every view type, so ad rows also need an AppTrafficInfo entry at
        // their position.
        AppTrafficInfo info = getMonitorItem(position);
        switch (holder.getItemViewType()) {

            case 1:
                MonitorItemHolder monitorItemHolder = (MonitorItemHolder) holder;
                monitorItemHolder.icon.setImageBitmap(BitmapCache.getInstance().getBitmap2(getContext(),info.getAppName(),info.getPackageName()));
                monitorItemHolder.name.setText(info.getAppName());
                double bytes = info.getTraffic();
                // NetworkUtils turns the byte count into a number string and a unit string, and
                // the two are shown joined together.
                String traffic = NetworkUtils.formatDataSize(bytes) + NetworkUtils.getDataUnit(bytes);
                monitorItemHolder.description.setText(traffic);
                break;
            case 2:
                AdHolder adHolder = (AdHolder) holder;
                adHolder.container.removeAllViews();
                // A view can have only one parent, and adding one that is still attached throws
                // IllegalStateException. So the ad view is first detached from the row that held
                // it before it is added here.
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adHolder.container.addView(adView);
                break;
            default:
                break;
        }
    }


    @Override
    public int getItemViewType(int position) {
        AppTrafficInfo info = getMonitorItem(position);
        // Item type 2 gives an ad row; type 1 and any other value give an app row.
        if (info.getItemType() == 1) {
            return 1;
        } else if (info.getItemType() == 2) {
            return 2;
        }
        return 1;
    }


    @Override
    public int getItemCount() {
        return super.getItemCount();

    }

    public AppTrafficInfo getMonitorItem(int postion) {
        return (AppTrafficInfo) super.getItem(postion);
    }

    private class AdHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        public AdHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView;
        }
    }

    class MonitorItemHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name;
        private final TextView description;
        private final TextView secondaryDescription;
        private final TextView installButton;

        public MonitorItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_appIcon);
            name = (TextView) itemView.findViewById(R.id.tv_appName);
            description = (TextView) itemView.findViewById(R.id.tv_appNameDes);
            secondaryDescription = (TextView) itemView.findViewById(R.id.tv_appNameDes1);
            installButton = (TextView) itemView.findViewById(R.id.tv_install);
            itemView.setOnClickListener(new MonitorItemClickListener(this, MonitorListAdapter.this, itemView));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setAdView(View view) {
        adView = view;
    }
}
