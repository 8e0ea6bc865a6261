/*
 * Hosts the traffic monitor screen, made of a top pager and a list area whose daily and monthly
 * pages the tab listeners swap. The top pager holds a data page, plus a chart page when a SIM is
 * ready. refreshData either starts a RefreshRunnable, which builds a sorted list on a worker
 * thread and stores it in appList, or posts MSG_REFRESH_DATA directly. MonitorHandler then hands
 * appList to the active list page and, in the daily view, inserts an ad row. appList is shared
 * between threads under listLock, and dataLoading decides whether the handler draws it. When
 * phone-state or usage access is missing, the list pages call back here to request it, which can
 * open the system usage settings with an overlay window on top.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.BoosterService;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adapter.FragmentListPagerAdapter;
import com.jalvavo.speedtest.netmaster.adapter.MonitorListAdapter;
import com.jalvavo.speedtest.netmaster.adlibary.AdHolder;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.listener.AppDetailsListener;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.stat.DailyStat;
import com.jalvavo.speedtest.netmaster.model.traffic.AppTrafficInfo;
import com.jalvavo.speedtest.netmaster.receiver.HomeTabReceiver;
import com.jalvavo.speedtest.netmaster.sqlite.stat.StatDao;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.MainActivity;
import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;
import com.jalvavo.speedtest.netmaster.ui.view.AppDetailDialog;
import com.jalvavo.speedtest.netmaster.ui.view.MyCoordinatorLayout;
import com.jalvavo.speedtest.netmaster.ui.view.PermitWindowManager;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.AppUtils;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MonitorFragment extends Fragment implements MonitorListAdapter.OnItemClickListener, AppDetailsListener, AppDetailDialog.DialogActionListener {
    private final static String TAG = "monitor";
    /**
     * Posted once appList is ready to show; the handler ignores it unless dataLoading is true.
     */
    static final int MSG_REFRESH_DATA = 1001;
    /**
     * Triggers one delayed reload; the handler calls refreshData but does not post this message
     * again.
     */
    private static final int MSG_REFRESH_MONTH_OR_DAY = 1002;
    private static final int SLEEP_TIME_THIRTY_SECOND = 30 * 1000;
    /**
     * Handled by re-enabling both tab labels after a tab switch has disabled one of them.
     */
    static final int MSG_TAB_CLICK = 1003;
    private static final int REQUEST_PHONE_STATE_PERMISSION = 120;
    private static final int REQUEST_USAGE_ACCESS_SETTINGS = 110;
    ImageView dailyTabIndicator;
    ImageView monthTabIndicator;
    TextView dailyStatText;
    TextView monthStatText;
    private NestedScrollView nestedScrollView;
    private MyCoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;
    ImageView dotFirst;
    ImageView dotSecond;
    private MonitorDataFragment firstPage;
    private MonitorChartFragment secondPage;
    private FragmentListPagerAdapter pagerAdapter;
    private ConstraintLayout pointContainer;

    /**
     * Declared volatile because buildAppList, running on a RefreshRunnable thread, reads these
     * flags while the main thread updates them.
     */
    private volatile boolean phoneStateGranted = false;
    private volatile boolean usageGranted = false;
    private boolean needRefresh = false;
    /**
     * True while the monthly page is showing; set by the tab listeners and read by buildAppList to
     * pick monthly totals and by the handler to pick the target page.
     */
    boolean isMonthly;
    FragmentManager fragmentManager;
    MonitorViewFragment dailyFragment;
    MonitorViewFragment monthlyFragment;
    /**
     * Cleared by RefreshRunnable while a rebuild runs and set again when the new list is stored,
     * so the handler skips drawing in between.
     */
    volatile boolean dataLoading;

    /**
     * Guards appList: RefreshRunnable swaps in the new list, and the handler inserts the ad row
     * and passes the list to a page, both while holding this lock.
     */
    Object listLock = new Object();
    List<AppTrafficInfo> appList = new ArrayList<>();

    private PackageManager packageManager;
    private MonitorListAdapter listAdapter;
    private AppDetailDialog detailDialog;
    MonitorHandler handler;
    private PermitWindowManager permitWindowManager;
    /**
     * Registered only while the usage settings flow is active, and unregistered in onDestroyView.
     */
    private HomeTabReceiver homeTabReceiver;
    /** Set while the usage access settings page has been opened */
    private boolean waitingUsageSettings = false;
    /** 是否添加了一条AD信息 */
    boolean adAdded;

    private AdHolder nativeAd = null;
    private AdViewManager adView;

    /**
     * Pages of the top pager: the data page always, and the chart page only when a SIM is ready.
     */
    private List<Fragment> pageFragments = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug(TAG, "onCreate ... ");
        handler = new MonitorHandler(getActivity());
        // Must run before onCreateView, because bindViews uses fragmentManager to find or add the
        // daily page.
        initServices();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        coordinatorLayout = (MyCoordinatorLayout) inflater.inflate(R.layout.layout_monitor_main, null);
        // onDestroyView nulls the handler, so a view recreated on the same fragment instance needs
        // a new one.
        if (handler == null) {
            handler = new MonitorHandler(getActivity());
        }
        bindViews(coordinatorLayout);
        initPager(coordinatorLayout);
        coordinatorLayout.bindScrollViews(appBarLayout, nestedScrollView);
        return coordinatorLayout;
    }

    private void initPager(View view) {

        viewPager = (ViewPager) view.findViewById(R.id.monitor_top_viewpager);
        dotFirst = (ImageView) view.findViewById(R.id.monitor_point_fir);
        dotSecond = (ImageView) view.findViewById(R.id.monitor_point_sec);
        pointContainer = (ConstraintLayout) view.findViewById(R.id.monitor_point);
        firstPage = new MonitorDataFragment();
        // Read once here: it decides both whether the chart page exists and whether the indicator
        // dots are shown.
        boolean isAvailable = AppUtil.isSimReady();
        pageFragments.add(firstPage);
        if (isAvailable) {
            secondPage = new MonitorChartFragment();
            pageFragments.add(secondPage);
            pointContainer.setVisibility(View.VISIBLE);
        } else {
            pointContainer.setVisibility(View.GONE);
        }
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);
        // The dot listener is attached only when there are two pages to switch between.
        if (isAvailable) {
            viewPager.addOnPageChangeListener(new MonitorPageChangeListener(this));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        AppLogger.debug(TAG, "MonitorFragment onStart ... ");
        dismissUsageWindow();
        // Usage access counts as granted only on API 23 and above with the app-op mode allowed;
        // below 23 the version checks here and in refreshData stand in for both permissions.
        if (Build.VERSION.SDK_INT >= 23 && AppUtils.getUsageStatsMode() == AppOpsManager.MODE_ALLOWED) {
            usageGranted = true;
        } else {
            usageGranted = false;
        }
        // Below API 23 phoneStateGranted keeps whatever value it already had.
        if (Build.VERSION.SDK_INT >= 23) {
            phoneStateGranted = AppUtils.checkPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }
        if ((phoneStateGranted && usageGranted) || Build.VERSION.SDK_INT < 23) {
            WifiBoosterPrefs.getInstance().setMonitorHasPermission(true);
        }
        // On return from the usage settings page, the service is started with floatwindow_hide set
        // to 1, the counterpart of the 0 sent when that page was opened.
        if (waitingUsageSettings) {
            Intent boosterService = new Intent(getActivity(), BoosterService.class);
            boosterService.putExtra("floatwindow_hide", 1);
            getActivity().startService(boosterService);
        }
        // Runs on every start, so permissions granted while the app was in the background take
        // effect at once.
        refreshData();
    }


    private void initServices() {
        packageManager = getContext().getPackageManager();
        detailDialog = new AppDetailDialog(getContext());
        detailDialog.setActionListener(this);
        fragmentManager = getChildFragmentManager();
    }

    private void bindViews(View view) {
        AppLogger.info(TAG, "onCreateView ... ");
        // daily and monthly tabs
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appBarLayout);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        dailyStatText = (TextView) view.findViewById(R.id.tvDailyStat);
        monthStatText = (TextView) view.findViewById(R.id.tvMonthStat);
        dailyTabIndicator = (ImageView) view.findViewById(R.id.iv_daily_tab);
        monthTabIndicator = (ImageView) view.findViewById(R.id.iv_month_tab);

        dailyTabIndicator.setVisibility(View.VISIBLE);
        monthTabIndicator.setVisibility(View.INVISIBLE);
        dailyStatText.setAlpha(1F);
        monthStatText.setAlpha(0.65F);
        dailyStatText.setOnClickListener(new DailyTabClickListener(this));
        monthStatText.setOnClickListener(new MonthlyTabClickListener(this));

        // After recreation the child manager may already hold a restored "daily" page; reusing it
        // avoids stacking a second copy in monitorPage.
        dailyFragment = (MonitorViewFragment) fragmentManager.findFragmentByTag("daily");
        if (dailyFragment == null) {
            dailyFragment = new MonitorViewFragment();
            // Only the daily page is added here, in place of a restored monthly page. The monthly
            // page is created on the first switch to the monthly tab.
            fragmentManager.beginTransaction().replace(R.id.monitorPage, dailyFragment, "daily").commit();
        }
        // Set on both new and restored daily pages, so their permission requests reach this
        // fragment.
        dailyFragment.setPermissionCallback(this);
    }


    /**
     * Requests permissions in a fixed order: first the runtime phone-state permission, then usage
     * access through the settings page. The result of the runtime request comes back through
     * onPhoneStatePermissionResult, which continues with the usage step.
     */
    @Override
    public void onRequestPermission() {
        if (AppUtils.checkPermission(BoosterApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            phoneStateGranted = true;
            if (!usageGranted) {
                openUsageAccessSettings();
            } else {
                // Both permissions are already held, so any pending wait for the settings page is
                // dropped.
                waitingUsageSettings = false;
            }
        } else {
            if ((MainActivity) getActivity() != null) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_PHONE_STATE_PERMISSION);

            }
        }
    }

    /**
     * Shows the toast only when this fragment opened the settings page and the prefs now report
     * usage as allowed. The wait flag is cleared in every case. If needRefresh is set, the pending
     * reload is removed and posted again with the full 30 s delay, so at most one reload is
     * pending.
     */
    @Override
    public void onResumeFromSettings() {
        if (waitingUsageSettings && (WifiBoosterPrefs.getInstance().isUsageAllowed())) {
            Toast.makeText(getContext(), getString(R.string.monitor_toast_after_granted), Toast.LENGTH_SHORT).show();
        }
        waitingUsageSettings = false;
        if (needRefresh == true) {
            handler.removeMessages(MSG_REFRESH_MONTH_OR_DAY);
            handler.sendEmptyMessageDelayed(MSG_REFRESH_MONTH_OR_DAY, SLEEP_TIME_THIRTY_SECOND);
        }
    }

    @Override
    public void onNoData() {
    }

    /**
     * Opens the system usage access screen by its explicit component. Any exception, such as the
     * screen being absent or showUsageWindow failing, is caught and logged, and
     * waitingUsageSettings then stays false because it is set only after every step has succeeded.
     */
    private void openUsageAccessSettings() {
        try {
            Intent intent = new Intent("/");
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$UsageAccessSettingsActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.setComponent(cn);
            intent.setAction("android.intent.action.VIEW");

            startActivityForResult(intent, REQUEST_USAGE_ACCESS_SETTINGS);
            // Passing 0 for both animations turns off the transition into the settings screen.
            getActivity().overridePendingTransition(0, 0);
            // The overlay is shown after the settings activity is started so that it appears above
            // it; the Home receiver registered next removes it if the user leaves with Home.
            showUsageWindow();
            registerHomeReceiver();
            AppUtils.watchPermission(getContext(), AppOpsManager.OPSTR_GET_USAGE_STATS, MainActivity.class);

            Intent boosterService = new Intent(getActivity(), BoosterService.class);
            boosterService.putExtra("floatwindow_hide", 0);
            getActivity().startService(boosterService);

            waitingUsageSettings = true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.info(TAG, "startUsageSystemActivity showPermitWindow e :" + e.getLocalizedMessage());
        }
    }

    private void registerHomeReceiver() {
        // Registers at most once per flow; onDestroyView unregisters the receiver and clears this
        // field.
        if (homeTabReceiver != null) {
            return;
        }
        homeTabReceiver = new MonitorHomeTabReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getContext().registerReceiver(homeTabReceiver, filter);
    }


    /**
     * Receives the runtime permission result and looks only at the first entry. A grant counts
     * only for REQUEST_PHONE_STATE_PERMISSION on API 21 or above: with usage access also held it
     * reloads everything, otherwise it goes on to the usage settings page. A denial clears both
     * flags whatever the request code.
     */
    public void onPhoneStatePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_PHONE_STATE_PERMISSION) {
                    phoneStateGranted = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AppLogger.info(TAG, "onRequestAlertResult PERMISSION_GRANTED");
                        if (usageGranted) {
                            EventTracker.logEvent("monitor_user_success");
                            refreshData();
                            // The pages are refreshed only when a SIM is ready, which matches
                            // initPager, where the chart page is created only in that case.
                            if (AppUtil.isSimReady()) {
                                if (firstPage != null) {
                                    firstPage.refreshData();
                                }
                                if (secondPage != null) {
                                    secondPage.refreshChart();
                                }
                            }
                        } else {
                            openUsageAccessSettings();
                        }

                    }
                }
            } else {
                phoneStateGranted = false;
                waitingUsageSettings = false;
                AppLogger.info(TAG, "onRequestAlertResult PERMISSION_GRANTED");
            }
        }
    }

    /**
     * Shows the permit window above the system settings page.
     *
     * @throws Exception
     */
    private void showUsageWindow() throws Exception {
        // The window manager is created lazily with the application context and reused until
        // dismissUsageWindow drops it; the show call is skipped while a window is already up, so
        // repeated calls do not stack windows.
        if (permitWindowManager == null) {
            permitWindowManager = new PermitWindowManager(BoosterApplication.getAppContext());
        }
        if (!permitWindowManager.isPermitShowing()) {
            permitWindowManager.showPermitWindow();
        }
    }

    /**
     * Removes the overlay and drops the manager, so the next showUsageWindow builds a new one. It
     * does nothing when no window exists; it is called from onStart, the Home receiver and
     * onDestroyView.
     */
    final void dismissUsageWindow() {
        if (this.permitWindowManager != null) {
            this.permitWindowManager.removeAllViews();
            this.permitWindowManager = null;
        }
    }

    final void refreshData() {
        // A full rebuild runs only before API 23 or when both permissions are held. Otherwise the
        // current appList is shown again, without a rebuild, by setting dataLoading and posting
        // the message directly. Each call starts its own thread, so overlapping calls can build at
        // the same time, and the last to finish sets appList.
        if (Build.VERSION.SDK_INT < 23 || ((phoneStateGranted && usageGranted))) {
            new Thread(new RefreshRunnable(this)).start();
        } else {
            dataLoading = true;
            if (handler != null) {
                handler.sendEmptyMessage(MSG_REFRESH_DATA);
            }
        }
    }

    /**
     * With both permissions, the installed-app query already returns traffic for the chosen
     * period, and those entries are copied as they are. Without them, each app's live traffic is
     * added to its stored base, and in the daily view its daily offset is subtracted. For example,
     * traffic 30, base 100 and offset 110 give 130 for the month and 20 for the day. Results of 0
     * or below leave the app out. Any exception is logged and the list collected so far is
     * returned, possibly unsorted; a null installedApps fails on the size call below and yields an
     * empty list.
     */
    final List<AppTrafficInfo> buildAppList() {
        List<AppTrafficInfo> list = new ArrayList<>();
        try {
            List<AppTrafficInfo> installedApps = AppUtil.getInstalledUserApps(packageManager, phoneStateGranted & usageGranted, isMonthly);
            AppLogger.info(TAG, "grant = " + (phoneStateGranted & usageGranted) + ", monthShow = " + isMonthly + ", installApps size = " + installedApps.size());
            List<DailyStat> dailyStatList = StatDao.getInstance().queryAllDailyData();

            AppLogger.info(TAG, "after restart , query db size = " + dailyStatList.size());
            if (phoneStateGranted && usageGranted) {
                list.clear();
                if (installedApps != null && installedApps.size() > 0) {
                    for (AppTrafficInfo item : installedApps) {
                        list.add(item);
                    }
                }
            } else {
                // Without full permissions, combine current traffic with the stored stats
                if (installedApps != null && installedApps.size() > 0) {
                    for (AppTrafficInfo monitorItem : installedApps) {
                        boolean inserted = false;
                        for (DailyStat stat : dailyStatList) {
                            // Only the first stored row with a matching package is used; the break
                            // ends the search there.
                            if (monitorItem.getPackageName().equals(stat.getPackageName())) {
                                inserted = true;
                                double newTraffic = monitorItem.getTraffic() + stat.getBaseTraffic();
                                if (!isMonthly) {
                                    newTraffic -= stat.getDailyOffset();
                                }
                                if (newTraffic > 0) {
                                    monitorItem.setTraffic(newTraffic);
                                    list.add(monitorItem);
                                }
                                break;

                            }

                        }

                        // An app with no stored row is recorded with base and offset 0, so its
                        // current traffic counts for the day and the month, then listed.
                        if (!inserted && monitorItem.getTraffic() > 0) {
                            StatDao.getInstance().addDailyData(monitorItem.getPackageName(), 0, 0);
                            list.add(monitorItem);
                        }
                    }
                }
            }
            Collections.sort(list, new AppStatComparator(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    @Override
    public void onItemClick(View v, int position) {
        AppLogger.info(TAG, "itemClick show details, posi = " + position);
        AppTrafficInfo info = listAdapter.getMonitorItem(position);
        detailDialog.showDetails(info);
    }

    /**
     * Opens the system app details screen for packageName in a new, cleared task; a failure to
     * start it is only logged.
     */
    @Override
    public void openAppDetails(String packageName) {

        AppLogger.info(TAG, "click dialog , go details ");
        try {
            Intent showDetailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", packageName, null);
            showDetailsIntent.setData(uri);
            showDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(showDetailsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否需要定时刷新界面
     *
     * @param isNeedRefresh
     */

    public void setNeedRefresh(boolean isNeedRefresh) {
        // Enabling with an empty list or no handler reloads at once, instead of waiting 30 s for
        // the first reload. Disabling cancels any pending reload.
        AppLogger.info(TAG, "isNeedRefresh = " + isNeedRefresh);
        if (isNeedRefresh) {
            needRefresh = true;
            if (appList == null || appList.size() <= 0 || handler == null) {
                refreshData();
            } else {
                handler.sendEmptyMessageDelayed(MSG_REFRESH_MONTH_OR_DAY, SLEEP_TIME_THIRTY_SECOND);
            }
        } else {
            needRefresh = false;
            if (handler != null) {
                handler.removeMessages(MSG_REFRESH_MONTH_OR_DAY);
            }
        }
    }

    /**
     * Clears needRefresh and cancels the pending reload, so after a pause the reload runs again
     * only once setNeedRefresh(true) or onResumeFromSettings schedules it.
     */
    @Override
    public void onPause() {
        super.onPause();
        needRefresh = false;
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH_MONTH_OR_DAY);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Nulling the handler makes RefreshRunnable and the ad load callback skip their posts, since
     * both check it for null first. The Home receiver and overlay are also torn down here, because
     * the settings flow may still be open.
     */
    @Override
    public void onDestroyView() {
        AdManager.checkNow().clearClickRecords();
        if (adView != null) {
            adView.destroy();
        }
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH_DATA);
            handler.removeMessages(MSG_REFRESH_MONTH_OR_DAY);
            handler = null;
        }
        if (homeTabReceiver != null) {
            getContext().unregisterReceiver(homeTabReceiver);
            homeTabReceiver = null;
        }
        dismissUsageWindow();
        super.onDestroyView();
    }

    /**
     * Runs on the main thread and reads the fragment's fields directly as an inner class; it drops
     * every message once the activity behind the WeakActivityHandler is gone.
     */
    class MonitorHandler extends WeakActivityHandler {

        private MonitorHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isActivityGone()) {
                return;
            }
            if (msg != null && msg.what == MSG_REFRESH_DATA) {
                // The message is ignored while a rebuild is running, that is, while dataLoading is
                // false.
                if (dataLoading) {
                    // The ad is inserted only in the daily view with a non-empty list, which
                    // ensures index 1 below is valid.
                    synchronized (listLock) {
                        // 非月份统计增加一条AD
                        if (appList.size() > 0 && !isMonthly) {
                            // loadAd returns a holder whose nativeAd may still be null; when the
                            // ad arrives, onAdLoaded2 posts MSG_REFRESH_DATA again so that this
                            // block runs once more and inserts it.
                            final AdHolder adHolder = AdManager.checkNow().loadAd("YOUR_AD_UNIT_ID", new AdManager.AdLoadListener() {
                                @Override
                                public void onAdLoaded2(String percent) {
                                    AppLogger.debug("adapter", "get ad,relaod");
                                    if (MonitorFragment.this.handler != null) {
                                        MonitorFragment.this.handler.sendEmptyMessage(MSG_REFRESH_DATA);
                                    }
                                }

                                @Override
                                public boolean isTimedOut(String percent) {
                                    AppLogger.info("monitor", "adLoaded timeOut ");
                                    return false;
                                }

                                @Override
                                public void onAdFailed(String percent) {
                                    AppLogger.info("monitor", "adLoaded adLoadedFailed ");

                                }
                            });
                            // A freshly loaded ad replaces the cached one; when none has arrived
                            // yet, the previously cached ad is rendered again. The old ad view is
                            // destroyed before a new one is built.
                            if (adHolder.nativeAd != null || nativeAd != null) {
                                if (adHolder.nativeAd != null) {
                                    nativeAd = adHolder;
                                }
                                if (adView != null) {
                                    adView.destroy();
                                }
                                adView = new AdViewManager(BoosterApplication.getAppContext(), R.layout.layout_monitor_ad_install, R.layout.layout_monitor_ad_content, R.layout.layout_monitor_ad_facebook) {
                                    @Override
                                    public void onAdRendered(int w, int h, int orientation) {
                                    }
                                };
                                View adItemView = adView.createAdView(nativeAd);
                                adView.registerAdView(4098);

                                if (adItemView != null && dailyFragment != null && dailyFragment.getAdapter() != null) {
                                    dailyFragment.getAdapter().setAdView(adItemView);

                                    // adAdded keeps a second placeholder out of the same list when
                                    // this message repeats; RefreshRunnable resets it for each new
                                    // list. The placeholder of item type 2 goes at index 1, so [A,
                                    // B, C] becomes [A, ad, B, C].
                                    if (!adAdded) {
                                        adAdded = true;
                                        AppTrafficInfo facebookTraffic = new AppTrafficInfo();
                                        facebookTraffic.setItemType(2);
                                        appList.add(1, facebookTraffic);
                                    }
                                }
                            }

                        }
                        // monthlyFragment is not null here, because the monthly listener creates
                        // it in the same click that sets isMonthly, before any message can be
                        // handled.
                        if (isMonthly) {
                            monthlyFragment.showAppList(appList);
                        } else {
                            dailyFragment.showAppList(appList);
                        }
                    }

                }
            } else if (msg != null && msg.what == MSG_REFRESH_MONTH_OR_DAY) {
                // Runs a single reload; the next one is posted only by another setNeedRefresh or
                // onResumeFromSettings call.
                AppLogger.info(TAG, "handle msg refresh .... ");
                refreshData();
            } else if (msg != null && msg.what == MSG_TAB_CLICK) {
                dailyStatText.setEnabled(true);
                monthStatText.setEnabled(true);
            }
        }
    }


}
