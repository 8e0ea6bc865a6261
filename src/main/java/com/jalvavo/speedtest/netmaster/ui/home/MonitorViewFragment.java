/*
 * Lists apps with their network traffic in a RecyclerView and shows an explanatory panel when the
 * list is empty. onCreate builds the detail dialog, and onCreateView sets up the list and starts
 * in the loading state. Results then arrive through showAppList. Tapping a row opens the detail
 * dialog, whose action comes back through openAppDetails to launch the system app settings page.
 * An empty list reaches the AppDetailsListener set with setPermissionCallback: onRequestPermission
 * when the permission panel is tapped, and onNoData when data is empty with permissions in place.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adapter.MonitorListAdapter;
import com.jalvavo.speedtest.netmaster.adapter.SafeLinearLayoutManager;
import com.jalvavo.speedtest.netmaster.listener.AppDetailsListener;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.traffic.AppTrafficInfo;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.view.AppDetailDialog;
import com.jalvavo.speedtest.netmaster.ui.view.ListDividerDecoration;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.AppUtils;

import java.util.List;

public class MonitorViewFragment extends Fragment implements MonitorListAdapter.OnItemClickListener, AppDetailDialog.DialogActionListener {

    private RecyclerView            recyclerView;
    private MonitorListAdapter      adapter;
    private ConstraintLayout        noDataLayout;
    private AppDetailDialog         detailDialog;
    private LinearLayout            loadingLayout;

    private ImageView               noDataIcon;
    private TextView                noDataTitle;
    private TextView                noDataContent;
    private RelativeLayout          permissionLayout;

    /**
     * Package-private so RetryClickListener can call it; it must be set before showAppList
     * receives an empty list with permissions granted, because that path calls it without a null
     * check.
     */
    AppDetailsListener              permissionCallback;

    private View hasPermissionView;

    public void setPermissionCallback(AppDetailsListener permissionCallback){
        this.permissionCallback = permissionCallback;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment, so onItemClick reuses it for every row.
        detailDialog = new AppDetailDialog(getContext());
        detailDialog.setActionListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.monitor_view_layout,null);
        AppLogger.log("monitor", "onCreateView MonitorViewPage ... ");

        recyclerView = (RecyclerView) view.findViewById(R.id.statRecyclerView);

        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MonitorListAdapter(getContext());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(),R.drawable.list_divider,false));

        noDataLayout = (ConstraintLayout)view.findViewById(R.id.llMonitorNoData);
        noDataIcon = (ImageView)view.findViewById(R.id.iv_no_monitor_data);
        noDataTitle = (TextView) view.findViewById(R.id.tvNoMonitor);
        noDataContent = (TextView)view.findViewById(R.id.tvNoMonitor1);
        permissionLayout = (RelativeLayout)view.findViewById(R.id.requestPermission);

        loadingLayout=(LinearLayout)view.findViewById(R.id.loadingLayout);
        // Starts with only the loading view visible; showAppList hides it and reveals either the
        // list or the empty panel.
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        hasPermissionView = view.findViewById(R.id.monitor_has_permission);

        return view;
    }

    @Override
    public void onItemClick(View view, int posi) {
        AppLogger.log("monitor","itemClick show details, posi = "+posi);

        // posi is the adapter position reported by the click, so the item comes from the adapter's
        // current data.
        AppTrafficInfo info = adapter.getMonitorItem(posi);

        detailDialog.showDetails(info);
    }

    @Override
    public void openAppDetails(String pkg) {
        AppLogger.log("monitor","click dialog , go details ");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", pkg, null);
        intent.setData(uri);
        // NEW_TASK with CLEAR_TASK starts the settings page in a fresh task, clearing any
        // activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Touches views created in onCreateView, so it must run on the main thread after that; data
     * must not be null.
     */
    public void showAppList(List<AppTrafficInfo> data) {

        loadingLayout.setVisibility(View.GONE);
        AppLogger.log("monitor","loadingLayout GONE");

        // Non-empty data replaces the adapter's items and redraws the whole list.
        if(data.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            adapter.setItems(data);
            adapter.notifyDataSetChanged();
        } else {
            // Below API 23 these runtime checks are skipped, so an empty list there always takes
            // the no-data branch; on 23 and later, a missing phone-state permission or usage
            // access that is not allowed shows the grant prompt.
            if (Build.VERSION.SDK_INT >= 23 &&
                    (AppUtils.checkPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                            AppUtils.getUsageStatsMode() != AppOpsManager.MODE_ALLOWED)) {
                EventTracker.track("monitor_user");
                noDataLayout.setVisibility(View.VISIBLE);
                noDataContent.setVisibility(View.GONE);
                hasPermissionView.setVisibility(View.GONE);

                noDataIcon.setBackgroundResource(R.drawable.monitor_no_grant);
                noDataTitle.setText(getString(R.string.monitor_no_data_grant));
                permissionLayout.setVisibility(View.VISIBLE);

                // A new listener is attached on each such result; tapping it asks the callback to
                // request the missing permissions.
                permissionLayout.setOnClickListener(new RetryClickListener(this));

            }else{
                hasPermissionView.setVisibility(View.VISIBLE);
                noDataIcon.setBackgroundResource(R.drawable.monitor_no_data);
                // With permissions in place, the message separates a missing SIM from a SIM that
                // has no recorded traffic.
                if (AppUtil.isSimReady()) {
                    noDataTitle.setText(getString(R.string.monitor_no_data));
                    noDataContent.setText(getString(R.string.monitor_no_data1));
                } else {
                    noDataTitle.setText(getString(R.string.monitor_no_sim));
                    noDataContent.setText(getString(R.string.monitor_no_sim_content));
                }
                noDataContent.setVisibility(View.VISIBLE);
                permissionLayout.setVisibility(View.GONE);

                // Tells the host that the data is empty even though permissions are granted.
                permissionCallback.onNoData();
            }
            recyclerView.setVisibility(View.GONE);

            // Set after both branches so the empty panel shows whichever branch ran.
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    public MonitorListAdapter getAdapter() {
        return adapter;
    }

}
