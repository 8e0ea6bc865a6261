/*
 * Shows a sectioned WiFi network list built from the base list's WifiItem entries: header rows,
 * divider rows and network rows. getItemViewType reads each item's tag to pick a view type,
 * onCreateHolder inflates one of four layouts, and onBindHolder fills headers from a string
 * resource. Network rows get their SSID, saved check status, signal icon and connection state.
 * Each network row bind may look up the stored check record for its SSID and read or write the
 * saved local SSID in WifiBoosterPrefs, which limits repeat logging of the unknown-status event.
 * Taps, long presses and taps on the unknown-status area come back through small listener classes
 * that read this adapter's fields.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.protect.WifiCheckRecord;
import com.jalvavo.speedtest.netmaster.model.wifilist.WifiItem;
import com.jalvavo.speedtest.netmaster.model.wifilist.WifiSpeedInfo;
import com.jalvavo.speedtest.netmaster.sqlite.wificheck.WifiCheckDao;
import com.jalvavo.speedtest.netmaster.ui.activity.WifiCheckActivity;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import java.util.Locale;

public class WifiListAdapter extends BaseListAdapter<WifiItem, RecyclerView.ViewHolder> {

    /**
     * Package-visible so WifiItemClickListener can read it at tap time; null makes taps do
     * nothing.
     */
    OnWifiItemClickListener onItemClickListener = null;
    /**
     * Read by WifiItemLongClickListener; while null, long presses are still consumed.
     */
    OnWifiItemLongClickListener onItemLongClickListener = null;

    public WifiListAdapter(Context context) {
        super(context);
    }

    public void setOnItemLongClickListener(OnWifiItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnItemClickListener(OnWifiItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Type 0 is the first header, 1 a network row, 2 a divider and 3 any later header; 0 and 3
        // share WifiHeaderHolder but inflate different layouts. Any other type returns null.
        switch (viewType) {
            case 0:
                holder = new WifiHeaderHolder(inflater.inflate(R.layout.layout_wifi_list_head, parent, false));
                break;
            case 1:
                holder = new WifiItemHolder(inflater.inflate(R.layout.layout_wifi_list_item, parent, false));
                break;
            case 2:
                holder = new WifiDividerHolder(inflater.inflate(R.layout.layout_wifi_list_split, parent, false));
                break;
            case 3:
                holder = new WifiHeaderHolder(inflater.inflate(R.layout.layout_wifi_list_head2, parent, false));
                break;
        }

        return holder;
    }

    @Override
    protected void onBindHolder(final RecyclerView.ViewHolder holder, int position) {
        WifiItem item = getItem(position);

        switch (holder.getItemViewType()) {

            // Header rows need titleResId to hold a valid string resource id.
            case 0:
            case 3:
                ((WifiHeaderHolder) holder).text.setText(BoosterApplication.getAppContext().getString(item.titleResId));
                break;

            case 1:
                WifiItemHolder itemHolder = (WifiItemHolder) holder;
                itemHolder.ssidText.setText(item.getSsid());

                // The saved check status is shown only for rows with speed info, which WifiScanner
                // gives every scanned network (speed -1 when never tested). Otherwise both status
                // text and icon are hidden.
                if (item.isSpeedTested()) {
                    WifiSpeedInfo info = item.speedInfo;
                    StringBuilder builder = new StringBuilder();
                    Resources resources = getContext().getResources();

                    double speed = info != null ? info.getSpeed() : -1;
                    if (speed != -1) {
                        if (builder.length() != 0) {
                            builder.append(", ");
                        }

                        // Two decimals in the default locale, so a speed of 12.345 is written as
                        // 12.35, or 12,35 in locales that use a decimal comma.
                        builder.append(resources.getString(R.string.result_single_speed))
                                .append(String.format(Locale.getDefault(), "%.2f", speed))
                                .append(resources.getString(R.string.result_mbps));
                    }


                    // A wrong-password failure takes precedence over any stored check record.
                    if (item.wrongPassword) {
                        itemHolder.savedStatusText.setVisibility(View.VISIBLE);
                        itemHolder.savedStatusText.setText(BoosterApplication.getAppContext().getString(R.string.wifi_connection_failure));
                        hideSavedInfo(itemHolder, resources);
                    } else {
                        // findBySsid runs on each bind of such a row. The age limit below, 7 * 24
                        // * 60 * 60 * 1000 = 604,800,000 ms, still fits in an int; a record that
                        // old or older is handled as if none existed.
                        WifiCheckRecord record = WifiCheckDao.getInstance().findBySsid(item.getSsid());

                        // a check result is only trusted for seven days
                        if (record != null && (System.currentTimeMillis() - record.getCheckTime()) < 7 * 24 * 60 * 60 * 1000) {
                            // Risk level 0 shows the safe label and 1 shows the risk label, both
                            // through hideSavedInfo. Any other level falls through to the same
                            // handling as having no record.
                            if (record.getRiskLevel() == 0) {
                                itemHolder.savedStatusText.setVisibility(View.VISIBLE);
                                itemHolder.savedStatusText.setText(resources.getString(R.string.list_item_safe));
                                hideSavedInfo(itemHolder, resources);
                                if (item.status.equals("connected")) {
                                    // Clearing the saved SSID lets the next unknown status for any
                                    // network, this one included, log its event again.
                                    WifiBoosterPrefs.getInstance().setLocalWifiSsid("");
                                }
                            } else if (record.getRiskLevel() == 1) {
                                itemHolder.savedStatusText.setVisibility(View.VISIBLE);
                                itemHolder.savedStatusText.setText(resources.getString(R.string.list_item_risk));
                                hideSavedInfo(itemHolder, resources);
                                if (item.status.equals("connected")) {
                                    WifiBoosterPrefs.getInstance().setLocalWifiSsid("");
                                }
                            } else {
                                // status must be non-null, since equals is called on it.
                                if (item.status.equals("connected")) {
                                    showUnknownStatus(itemHolder, resources, item.getSsid());
                                } else {
                                    itemHolder.savedStatusText.setVisibility(View.GONE);
                                    itemHolder.savedIcon.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Without a recent record, only the connected network gets the unknown
                            // status and its check link; other rows show no status.
                            if (item.status.equals("connected")) {
                                showUnknownStatus(itemHolder, resources, item.getSsid());
                            } else {
                                itemHolder.savedStatusText.setVisibility(View.GONE);
                                itemHolder.savedIcon.setVisibility(View.GONE);

                            }
                        }
                    }

                } else {
                    itemHolder.savedStatusText.setVisibility(View.GONE);
                    itemHolder.savedIcon.setVisibility(View.GONE);
                }


                // Free networks are checked first, then the connected one, then the rest. Signal
                // levels 0 and 1 have their own images; any other value, above 1 or below 0, uses
                // the level2 image.
                if (item.isFree()) {
                    if (item.getSignalLevel() == 0) {
                        itemHolder.levelIcon.setImageResource(R.drawable.ic_wifi_free_level0);
                    } else if (item.getSignalLevel() == 1) {
                        itemHolder.levelIcon.setImageResource(R.drawable.ic_wifi_free_level1);
                    } else {
                        itemHolder.levelIcon.setImageResource(R.drawable.ic_wifi_free_level2);
                    }
                } else {
                    if (item.isConnected()) {
                        if (item.getSignalLevel() == 0) {
                            itemHolder.levelIcon.setImageResource(R.drawable.ic_wifi_connected_level0);
                        } else if (item.getSignalLevel() == 1) {
                            itemHolder.levelIcon.setImageResource(R.drawable.ic_wifi_connected_level1);
                        } else {
                            itemHolder.levelIcon.setImageResource(R.drawable.ic_wifi_connected_level2);
                        }

                    } else {
                        if (item.getSignalLevel() == 0) {
                            itemHolder.levelIcon.setImageResource(R.drawable.ic_wifi_password_level0);
                        } else if (item.getSignalLevel() == 1) {
                            itemHolder.levelIcon.setImageResource(R.drawable.ic_wifi_password_level1);
                        } else {
                            itemHolder.levelIcon.setImageResource(R.drawable.ic_wifi_password_level2);
                        }
                    }
                }

                // Connecting shows the progress bar and hides the status text, connected does the
                // reverse, and any other status hides both and uses the default text color.
                if (item.status.equals("connecting")) {
                    itemHolder.ssidText.setTextColor(BoosterApplication.getAppContext().getResources().getColor(R.color.bottom_navigation_checked));
                    if (itemHolder.progressBar.getVisibility() != View.VISIBLE)
                        itemHolder.progressBar.setVisibility(View.VISIBLE);
                    itemHolder.statusText.setVisibility(View.GONE);
                } else if (item.status.equals("connected")) {
                    itemHolder.progressBar.setVisibility(View.GONE);
                    if (itemHolder.statusText.getVisibility() != View.VISIBLE)
                        itemHolder.statusText.setVisibility(View.VISIBLE);
                    itemHolder.ssidText.setTextColor(BoosterApplication.getAppContext().getResources().getColor(R.color.wifi_list_item_checked));
                } else {
                    itemHolder.ssidText.setTextColor(BoosterApplication.getAppContext().getResources().getColor(R.color.black_75));
                    itemHolder.progressBar.setVisibility(View.GONE);
                    itemHolder.statusText.setVisibility(View.GONE);
                }

                break;


        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null list, a position out of range and an item with an empty tag all fall back to type
        // 1, a network row.
        if (items != null && position >= 0 && position < items.size()) {
            WifiItem item = items.get(position);

            if (!TextUtils.isEmpty(item.tag)) {
                if (item.tag.equals("+head")) {
                    // A "+head" item at position 0 uses the first header layout; at any later
                    // position it uses the second.
                    return (position == 0) ? 0 : 3;
                } else if (item.tag.equals("+split")) {
                    return 2;
                }
            }
        }

        return 1;
    }

    /**
     * Shows the unknown label and icon in their own color and makes the area open the WiFi check
     * screen on tap. The saved SSID names the network that last logged the event, so rebinding the
     * same network does not log again; only a different SSID replaces it and logs. ssid must be
     * non-null, since equals is called on it.
     */
    private void showUnknownStatus(final WifiItemHolder itemHolder, Resources resources, String ssid) {
        itemHolder.savedStatusText.setText(resources.getString(R.string.list_item_unknown));
        itemHolder.savedStatusText.setTextColor(resources.getColor(R.color.wifi_list_unknown));
        itemHolder.savedStatusText.setVisibility(View.VISIBLE);
        itemHolder.savedIcon.setVisibility(View.VISIBLE);
        itemHolder.noRecordLayout.setClickable(true);
        itemHolder.noRecordLayout.setOnClickListener(new WifiCheckClickListener(this));

        if (!ssid.equals(WifiBoosterPrefs.getInstance().getLocalWifiSsid())) {
            WifiBoosterPrefs.getInstance().setLocalWifiSsid(ssid);
            EventTracker.logEvent("expert_wifi_test");
        } else {
            AppLogger.logDebug("wifiListTest", "ssid has record");
        }
    }

    /**
     * Resets what showUnknownStatus may have left on a recycled row: the text goes back to the
     * hint color, the icon is hidden, and the area stops being clickable.
     */
    private void hideSavedInfo(WifiItemHolder itemHolder, Resources resources) {
        itemHolder.savedStatusText.setTextColor(resources.getColor(R.color.home_hint));
        itemHolder.savedIcon.setVisibility(View.GONE);
        itemHolder.noRecordLayout.setClickable(false);
    }

    private class WifiHeaderHolder extends RecyclerView.ViewHolder {

        private TextView text = null;

        public WifiHeaderHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
        }

    }

    private class WifiDividerHolder extends RecyclerView.ViewHolder {

        private View divider = null;

        public WifiDividerHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.line);
        }

    }

    class WifiItemHolder extends RecyclerView.ViewHolder {

        private TextView ssidText = null;
        private ImageView levelIcon = null;
        private ImageView savedIcon = null;
        private TextView statusText = null;
        private ProgressBar progressBar = null;
        private TextView savedStatusText = null;
        private LinearLayout noRecordLayout = null;


        public WifiItemHolder(View itemView) {
            super(itemView);

            ssidText = (TextView) itemView.findViewById(R.id.tv_ssid);
            levelIcon = (ImageView) itemView.findViewById(R.id.iv_level);
            statusText = (TextView) itemView.findViewById(R.id.iv_status);
            savedStatusText = (TextView) itemView.findViewById(R.id.tv_saved_status);
            savedIcon = (ImageView) itemView.findViewById(R.id.tv_saved_img);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            noRecordLayout = (LinearLayout) itemView.findViewById(R.id.tv_no_record);
            // One listener of each kind is attached per holder, and each reads the position at tap
            // time, so it stays correct after the row is recycled or moved.
            itemView.setOnClickListener(new WifiItemClickListener(this, WifiListAdapter.this, itemView));
            itemView.setOnLongClickListener(new WifiItemLongClickListener(this, WifiListAdapter.this, itemView));
        }
    }

    public interface OnWifiItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }

    public interface OnWifiItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP
     * closes any activities above an existing WifiCheckActivity in that task.
     */
    final void openWifiCheck() {
        Intent intent = new Intent(BoosterApplication.getAppContext(), WifiCheckActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("wifi_list_to_security", true);
        intent.putExtra("wifi_check_entry", 4);
        BoosterApplication.getAppContext().startActivity(intent);
    }
}
