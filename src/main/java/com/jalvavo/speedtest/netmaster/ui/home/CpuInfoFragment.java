/*
 * Shows running apps with their memory and CPU figures under a title row, with an optional native
 * ad row, and refreshes them while the fragment is visible. onStart and setUserVisible call
 * loadCpuInfo, which runs CpuRefreshRunnable on a new thread. The handler's message 257 then
 * rebuilds the adapter's list from the title row and remainingItems, and queues message 258 five
 * seconds later; 258 calls loadCpuInfo again, forming a loop. The handler reads the
 * package-private fields state, remainingItems, totalMemory and cpuPercent. onStop and onDestroy
 * remove pending 257 and 258 messages to halt the loop.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adapter.CpuAdapter;
import com.jalvavo.speedtest.netmaster.adapter.SafeLinearLayoutManager;
import com.jalvavo.speedtest.netmaster.adlibary.AdHolder;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.process.AppDetail;
import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;
import com.jalvavo.speedtest.netmaster.ui.view.AppDetailDialog;
import com.jalvavo.speedtest.netmaster.ui.view.ListDividerDecoration;
import com.jalvavo.speedtest.netmaster.utils.MemoryUtils;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CpuInfoFragment extends Fragment implements CpuAdapter.CpuItemListener, AppDetailDialog.DialogActionListener {

    private AppDetailDialog dialog;
    private LinearLayout loadingLayout;
    private RecyclerView recyclerView;

    /**
     * Created in onCreate and set to null in onDestroy; each use outside the handler checks it for
     * null first.
     */
    CpuInfoHandler handler;
    Object lock = new Object();
    private CpuAdapter adapter;
    private boolean userVisible;
    private List<AppDetail> items = new ArrayList<>();

    /**
     * A reload starts only at -1 (the initial value) or 1, and a rebuild happens only at 1.
     * Because the field is volatile, a value written on another thread is seen on the main thread
     * without locking.
     */
    volatile int state = -1;

    /**
     * Holds the ad once one has loaded; while it is non-null, rebuilds keep three leading rows
     * instead of two.
     */
    private AdHolder adView = null;
    private AdViewManager adCardView = null;

    /**
     * Rows to show after the title. The 257 handler moves the first into row 1 and appends the
     * rest. A null value makes the handler return early.
     */
    List<AppDetail> remainingItems = null;

    /**
     * Set when the ad row is first inserted at index 2, so later rebuilds overwrite that row
     * instead of inserting another.
     */
    private boolean adShown = false;

    /**
     * Guards the one-time 5% CPU reduction inside the 15-minute window; it is cleared whenever
     * that window has passed.
     */
    private boolean reduced = false;

    double totalMemory;

    double cpuPercent;
    /**
     * Set in onStop and cleared in onStart.
     */
    boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new CpuInfoHandler(getActivity());
        dialog = new AppDetailDialog(getContext());
        //Set dialog listener
        dialog.setActionListener(this);
        // Ad pictures are prepared only when the device-info ad preference is on.
        if (WifiBoosterPrefs.getInstance().isDeviceinfoAd()) {
            AdManager.getInstance().preparePictures("YOUR_AD_UNIT_ID", Picasso.with(getContext()), true, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_cpu, null);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.cpuRecyclerView);
        recyclerView.setLayoutManager(new SafeLinearLayoutManager(getContext()));
        adapter = new CpuAdapter(getContext());
        adapter.setListener(this);
        // A placeholder title row (type 1, zero memory and CPU) goes in first, so the list shows a
        // header before any load completes.
        AppDetail titleItem = new AppDetail();
        titleItem.setType(1);
        titleItem.setMemory(0L);
        titleItem.setCpuUsage(0.0);
        items.add(titleItem);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), R.drawable.list_divider, true));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.verbose("cpuTag", "CpuInfo onStart ");
        if (handler != null) {
            // Pending rebuild and refresh messages are dropped, so a fresh load does not race a
            // stale one.
            handler.removeMessages(258);
            handler.removeMessages(257);
        }
        paused = false;
        // Loads on the first start (state -1), or whenever the fragment is already marked visible.
        if (state == -1 || userVisible) {
            loadCpuInfo();
        }
    }

    private void loadCpuInfo() {
        // No thread is started for any state other than -1 or 1.
        if (state == -1 || state == 1) {
            new Thread(new CpuRefreshRunnable(this)).start();
        }
    }

    final List<AppDetail> loadApps() {
        Context context = BoosterApplication.getAppContext();
        // Returns null when the application context is unavailable.
        if (context == null) return null;
        return MemoryUtils.getAppMemoryList(context, true, true);
    }


    @Override
    public void onItemClick(View view, int position) {
        // A click at position 1 opens nothing; any other position shows that item in the detail
        // dialog.
        if (position != 1) {
            AppDetail item = adapter.getItem2(position);
            if (dialog != null) {
                dialog.showAppDetail(item);
            }
        }
    }


    @Override
    public void openAppDetails(String packageName) {
        AppLogger.verbose("cpuTag", "click dialog , go details ");
        // Any exception from starting the settings screen is printed and swallowed, so the
        // fragment keeps running.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearCachedItems() {
        // Only a non-empty list is cleared and set to null; an empty list stays referenced.
        if (remainingItems != null && remainingItems.size() > 0) {
            remainingItems.clear();
            remainingItems = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both messages are removed, so no rebuild or 5-second refresh runs while the fragment is
        // stopped.
        paused = true;
        if (handler != null) {
            handler.removeMessages(257);
            handler.removeMessages(258);
        }
    }

    @Override
    public void onDestroy() {
        AdManager.getInstance().clearClickRecords();
        if (adCardView != null) adCardView.destroy();
        if (handler != null) {
            handler.removeMessages(257);
            handler.removeMessages(258);
            handler = null;
        }
        // items is cleared and set to null only when it is non-empty.
        if (items != null && items.size() > 0) {
            items.clear();
            items = null;
        }
        if(adapter != null){
            adapter.release();
        }
        clearCachedItems();
        super.onDestroy();
    }

    public void setUserVisible(boolean isVisibleToUser) {
        // Acts only on a change. Becoming visible loads at once; becoming hidden cancels the
        // pending 258 refresh, which is then not rescheduled until the fragment is visible again.
        if (this.userVisible != isVisibleToUser) {
            userVisible = isVisibleToUser;
            if (userVisible) {
                loadCpuInfo();
            } else {
                if (handler != null) {
                    handler.removeMessages(258);
                }
            }
        }
    }

    /**
     * Main-thread handler for the refresh loop; it drops every message once isActivityGone reports
     * true.
     */
    class CpuInfoHandler extends WeakActivityHandler {
        final CpuInfoFragment fragment = CpuInfoFragment.this;

        public CpuInfoHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isActivityGone()) return;
            if (msg == null) return;

            if (msg.what == 257) {
                // A 257 arriving with any other state leaves the list untouched.
                if (state == 1) {
                    loadingLayout.setVisibility(View.GONE);
                    // An ad load is requested on every rebuild; the returned holder is checked
                    // further down for a native ad.
                    AdHolder adHolder = AdManager.getInstance().loadAd("YOUR_AD_UNIT_ID", new AdLoadListener(this));
                    AppDetail titleItem = new AppDetail();
                    titleItem.setType(1);
                    // 900000 ms is 15 minutes. Once that much time has passed since the stored
                    // CPU-button time, the title shows the button with the unaltered totals, and
                    // both reduced and the memory preference flag are reset.
                    boolean timePast = System.currentTimeMillis() - WifiBoosterPrefs.getInstance().getLastCpuBtnShowTime() > 900000L;
                    if (timePast) {
                        titleItem.setShowButton(true);
                        titleItem.setMemory((long) totalMemory);
                        titleItem.setCpuUsage(cpuPercent);
                        reduced = false;
                        WifiBoosterPrefs.getInstance().setCpuNeedShowFakeMem(false);
                        AppLogger.verbose("cpuInfoTest", "time is need show btn");
                    } else {
                        titleItem.setShowButton(false);

                        if (!reduced) {
                            // lower the shown cpu usage by 5 percent of itself once
                            double reduction = cpuPercent * 5 / 100;
                            cpuPercent = cpuPercent - reduction;
                            if (cpuPercent < 0) cpuPercent = 0;
                            titleItem.setCpuUsage(cpuPercent);
                            if (remainingItems != null && remainingItems.size() > 0) {
                                AppDetail item = remainingItems.get(0);
                                double cpuPercent2 = item.getCpuUsage() - reduction;
                                item.setCpuUsage(cpuPercent2 < 0 ? 0 : cpuPercent2);
                                remainingItems.set(0, item);
                            }
                            reduced = true;
                        } else {
                            // Later rebuilds inside the window reuse the already reduced
                            // cpuPercent instead of cutting it again.
                            titleItem.setCpuUsage(cpuPercent);
                        }

                        //need show fake memory
                        if (WifiBoosterPrefs.getInstance().isCpuNeedShowFakeMem()) {
                            AppLogger.verbose("cpuInfoTest", "mem is fake mem");
                            // With the flag set, the title shows 85% of totalMemory using integer
                            // division, so 4000 becomes 3400.
                            titleItem.setMemory((long) totalMemory * 85L / 100L);
                        } else {
                            AppLogger.verbose("cpuInfoTest", "mem is real mem");
                            titleItem.setMemory((long) totalMemory);
                        }
                    }
                    // The list returned by the adapter is edited here, and the change is announced
                    // with notifyDataSetChanged below.
                    final List<AppDetail> list = adapter.getItems();
                    // Returning here also skips notifyDataSetChanged and the 5-second reschedule,
                    // so refreshing stops until loadCpuInfo is called again.
                    if (remainingItems == null) return;
                    if (remainingItems.size() > 0) {
                        // For an empty list, the title and the first remaining item become rows 0
                        // and 1.
                        if (list.size() == 0) {
                            list.add(titleItem);
                            AppDetail item1 = remainingItems.get(0);
                            list.add(item1);
                            remainingItems.remove(0);
                        } else {
                            // Otherwise everything past the fixed leading rows is trimmed: two
                            // rows (title and first app) without an ad, or three with the ad at
                            // index 2. For example, a 10-row list with an ad keeps 3 rows.
                            if (adView == null) {
                                if (list.size() > 2) {
                                    list.subList(2, list.size()).clear();
                                }
                            } else {
                                if (list.size() > 3) {
                                    list.subList(3, list.size()).clear();
                                }
                            }
                            // Row 0 takes the new title and row 1 takes the first remaining item,
                            // which is then removed so it is not appended again below.
                            list.set(0, titleItem);
                            if (list.size() > 1) {
                                list.set(1, remainingItems.get(0));
                            } else {
                                list.add(remainingItems.get(0));
                            }
                            remainingItems.remove(0);
                        }
                    }
                    // Only a newly loaded native ad rebuilds the ad card; when only the earlier
                    // adView exists, the ad row at index 2 is left as it is.
                    if (adHolder.nativeAd != null || adView != null) {
                        if (adHolder.nativeAd != null) {
                            adView = adHolder;
                            // The previous card is destroyed before the new one replaces it.
                            if (adCardView != null) adCardView.destroy();
                            adCardView = new AdBannerView(this, BoosterApplication.getAppContext(), R.layout.layout_monitor_ad_install, R.layout.layout_monitor_ad_content, R.layout.layout_monitor_ad_facebook);
                            View adViewHeader = adCardView.createAdView(adView);
                            adCardView.registerAdView(4098);
                            if (adViewHeader != null) {
                                adapter.setHeaderView(adViewHeader);
                                AppDetail adItem = new AppDetail();
                                adItem.setType(3);
                                // The ad row is placed only after title and first item are
                                // present. The first time it is inserted at 2; after that it
                                // overwrites index 2.
                                if (list.size() >= 2) {
                                    if (adShown) {
                                        list.set(2, adItem);
                                    } else {
                                        adShown = true;
                                        list.add(2, adItem);
                                    }
                                }
                            }
                        }
                    }
                    // The rest are appended after the fixed rows, giving the order: title, first
                    // app, optional ad, remaining apps.
                    if (remainingItems.size() > 0) {
                        list.addAll(remainingItems);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        // Any queued refresh is removed first so at most one 258 is pending, and
                        // none is queued while the fragment is not user-visible.
                        removeMessages(258);
                        if (userVisible) {
                            sendEmptyMessageDelayed(258, 5000L);
                        }
                    }
                }
            } else if (msg.what == 258) {
                // The 5-second tick starts another background load, closing the refresh loop.
                loadCpuInfo();
            }
        }
    }
}
