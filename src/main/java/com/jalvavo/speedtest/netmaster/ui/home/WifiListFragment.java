/*
 * Shows the nearby Wi-Fi networks from a WifiScanner in a RecyclerView and lets the user connect
 * to one, disconnect, or open system settings, while also showing the connection type and
 * upload/download text. Each onStart reads any switch extras and calls refreshConnection, whose
 * initWifi builds a new scanner and handler, checks the location permission and starts a scan when
 * it is granted; onResume then registers that scanner, and onPause unregisters it. Scan results
 * arrive in onScanResult, and connection events rewrite each WifiItem's status string
 * ("connected", "connecting" or empty) before the adapter is redrawn. Item clicks go to the
 * password dialog, the action dialog or a direct connect. The shouldUpdateList flag, shared by
 * these paths, stops scan results from replacing the list while a dialog is open.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ViewStubCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adapter.SafeLinearLayoutManager;
import com.jalvavo.speedtest.netmaster.adapter.WifiListAdapter;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.common.WifiConstants;
import com.jalvavo.speedtest.netmaster.listener.WifiStateCallback;
import com.jalvavo.speedtest.netmaster.listener.wifi.WifiConnectCallback;
import com.jalvavo.speedtest.netmaster.listener.wifi.WifiScanListener;
import com.jalvavo.speedtest.netmaster.speed.dispatch.LocationServiceHelper;
import com.jalvavo.speedtest.netmaster.model.wifilist.WifiItem;
import com.jalvavo.speedtest.netmaster.ui.activity.WifiCheckActivity;
import com.jalvavo.speedtest.netmaster.ui.view.ActionDialog;
import com.jalvavo.speedtest.netmaster.ui.view.WifiPasswordDialog;
import com.jalvavo.speedtest.netmaster.ui.view.WifiScanDialog;
import com.jalvavo.speedtest.netmaster.utils.AppUtils;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils2;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiApManager;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiScanner;

import java.util.List;

public class WifiListFragment extends Fragment implements WifiListAdapter.OnWifiItemLongClickListener, WifiListAdapter.OnWifiItemClickListener
        , WifiConnectCallback, WifiScanListener, WifiScanDialog.WifiListener, WifiPasswordDialog.WifiDialogListener, ActionDialog.ActionDialogListener {

    private ActionDialog actionDialog;
    private WifiListHandler handler;
    private WifiManager wifiManager = null;
    private WifiScanner wifiScanner = null;
    private WifiListAdapter wifiAdapter = null;
    private RecyclerView recyclerView = null;
    private View wifiDisabledView;
    private TextView wifiEnableView;
    private TextView connectionTypeView;
    private TextView downloadView;
    private TextView uploadView;

    private View noAvailableWifiView;
    private WifiPasswordDialog passwordDialog = null;
    private ConnectivityManager connectivityManager = null;
    private View rootView;
    /**
     * Adapter position of the last item clicked, or -1 before any click; onWifiConnectedFailed and
     * onDisconnect redraw the row at this position.
     */
    private int selectedPosition = -1;
    private boolean isCurrentNetwork;
    private String connectedSsid = null;
    private List<WifiItem> wifiList = null;
    /**
     * While false, onScanResult ignores new results. onItemClick clears it, and a connect or the
     * password dialog's dismiss sets it again.
     */
    private boolean shouldUpdateList = true;
    /**
     * SSID passed to the last connect from the password dialog; onScanResult clears it once the
     * connected SSID matches it, and onWifiWrongPass clears it too.
     */
    private String pendingSsid = "";
    private long scanStartTime;
    WifiStateCallback callback;
    private WifiScanDialog wifiScanDialog;
    /**
     * Last SSID reported with a wrong password, so the same SSID gets only one toast in a row;
     * each connect attempt resets it to "".
     */
    private String errorSsid;
    /**
     * Becomes true on the first scan result that has a non-null item; a delayed handler message
     * can set it back to false.
     */
    private boolean flurrySent = false;
    private Button permissionButton;
    private View noPermissionView;
    private boolean hasLocationPermission;
    private View wifiDataLayout;

    private boolean wifiFlag = false;

    /**
     * Read on every start, since MainActivity is single-task and gets the check screen's switch
     * intent through onNewIntent. The extra is consumed so a later start does not reopen the
     * dialog.
     */
    private void readSwitchExtras() {
        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        if (intent != null && intent.getBooleanExtra("switch_wifi", false)) {
            fromSwitch = true;
            checkedSsid = intent.getStringExtra("check_wifi_name");
            intent.removeExtra("switch_wifi");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wifilist_frame_layout, null);
        bindViews(rootView);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The callback is dereferenced in every case, so callers must set it through setCallback
     * before calling this. The scanner is created lazily here only when a callback exists and no
     * scanner has been made yet.
     */
    public void refreshWifiStatus() {
        if (null != callback && wifiScanner == null) {
            wifiScanner = new WifiScanner(WifiListFragment.this);
        }
        callback.setSwitchChecked(wifiScanner.isWifiEnabled());
    }

    public void setCallback(WifiStateCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on every onStart through refreshConnection and replaces the handler and scanner each
     * time, so the scanner that onResume registers is always the one made here.
     */
    private void initWifi() {
        wifiManager = (WifiManager) BoosterApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) BoosterApplication.getAppContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        handler = new WifiListHandler(getActivity());
        wifiScanner = new WifiScanner(WifiListFragment.this);
        scanStartTime = System.currentTimeMillis();
        // connectedSsid is read here only when NetworkUtils2.getNetworkTypeLevel returns 0;
        // otherwise it keeps its earlier value.
        if (NetworkUtils2.getNetworkTypeLevel(getContext()) == 0) {
            connectedSsid = NetworkUtils.getCurrentSsid(getContext());
        }
        wifiEnabled = wifiScanner.isWifiEnabled();
        if (null != callback) {
            callback.setSwitchChecked(wifiEnabled);
        }
        resetDataViews();
        // Without coarse location the list is hidden, the switch is hidden and a no-permission
        // panel is shown; no scan is started.
        if (AppUtils.checkPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = false;
            EventTracker.logEvent("expert_nopermission ");
            if (null != callback) {
                callback.setSwitchVisible(false);
            }
            wifiDataLayout.setVisibility(View.GONE);
            // The ViewStub can be inflated only once, so the panel and its button are kept and
            // reused on later calls.
            if (null == noPermissionView) {
                noPermissionView = ((ViewStubCompat) rootView.findViewById(R.id.wifi_no_permission)).inflate();
                permissionButton = (Button) noPermissionView.findViewById(R.id.permission);
                permissionButton.setOnClickListener(new LocationPermissionClickListener(this));
            }
        } else {
            hasLocationPermission = true;
            wifiScanner.startScan();
            // The panel only exists if permission was missing on an earlier call, so it is hidden
            // again only in that case.
            if (null != noPermissionView) {
                wifiDataLayout.setVisibility(View.VISIBLE);
                noPermissionView.setVisibility(View.GONE);
                if (null != callback)
                    callback.setSwitchVisible(true);
            }
        }
    }

    Button boosterButton;

    /**
     * Looks up every view and builds the adapter and the three dialogs once per view creation.
     * Every later method assumes these fields are set, so this must run before initWifi touches
     * wifiDataLayout.
     */
    private void bindViews(View rootView) {
        wifiDataLayout = (View) rootView.findViewById(R.id.wifi_data_layout);
        connectionTypeView = (TextView) rootView.findViewById(R.id.connection_type);
        uploadView = (TextView) rootView.findViewById(R.id.connection_data_upload);
        downloadView = (TextView) rootView.findViewById(R.id.connection_data_download);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new SafeLinearLayoutManager(getContext()));
        wifiAdapter = new WifiListAdapter(getContext());

        wifiAdapter.setOnItemClickListener(this);
        wifiAdapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(wifiAdapter);
        passwordDialog = new WifiPasswordDialog(getContext());
        passwordDialog.setListener(this);
        // Closing the password dialog in any way lets scan results refresh the list again.
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                shouldUpdateList = true;
            }
        });
        actionDialog = new ActionDialog(getContext());
        actionDialog.setListener(this);
        wifiScanDialog = new WifiScanDialog(getContext());
        wifiScanDialog.setCanceledOnTouchOutside(false);
        wifiScanDialog.setListener(this);
        // The booster button gets both a click listener and a touch listener; their classes are
        // defined outside this file.
        boosterButton = (Button) rootView.findViewById(R.id.booster_btn);
        boosterButton.setOnClickListener(new BoosterEntryClickListener(this));
        boosterButton.setOnTouchListener(new ScaleTouchListener(this));
        noAvailableWifiView = rootView.findViewById(R.id.no_available_wifi);
        wifiEnableView = (TextView) rootView.findViewById(R.id.wifi_enable);
        wifiEnableView.setOnClickListener(new WifiSwitchClickListener(this));
        wifiDisabledView = rootView.findViewById(R.id.wifi_disable);
    }

    @Override
    public void onStart() {
        // readSwitchExtras runs before refreshConnection, so fromSwitch and checkedSsid are
        // already set when the new scan's results reach showScanDialogIfNeeded.
        super.onStart();
        readSwitchExtras();
        refreshConnection();
    }

    @Override
    public void onStop() {
        // Dialogs still showing are closed when the fragment stops; a failing dismiss is printed
        // and ignored so super.onStop is still reached.
        if (null != actionDialog && actionDialog.isShowing()) {
            try {
                actionDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != passwordDialog && passwordDialog.isShowing()) {
            try {
                passwordDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    public void refreshConnection() {
        initWifi();
        // Called right after initWifi, so the connection type label is refreshed on each start.
        NetworkUtils.showNetworkType(connectionTypeView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the scanner and routes its connect events here only while resumed; onPause
        // undoes both.
        if (wifiScanner != null) {
            wifiScanner.register(getContext());
            wifiScanner.setConnectCallback(this);
        }
    }

    public void updateConnectionType() {
        AppLogger.debug("test", "WifiListFragment setConnType");
        NetworkUtils.showNetworkType(connectionTypeView);
    }


    boolean wifiEnabled;

    /**
     * Applies the switch state. Enabling Wi-Fi first stops the Wi-Fi access point if WifiApManager
     * reports it enabled, and only then asks the scanner to enable Wi-Fi.
     */
    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
        if (wifiEnabled) {
            if (WifiApManager.getInstance().getWifiApState() == WifiConstants.WIFI_AP_STATE_ENABLED) {
                WifiApManager.getInstance().stopWifiAp();
            }
            wifiScanner.enableWifi();
        } else {
            wifiScanner.disableWifi();
        }
        // The visibility rules match updateVisibility: with Wi-Fi on the list shows, with it off
        // the disabled panel shows, and the no-networks panel is hidden in both cases.
        if (wifiEnabled) {
            recyclerView.setVisibility(View.VISIBLE);
            wifiDisabledView.setVisibility(View.GONE);
            noAvailableWifiView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            wifiDisabledView.setVisibility(View.VISIBLE);
            noAvailableWifiView.setVisibility(View.GONE);
        }
    }

    public void hideAd() {
    }

    /**
     * Lets the host re-sync the switch visibility with the permission state found by the last
     * initWifi or permission result.
     */
    public void pushPermissionState() {
        if (null != callback)
            callback.setSwitchVisible(hasLocationPermission);
    }

    /**
     * Does nothing until onCreateView has bound the views; downloadView is assumed to be bound
     * whenever uploadView is.
     */
    public void setConnectionData(String uploadSpeed, String downloadSpeed) {
        if (null != uploadView) {
            uploadView.setText(uploadSpeed);
            downloadView.setText(downloadSpeed);
            updateVisibility();
        }
    }

    /**
     * Puts the "no data" text into both speed fields; initWifi calls this on every start, before
     * any new speed arrives.
     */
    public void resetDataViews() {
        if (null != uploadView) {
            uploadView.setText(R.string.wifi_no_data);
            downloadView.setText(R.string.wifi_no_data);
            updateVisibility();
        }
    }

    /**
     * Uses the wifiEnabled field, which initWifi reads from the scanner and setWifiEnabled
     * changes.
     */
    private void updateVisibility() {
        if (wifiEnabled) {
            recyclerView.setVisibility(View.VISIBLE);
            wifiDisabledView.setVisibility(View.GONE);
            noAvailableWifiView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            wifiDisabledView.setVisibility(View.VISIBLE);
            noAvailableWifiView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, so the outcome follows the first permission requested.
        if (grantResults != null && (grantResults.length > 0)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only request code 103 continues the grant path; a grant under any other code
                // changes nothing.
                if (requestCode == 103) {
                    //提示打开地理位置
                    if (LocationServiceHelper.needOpenLocation(getContext())) {
                        // If location services are off, the location settings screen opens instead
                        // of scanning; the next onStart re-runs initWifi, which checks the
                        // permission again and starts the scan.
                        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        try {
                            startActivity(locationIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Same UI changes as the granted branch of initWifi, made here right away
                        // so the list comes back without waiting for the next start.
                        if (null != callback)
                            callback.setSwitchVisible(true);
                        if (null != noPermissionView) {
                            noPermissionView.setVisibility(View.GONE);
                        }
                        wifiDataLayout.setVisibility(View.VISIBLE);
                        hasLocationPermission = true;
                        wifiScanner.startScan();
                    }

                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A denial shows a toast and opens this app's system details page, where the
                // permission can be granted by hand; a missing settings activity is caught.
                hasLocationPermission = false;
                Toast.makeText(getActivity(), getString(R.string.request_permission_failed), Toast.LENGTH_LONG).show();
                //用户拒绝了权限请求, 可以启动应用使用系统设置中的权限设置页面, 方便用户手动授予应用权限:
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops scan and connect callbacks while paused; fromSwitch is cleared so the switch
        // dialog is not shown for results that arrive after the user returns.
        if (wifiScanner != null) {
            wifiScanner.unregister(getContext());
            wifiScanner.setConnectCallback(null);
        }
        fromSwitch = false;
    }

    @Override
    public void onDestroy() {
        // Pending messages of both kinds are removed and the handler is dropped, so no delayed
        // work runs after destruction.
        if (wifiScanner != null) {
            wifiScanner.destroy();
        }
        if (null != handler) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler = null;
        }
        // Dialog listeners are cleared so a dialog that outlives the fragment cannot call back
        // into it.
        if (null != passwordDialog) {
            passwordDialog.setListener(null);
            passwordDialog.clearPasswordWatcher();
        }
        if (null != actionDialog) {
            actionDialog.setListener(null);
        }
        if (null != wifiScanDialog) {
            wifiScanDialog.setListener(null);
        }
        super.onDestroy();
    }


    @Override
    public void onScanResult(List<WifiItem> list) {
        // Results are applied only when the list is not frozen by a dialog and Wi-Fi is on; the
        // adapter then holds the same list object that was passed in.
        if (shouldUpdateList && wifiEnabled) {
            wifiList = list;
            if (list != null && !list.isEmpty()) { //校验是否有wifi 结果发出
                if (noAvailableWifiView.getVisibility() == View.VISIBLE) {
                    noAvailableWifiView.setVisibility(View.GONE);
                }
                if (recyclerView.getVisibility() == View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Must run before the duplicate removal below, since it inserts the connected item
                // at index 1 and the loop then drops its later occurrence.
                updateConnectedItem(list);
                // Sets flurrySent once, on the first non-null item; the loop keeps running over
                // the rest without effect.
                for (WifiItem wifiItem : list) {
                    if (wifiItem != null && !flurrySent) {
                        AppLogger.log("flurry send  state = 1");
                        flurrySent = true;
                    }

                }
                if (wifiAdapter != null) {//更新wifi 列表
                    // A pending SSID counts as done once the connected SSID equals it.
                    if (!TextUtils.isEmpty(connectedSsid) && !TextUtils.isEmpty(pendingSsid) && connectedSsid.equals(pendingSsid)) {
                        pendingSsid = "";
                    }//去掉重复列表
                    // Example: [A, B, C(connected), D] becomes [A, C, B, C, D] after
                    // updateConnectedItem; here i=3 holds C with i > 1, so it is removed, giving
                    // [A, C, B, D]. Only the first match past index 1 is removed.
                    for (int i = 0; i < list.size(); i++) {
                        WifiItem wifiItem = list.get(i);
                        if (i > 1 && wifiItem != null && wifiItem.status.equals("connected")) {
                            list.remove(i);
                            break;
                        }
                    }

                    // Runs on the de-duplicated list, before it is handed to the adapter.
                    showScanDialogIfNeeded(list);

                    wifiAdapter.setItems(list);
                    wifiAdapter.notifyDataSetChanged();
                }

            } else {
                if (noAvailableWifiView.getVisibility() == View.GONE) {
                    noAvailableWifiView.setVisibility(View.VISIBLE);
                }
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                }
                if (list != null && wifiAdapter != null) {
                    wifiAdapter.setItems(list);
                    wifiAdapter.notifyDataSetChanged();
                }
                // With no networks found, a message carrying the current flurrySent value is
                // posted for 30 seconds later; the handler sets the flag to false only when the
                // carried value was false.
                if (null != handler) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = flurrySent;
                    handler.sendMessageDelayed(msg, 30000);
                }
                AppLogger.log("flurry status 2");
            }
        }
    }

    /**
     * Shows the scan dialog when the user came from the check screen's switch intent and the
     * connected SSID in the results differs from the one that was checked. Example: checkedSsid
     * "Office" and a connected item "Home" with fromSwitch true shows the dialog for "Home". An
     * empty SSID on either side, or a dialog already showing, prevents it.
     */
    private void showScanDialogIfNeeded(List<WifiItem> list) {
        String currentSSID = "";
        boolean isConnected = false;
        for (WifiItem wifiItem : list) {
            if (wifiItem != null && wifiItem.status.equals("connected")) {
                currentSSID = wifiItem.getSsid();
                isConnected = true;
                break;
            }
        }
        AppLogger.debug("mytest", "isShowWifiScanDialog isConnected = " + isConnected +
                ", currentSSID = " + currentSSID + ",checkedSSID = " + checkedSsid + ",isFromSwitch = " + fromSwitch);
        // Only the first item with status "connected" is compared.
        if (isConnected && !TextUtils.isEmpty(currentSSID) && !TextUtils.isEmpty(checkedSsid)
                && !currentSSID.equals(checkedSsid) && fromSwitch && !wifiScanDialog.isShowing()) {//检验SSID 不一致显示
            wifiScanDialog.showWifiScanResult(currentSSID);
        }
    }

    @Override
    public WifiManager getWifiManager() {
        return wifiManager;
    }

    @Override
    public void onWifiEnabled() {
    }

    @Override
    public void onWifiDisabled() {
    }

    @Override
    public void markConnecting(String ssid) {
        // Quotes are stripped before comparing, so "\"Home\"" matches an item whose SSID is Home.
        // The matching item becomes "connecting" and every other non-null item loses its status.
        if (ssid != null && ssid.length() > 0) {
            String formatSSID = ssid.replace("\"", "");

            // Items are changed in place in the adapter's list, then the whole list is redrawn.
            List<WifiItem> vList = wifiAdapter.getItems();

            if ((vList != null) && (vList.size() > 0)) {
                for (int i = 0; i < vList.size(); i++) {
                    if (vList.get(i) != null) {
                        if (formatSSID.equals(vList.get(i).getSsid())) {
                            vList.get(i).status = "connecting";
                        } else {
                            vList.get(i).status = "";
                        }
                    }
                }

                wifiAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onWifiConnectedSuccess() {
        String ssid = null;
        // The SSID is read only while Wi-Fi is connected; with no SSID nothing changes, and
        // connectedSsid keeps its old value.
        if (NetworkUtils.isWifiConnected(BoosterApplication.getAppContext())) {
            ssid = NetworkUtils.getCurrentSsid(BoosterApplication.getAppContext());
        }
        boolean notify = false;
        AppLogger.log("onWifiConnectedSuccess ui receive connected " + ssid);
        if (ssid != null && ssid.length() > 0) {
            // Quotes are stripped, so a reported "\"Home\"" becomes Home, and that is stored as
            // connectedSsid.
            String formatSSID = ssid.replace("\"", "");
            connectedSsid = formatSSID;
            if (wifiAdapter != null) {
                List<WifiItem> vList = wifiAdapter.getItems();
                AppLogger.log("onWifiConnectedSuccess vList size = " + vList.size());
                if ((vList != null) && (vList.size() > 0)) {
                    for (int i = 0; i < vList.size(); i++) {
                        if (vList.get(i) != null && vList.get(i).getSsid() != null) {
                            if (vList.get(i).getSsid().equals(formatSSID)) {
                                AppLogger.debug("ui receive connected " + formatSSID);
                                // The list is redrawn only if some status actually changed: the
                                // match became "connected" or another item lost a non-empty
                                // status.
                                if (!vList.get(i).status.equals("connected")) {
                                    vList.get(i).status = "connected";
                                    notify = true;
                                }
                            } else if (vList.get(i).status.length() != 0) {
                                vList.get(i).status = "";
                                notify = true;
                            }
                        }
                    }
                }
                if (notify) {
                    wifiAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onWifiConnectedFailed() {
        //to notify item , setStatus
        if (selectedPosition != -1) {
            // selectedPosition is the row of the last click, so the failed row is redrawn with its
            // item as the payload.
            WifiItem wifiItem = wifiAdapter.getItem(selectedPosition);
            AppLogger.log("WifiListView  onWifiConnectedFailed ");
            if (wifiItem.getSecurityType() == 0) {
            }

            wifiAdapter.notifyItemChanged(selectedPosition, wifiItem);
            Toast.makeText(getContext(), getResources().getString(R.string.wifi_connected_failed), Toast.LENGTH_SHORT).show();

            // The row of the previously connected network is redrawn as well, so it shows its
            // earlier connected state again; only the first row with that SSID is redrawn.
            if (!TextUtils.isEmpty(connectedSsid)) {
                List<WifiItem> vList = wifiAdapter.getItems(); // do not connect,set the old wifi set connected
                int size = vList.size();
                for (int i = 0; i < size; i++) {
                    WifiItem wifiItem1 = vList.get(i);
                    if (wifiItem1 != null && wifiItem1.getSsid().equals(connectedSsid)) {
                        wifiAdapter.notifyItemChanged(i, wifiItem1);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onWifiDisconnected() {
        AppLogger.log("onWifiDisconnected ...");
        // Clearing connectedSsid here makes onWifiConnectedFailed skip redrawing an old connected
        // row.
        connectedSsid = null;
    }

    @Override
    public void onWifiScanStart() {
    }


    @Override
    public void onWifiScanStop() {
    }

    @Override
    public void onWifiWrongPass(String ssid) {
        AppLogger.log("onWifiWrongPass ... ssid = " + ssid + ", mErrorSsid = " + errorSsid);
        boolean show = false;
        // The toast is allowed only when the SSID differs from errorSsid. Example: two
        // wrong-password reports for "Cafe" in a row toast once, until a new connect attempt
        // resets errorSsid.
        if (ssid != null && ssid.length() > 0 && !ssid.equals(errorSsid)) {
            show = true;
            errorSsid = ssid;
        }
        // Any pending SSID from the password dialog is dropped on a wrong password.
        if (!TextUtils.isEmpty(pendingSsid)) {
            pendingSsid = "";
        }
        if (wifiAdapter != null) {
            List<WifiItem> vList = wifiAdapter.getItems();
            if ((vList != null) && (vList.size() > 0)) {
                boolean notify = false;
                for (int i = 0; i < vList.size(); i++) {
                    // Every item with a non-empty status, in practice the one marked "connecting",
                    // loses the status, is flagged wrongPassword, and the flag is also saved in
                    // WifiBoosterPrefs under its SSID.
                    if (vList.get(i).status.length() > 0) {
                        vList.get(i).status = "";
                        vList.get(i).wrongPassword = true;
                        WifiBoosterPrefs.getInstance().setKeyWrongPwd(vList.get(i).getSsid(), true);
                        notify = true;
                    }
                }
                // The list is redrawn whenever a status changed; the toast shows only when the toast
                // condition also holds.
                if (notify) {
                    if (show) {
                        try {
                            Toast.makeText(getContext(), ssid + " " + getResources().getString(R.string.wifi_list_toast_wrong_pass), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    wifiAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onWifiConnectCanceled() {
    }

    @Override
    public void onWifiDialogShown() {
    }

    @Override
    public void onItemClick(View view, int position) {
        // Guards against a position past the adapter's current size, since the list can change
        // between the tap and this call.
        if (position >= wifiAdapter.getItemCount()) {
            return;
        }
        selectedPosition = position;
        WifiItem wifiItem = wifiAdapter.getItem(position);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        isCurrentNetwork = false;
        // The active SSID is taken from NetworkInfo extra info, or from WifiManager when that is
        // empty, and both come quoted.
        if (networkInfo != null && networkInfo.getTypeName().equalsIgnoreCase("wifi")) {
            String curSsid = networkInfo.getExtraInfo();
            if (TextUtils.isEmpty(curSsid)) {
                curSsid = wifiManager.getConnectionInfo().getSSID();
            }
            try {
                // Strips the surrounding quotes: "\"Home\"" becomes Home. A null or too-short
                // value throws, the exception is caught and isCurrentNetwork stays false.
                curSsid = curSsid.substring(1, curSsid.length() - 1);
                isCurrentNetwork = wifiItem.getSsid().equals(curSsid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clicking the network already in use does nothing.
        if (!isCurrentNetwork) {
            // The list is frozen so positions stay valid while a dialog is open for this item.
            // Connecting or closing the password dialog sets it back to true.
            shouldUpdateList = false;
            AppLogger.log("onItemClick  ssid = " + wifiItem.getSsid());
            // For security type 0, the first click on an SSID other than the one stored as the
            // free-Wi-Fi SSID connects directly when NetworkUtils allows it without a password,
            // and stores that SSID. Clicking the stored SSID again connects directly unless the
            // prefs ask for the dialog.
            if (wifiItem.getSecurityType() == 0) {
                EventTracker.logEvent("expert_available");
                if (!WifiBoosterPrefs.getInstance().getFreeWifiConnectSsid().equals(wifiItem.getSsid())) {
                    if (NetworkUtils.canConnectWithoutPassword(wifiItem.getSsid())) {
                        shouldUpdateList = true;
                        wifiScanner.connect(wifiItem.getSsid(), "", 1);
                        WifiBoosterPrefs.getInstance().setFreeWifiConnectSsid(wifiItem.getSsid());
                    } else {
                        passwordDialog.showWifi(wifiItem, isCurrentNetwork, true);
                    }
                } else {
                    if (WifiBoosterPrefs.getInstance().isFreeWifiDialog()) {
                        passwordDialog.showWifi(wifiItem, isCurrentNetwork, true);
                    } else {
                        shouldUpdateList = true;
                        wifiScanner.connect(wifiItem.getSsid(), "", 1);
                    }
                }
            } else if (wifiItem.isSaved()) {
                // A saved network connects with type 4 and no password; errorSsid is reset so a
                // new wrong-password report will toast again.
                EventTracker.logEvent("expert_available");
                errorSsid = "";
                shouldUpdateList = true;
                wifiScanner.connect(wifiItem.getSsid(), "", 4);
            } else {
                EventTracker.logEvent("expert_password");
                passwordDialog.showWifi(wifiItem, isCurrentNetwork, false);
            }
            // After 100 ms the handler puts the soft keyboard on the password dialog's field; it
            // is posted even when no dialog was opened and then finds nothing to focus if the
            // field is missing.
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (position >= wifiAdapter.getItemCount()) {
            return;
        }
        WifiItem wifiItem = wifiAdapter.getItem(position);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        isCurrentNetwork = false;
        if (networkInfo != null && networkInfo.getTypeName().equalsIgnoreCase("wifi")) {
            String curSsid = networkInfo.getExtraInfo();
            if (TextUtils.isEmpty(curSsid)) {
                curSsid = wifiManager.getConnectionInfo().getSSID();
            }
            try {
                curSsid = curSsid.substring(1, curSsid.length() - 1);
                isCurrentNetwork = wifiItem.getSsid().equals(curSsid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppLogger.log("onItemLongClick  curSsid = " + wifiItem.getSsid());
        // The two boolean flags passed to the action dialog differ by case: the current network
        // gets (true, true), a saved secured network (true, false), and open or unsaved networks
        // (false, false).
        if (isCurrentNetwork) {
            actionDialog.show(wifiItem, true, true);
        } else if (wifiItem.getSecurityType() == 0) {
            actionDialog.show(wifiItem, false, false);
        } else if (wifiItem.isSaved()) {
            actionDialog.show(wifiItem, true, false);
        } else {
            actionDialog.show(wifiItem, false, false);
        }
    }

    @Override
    public void onDialogButtonClick(int id, WifiItem wifiItem) {
        // Repeats the connect rules of onItemClick for the action dialog, but always passes false
        // as the current-network flag and does not freeze the list first.
        if (id == R.id.connect_it) {
            if (wifiItem == null) {
                return;
            }
            if (wifiItem.getSecurityType() == 0) {
                if (!WifiBoosterPrefs.getInstance().getFreeWifiConnectSsid().equals(wifiItem.getSsid())) {
                    if (NetworkUtils.canConnectWithoutPassword(wifiItem.getSsid())) {
                        shouldUpdateList = true;
                        wifiScanner.connect(wifiItem.getSsid(), "", 1);
                        WifiBoosterPrefs.getInstance().setFreeWifiConnectSsid(wifiItem.getSsid());
                    } else {
                        passwordDialog.showWifi(wifiItem, false, true);
                    }
                } else {
                    if (WifiBoosterPrefs.getInstance().isFreeWifiDialog()) {
                        passwordDialog.showWifi(wifiItem, false, true);
                    } else {
                        shouldUpdateList = true;
                        wifiScanner.connect(wifiItem.getSsid(), "", 1);
                    }
                }
            } else if (wifiItem.isSaved()) {
                errorSsid = "";
                shouldUpdateList = true;
                wifiScanner.connect(wifiItem.getSsid(), "", 4);
            } else {
                passwordDialog.showWifi(wifiItem, false, false);
            }
        } else if (id == R.id.forgot_it) {
            // Forgetting a network is not done here; the system Wi-Fi settings screen is opened
            // instead, and a failure to start it is logged.
            try {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.log("forget wifi e = " + e.getMessage());
            }
        }
        // Posted for both buttons; this dereferences the handler, which onDestroy sets to null.
        handler.sendEmptyMessageDelayed(1, 100);
    }


    @Override
    public void onConnect(String ssid, String password, int type) {
        this.password = password;
        // Only types 3 and 1 start a connect; type 1 always connects with an empty password. Both
        // reset errorSsid, unfreeze the list and record pendingSsid.
        if (type == 3) {
            errorSsid = "";
            wifiScanner.connect(ssid, password, type);
            shouldUpdateList = true;
            pendingSsid = ssid;
            AppLogger.log("onConnectClick TYPE_WPA  ssid = " + ssid);
        } else if (type == 1) {
            errorSsid = "";
            wifiScanner.connect(ssid, "", type);
            shouldUpdateList = true;
            pendingSsid = ssid;
        }

        AppLogger.log("onConnectClick ssid = " + ssid);
        // Runs for every type, including those that did not connect, so the SSID is saved as the
        // free-Wi-Fi SSID in each case.
        WifiBoosterPrefs.getInstance().setFreeWifiConnectSsid(ssid);
    }

    @Override
    public void onDisconnect() {
        wifiScanner.disconnect();
        // Redraws the last clicked row; this relies on selectedPosition set by an earlier
        // onItemClick.
        WifiItem wifiItem = wifiAdapter.getItem(selectedPosition);
        wifiAdapter.notifyItemChanged(selectedPosition, wifiItem);
    }

    @Override
    public void onConnect() {
        // Opens the check screen with entry value 2; fromSwitch is cleared so the switch dialog
        // does not appear again for the same visit.
        Intent intent = new Intent(getActivity(), WifiCheckActivity.class);
        intent.putExtra("wifi_check_entry", 2);
        startActivity(intent);
        fromSwitch = false;
    }

    @Override
    public void onCancel() {
        // Dismissing the scan dialog also ends the switch flow.
        fromSwitch = false;
    }

    /**
     * Password from the last onConnect call from the password dialog.
     */
    private String password = "";
    /**
     * SSID read from the switch intent by readSwitchExtras and compared in showScanDialogIfNeeded.
     */
    private String checkedSsid = "";
    /**
     * Set by readSwitchExtras and cleared on pause, on the scan dialog's connect and on cancel.
     */
    private boolean fromSwitch = false;

    // Records the connected network and places a copy of it at position 1
    private void updateConnectedItem(List<WifiItem> list) {
        // Finds the first item with status "connected", clears its wrong-password flag both on the
        // item and in WifiBoosterPrefs, and inserts that same object again at index 1, so the list
        // briefly holds it twice. Example: with size 1 and the connected item at index 0, add(1,
        // ...) appends it, which is a valid index.
        if (list != null && list.size() > 0) {
            String connSSID = null;
            for (int i = 0; i < list.size(); i++) {
                WifiItem conInfo = list.get(i);
                if (conInfo != null && conInfo.status.equals("connected")) {
                    connSSID = conInfo.getSsid();
                    WifiBoosterPrefs.getInstance().setKeyWrongPwd(connSSID, false);
                    conInfo.wrongPassword = false;
                    list.add(1, conInfo);
                    break;
                }
            }
            if (null != connSSID) {
                connectedSsid = connSSID;
            }
        }
    }

    /**
     * Handles the two delayed message kinds posted by this fragment: 0 carries the flurrySent
     * value at posting time, and 1 raises the soft keyboard on the password dialog.
     */
    private class WifiListHandler extends WeakActivityHandler {

        public WifiListHandler(Activity parnent) {
            super(parnent);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the activity is gone or finishing.
            if (isActivityGone()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // The Boolean placed in msg.obj by onScanResult is unboxed here; a false value
                    // sets flurrySent back to false.
                    boolean b = (boolean) msg.obj;
                    AppLogger.log("handleMessage b = " + b);
                    if (!b) {
                        flurrySent = false;
                    }
                    break;
                case 1:
                    // The password dialog's field may not be present, in which case nothing
                    // happens.
                    if (null != passwordDialog) {
                        View passContainer = (View) passwordDialog.findViewById(R.id.pass);
                        if (null != passContainer) {
                            NetworkUtils.showSoftInput(passContainer);
                        }
                    }
                    break;
            }
        }
    }
}
