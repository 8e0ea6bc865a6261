/*
 * Drives a device-info list whose AppDetail entries are typed 1, 2 or 3: a top card with CPU and
 * memory arc gauges, app rows showing CPU share and memory size, and a container row holding a
 * header view supplied by the caller. Gauge changes are animated by java.util.Timer tasks that
 * post one-unit steps to the UI thread every 20 ms. The cpuTimer and memTimer fields are shared
 * with those tasks, which stop once a field is null. The top card shows an optimize button when
 * memory passes a stored threshold, and the button opens BoosterScanActivity. release cancels the
 * timers and drops the context, header and listener.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.process.AppDetail;
import com.jalvavo.speedtest.netmaster.ui.activity.BoosterScanActivity;
import com.jalvavo.speedtest.netmaster.ui.view.ArcProgress;
import com.jalvavo.speedtest.netmaster.utils.BitmapCache;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import java.util.Timer;

public class CpuAdapter extends BaseListAdapter {
    /**
     * Package-visible so CpuHolderClickListener can read it at click time; it may be null.
     */
    CpuItemListener listener = null;
    Timer cpuTimer = null;
    Timer memTimer = null;
    /**
     * The animation tasks cast this to Activity to post steps to the UI thread, so it must be an
     * Activity while a gauge animates. Once release nulls it, pending ticks post nothing.
     */
    Context context;
    private View headerView;
    private int cpuBarProgress = 0;
    private int memBarProgress = 0;
    private int cpuPercent = 0;
    private int memPercent = 0;
    /**
     * Direction of each gauge animation, where true counts up. The step runnables read these on
     * every tick instead of holding their own copy.
     */
    boolean cpuPlus = true;
    boolean memPlus = true;
    /**
     * Set while the optimize button is held; the click listener uses it to restore the button's
     * scale.
     */
    boolean buttonPressed = false;

    public CpuAdapter(Context context) {
        super(context);
        this.context = context;
    }


    public void setListener(CpuItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // An unknown view type returns null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new CpuViewHolder(inflater.inflate(R.layout.layout_cpu_top_item, parent, false));
                break;
            case 2:
                viewHolder = new ItemViewHolder(inflater.inflate(R.layout.layout_monitor_list_item, parent, false));
                break;
            case 3:
                viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.ad_container_layout, parent, false));
                break;

            default:
                break;
        }
        return viewHolder;
    }

    @Override
    protected void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        // Every position, including the top card and the container row, holds an AppDetail, and
        // the meaning of its fields depends on the type.
        final AppDetail item = (AppDetail) getItem(position);

        switch (holder.getItemViewType()) {
            case 1:
                CpuViewHolder cpuViewHolder = (CpuViewHolder) holder;
                // Animations start from what the gauge currently shows, not from a stored value.
                cpuBarProgress = cpuViewHolder.cpuProgress.getProgress();
                // CPU usage is truncated to an int percent, so 37.8 becomes 37. No animation
                // starts when the gauge already shows that value.
                cpuPercent = (int) item.getCpuUsage();
                if (cpuBarProgress != cpuPercent) {
                    animateCpu(cpuBarProgress, cpuPercent, cpuViewHolder);
                }

                memBarProgress = cpuViewHolder.memProgress.getProgress();
                // On the top card the memory value drives the gauge and the threshold check as a
                // percent, while app rows treat it as kB.
                memPercent = (int) item.getMemory();
                if (memBarProgress != memPercent) {
                    animateMem(memBarProgress, memPercent, cpuViewHolder);
                }
                // isOptimizable decides whether the optimize button can appear at all.
                updateCpuHeader(memPercent, item.isOptimizable(), cpuViewHolder);
                break;
            case 2:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                String name = item.getName();
                itemViewHolder.nameView.setText(name);
                // Position 1 uses the ic_cpu_info_system icon and its own button styling instead
                // of an app icon, and its parent is disabled.
                if (position == 1) {
                    itemViewHolder.parent.setEnabled(false);
                    itemViewHolder.icon.setImageResource(R.drawable.ic_cpu_info_system);
                    itemViewHolder.installView.setBackgroundResource(R.drawable.shape_cpu_system_default);
                    itemViewHolder.installView.setTextColor(getContext().getResources().getColor(R.color.cpu_system_default));
                    AppLogger.debug("cpuTag", "system info memory = " + item.getMemory());
                } else {
                    // Re-enabled because a recycled holder may have been the disabled position-1
                    // row.
                    itemViewHolder.parent.setEnabled(true);
                    itemViewHolder.icon.setImageBitmap(BitmapCache.getInstance().getBitmap2(this.getContext(), item.getName(), item.getPackageName()));
                    itemViewHolder.installView.setBackgroundResource(R.drawable.shape_monitor_list_button);
                    itemViewHolder.installView.setTextColor(getContext().getResources().getColor(R.color.new_background_color));
                }

                itemViewHolder.descView.setText(getContext().getString(R.string.cpu_list_percent, (int) item.getCpuUsage() + "%"));
                // Memory is in kB; the formatters take bytes.
                String result = NetworkUtils.formatDataSize(item.getMemory() * 1024.0);
                // A size formatted as exactly 0.00 reads 0KB. Otherwise the number is followed by
                // the unit NetworkUtils gives for the same byte count.
                if (result.equals("0.00")) {
                    itemViewHolder.detailView.setText(getContext().getString(R.string.cpu_list_memory, "0KB"));
                } else {
                    itemViewHolder.detailView.setText(getContext().getString(R.string.cpu_list_memory, result + NetworkUtils.getDataUnit(item.getMemory() * 1024.0)));
                }
                itemViewHolder.detailView.setVisibility(View.VISIBLE);

                break;

            case 3:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // This container is cleared first. addView throws IllegalStateException if the
                // header view still has another parent.
                headerViewHolder.container.removeAllViews();
                headerViewHolder.container.addView(headerView);
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        AppDetail detail = getItem2(position);
        // Types 1 and 3 map to themselves, and 2 or any other value becomes 2, so type 5 is bound
        // as an app row.
        int type = detail.getType() != 1 ? detail.getType() == 2 ? 2 : detail.getType() == 3 ? 3 : 2 : 1;
        return type;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Delegates to getItem2, which returns the entry cast to AppDetail.
     */
    @Override
    public Object getItem(int position) {
        return getItem2(position);
    }

    public AppDetail getItem2(int position) {
        // An element that is not an AppDetail fails here with a ClassCastException.
        return (AppDetail) super.getItem(position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView nameView;
        private final TextView descView;
        private final TextView detailView;
        private final TextView installView;
        private final RelativeLayout parent;

        public ItemViewHolder(View itemView) {
            super(itemView);
            parent = (RelativeLayout) itemView.findViewById(R.id.rlItemParent);
            icon = (ImageView) itemView.findViewById(R.id.iv_appIcon);
            nameView = (TextView) itemView.findViewById(R.id.tv_appName);
            descView = (TextView) itemView.findViewById(R.id.tv_appNameDes);
            detailView = (TextView) itemView.findViewById(R.id.tv_appNameDes1);
            installView = (TextView) itemView.findViewById(R.id.tv_install);
            // A click forwards the row's layout position to the CpuItemListener, which is read at
            // click time.
            itemView.setOnClickListener(new CpuHolderClickListener(this, CpuAdapter.this, itemView));
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public interface CpuItemListener {
        void onItemClick(View view, int positon);
    }

    class CpuViewHolder extends RecyclerView.ViewHolder {
        ArcProgress cpuProgress;
        ArcProgress memProgress;
        private ImageView backButton;
        RelativeLayout cpuButton;


        public CpuViewHolder(View itemView) {
            super(itemView);
            cpuProgress = (ArcProgress) itemView.findViewById(R.id.cpu);
            memProgress = (ArcProgress) itemView.findViewById(R.id.mem);
            backButton = (ImageView) itemView.findViewById(R.id.btn_bac);
            cpuButton = (RelativeLayout) itemView.findViewById(R.id.cpu_btn);
            // The click and touch listeners share the adapter's buttonPressed flag to shrink the
            // button while it is pressed and restore it afterwards.
            cpuButton.setOnClickListener(new CpuButtonClickListener(this, CpuAdapter.this));
            cpuButton.setOnTouchListener(new CpuButtonTouchListener(this, CpuAdapter.this));

        }
    }

    /**
     * Although named cpuPercent, the first parameter receives the gauge's current progress, and
     * the direction is chosen by comparing it with the target.
     */
    private void animateCpu(final int cpuPercent, int percent, CpuViewHolder cpuViewHolder) {
        cpuTimer = new Timer();
        // The arc color is set from the target right away, before any step runs.
        cpuViewHolder.cpuProgress.setProColor(percent);
        if (cpuPercent > percent) {
            cpuPlus = false;
        } else {
            cpuPlus = true;
        }
        AppLogger.debug("cpuInfo isCpuPlus", cpuPlus + ", cpuPercent==" + cpuPercent + ", new percent==" + percent);
        // The first tick comes after 50 ms and then every 20 ms, each moving one unit, so going
        // from 20 to 37 takes 17 steps, about 390 ms.
        cpuTimer.schedule(new CpuAnimTask(this, cpuViewHolder, percent), 50, 20);
    }

    /**
     * Mirrors animateCpu for the memory gauge, using memTimer, memPlus and MemAnimTask.
     */
    private void animateMem(final int memBarProgress, int memPercent, CpuViewHolder cpuViewHolder) {
        memTimer = new Timer();
        if (memBarProgress > memPercent) {
            memPlus = false;
        } else {
            memPlus = true;
        }
        cpuViewHolder.memProgress.setProColor(memPercent);
        AppLogger.debug("cpuInfo isMemPlus", memPlus + ", mem==" + memBarProgress + ", new==" + memPercent);
        memTimer.schedule(new MemAnimTask(this, cpuViewHolder, memPercent), 50, 20);
    }

    /**
     * Only optimizable items can show the optimize and back buttons. The stored threshold is
     * compared with a strict greater-than, so with a stored 0 a value of 61 shows them and 60 does
     * not.
     */
    private void updateCpuHeader(int percent, boolean isLock, CpuViewHolder cpuViewHolder) {
        if (isLock) {
            int cpuMemPer = WifiBoosterPrefs.getInstance().getCpuMemPercent();
            AppLogger.debug("cpuInfoTest", "cpuMemPercent == " + cpuMemPer);
            // A stored threshold of 0 falls back to 60
            if (percent > (cpuMemPer == 0 ? 60 : cpuMemPer)) {
                cpuViewHolder.backButton.setVisibility(View.VISIBLE);
                cpuViewHolder.cpuButton.setVisibility(View.VISIBLE);
                // The report flag limits the event to one per showing. The flag is cleared
                // whenever an optimizable item hides the buttons, so the next showing logs the
                // event again.
                if (!WifiBoosterPrefs.getInstance().isCpuBtnVisibleHasReport()) {
                    EventTracker.logEvent("DeviceInfo_optimize");
                    WifiBoosterPrefs.getInstance().setCpuBtnVisibleHasReport(true);
                }
            } else {
                WifiBoosterPrefs.getInstance().setCpuBtnVisibleHasReport(false);
                cpuViewHolder.cpuButton.setVisibility(View.GONE);
                cpuViewHolder.backButton.setVisibility(View.GONE);
            }

        } else {
            cpuViewHolder.cpuButton.setVisibility(View.GONE);
            cpuViewHolder.backButton.setVisibility(View.GONE);
        }

    }

    /**
     * Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, and
     * CLEAR_TOP removes any activities above an existing instance. The intent also carries
     * cpu_to_booster set to true.
     */
    final void openBoosterScan() {
        Intent intent = new Intent(BoosterApplication.getAppContext(), BoosterScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("cpu_to_booster", true);
        BoosterApplication.getAppContext().startActivity(intent);

    }

    public void release() {
        try {
            // Either timer may already be null, because a finished animation nulls it. Each
            // timer is cancelled only when it is set.
            if (cpuTimer != null) {
                cpuTimer.cancel();
            }
            if (memTimer != null) {
                memTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nulling the timer fields also stops any task still queued, because CpuAnimTask and
        // MemAnimTask cancel themselves when they see null. Nulling the context stops posts to the
        // UI thread.
        cpuTimer = null;
        memTimer = null;
        context = null;
        if (headerView != null) {
            headerView = null;
        }
        listener = null;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        public HeaderViewHolder(View view) {
            super(view);
            // The inflated root is used as the container, so the layout's root must be a
            // LinearLayout.
            container = (LinearLayout) view;
        }
    }

}
