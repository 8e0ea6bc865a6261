/*
 * Drives a VPN screen with a daily allowance, switching its views between a permission guide, a
 * connect state, a connecting animation, a connected state and a no-more-data notice. onCreate
 * sets up the views, resets the day's counters when a new day has begun, and shows the three-page
 * guide only when VpnService.prepare asks for consent and the guide has never been shown.
 * VpnConnectManager reports through the VpnCallback methods; onResult hands its outcome to
 * UiHandler as message -1, which resets the UI and may show an error dialog. onResume rebuilds the
 * visible state from ConnStateDao, SessionTimer and WifiBoosterPrefs, and EventBus Endpoint events
 * with port 9 start a timed disconnect overlay that ends in VpnResultActivity. The backEnabled and
 * keyGuideShown flags decide what the back key does.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.ui.view.EarthAndSatellite;
import com.jalvavo.speedtest.netmaster.ui.view.ShortcutDialog2;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils;
import com.jalvavo.speedtest.netmaster.utils.NotificationUtil;
import com.jalvavo.speedtest.netmaster.utils.TimeUtils;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;
import com.jalvavo.speedtest.netmaster.vpn.ConnStateDao;
import com.jalvavo.speedtest.netmaster.vpn.VpnCallback;
import com.jalvavo.speedtest.netmaster.vpn.VpnConnectManager;
import com.squareup.picasso.Picasso;
import com.valdetor.lib.VpnController;
import com.valdetor.lib.utils.Endpoint;
import com.valdetor.lib.utils.SessionTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VpnActivity extends BaseAppCompatActivity implements VpnCallback, ShortcutDialog2.ShortcutCallback {

    /**
     * Log tag shared by the connection and permission log lines in this activity.
     */
    private static final String vpnTag = "vpnTag" ;

    /**
     * Null while the stored connection state is 2019 or 2018, so later code checks for null before
     * reading its state.
     */
    VpnConnectManager vpnConnection = null;

    private Toolbar toolbar;
    /**
     * Cleared while connecting or during the disconnect overlay so onBackPressed ignores the key;
     * onConnected, message -1 and onPause set it back.
     */
    private boolean backEnabled = true;
    private EarthAndSatellite earthView;
    private ViewFlipper viewFlipper;
    /**
     * The three rotating lines shown in viewFlipper while a connection is being made; filled once
     * in initData.
     */
    private ArrayList<String> contentTexts = new ArrayList<>();
    private Button connectButton;
    Button adButton;
    private RelativeLayout adLayout;
    private TextView dataLeftText, connectTimeText,disconnectText,englishNeedText;
    /**
     * Cycles 0, 1, 2 in UiHandler message 0 to add zero, one or two dots to the disconnecting
     * text.
     */
    private int disconnectDotCount = 0;

    /**
     * Holds the activity weakly, so delayed messages that arrive after the activity is gone are
     * dropped in handleMessage.
     */
    UiHandler uiHandler = new UiHandler(this);
    /**
     * Failure dialog shown by handleConnectError; this activity is its callback, so
     * onCreateShortcut runs when the dialog asks for it.
     */
    private ShortcutDialog2 errorView;

    /**
     * Set in onResume and cleared in onStop; handleConnectError shows the dialog only while it is
     * true.
     */
    private boolean isResumed = false;
    private ImageView noMoreDataIcon;
    private TextView noMoreDataText;
    private Button connectMoreDataButton;
    private ConstraintLayout permitLayout;
    /**
     * Result of VpnService.prepare: null when the app already holds VPN consent, otherwise the
     * consent screen to launch.
     */
    Intent permitIntent = null;
    private ViewPager permitPager;
    /**
     * Pages of the permission guide, read by GuidePagerAdapter; set to null by hidePermitGuide,
     * which makes the adapter report zero pages.
     */
    List<View> permitPages = null;
    ConstraintLayout keyGuideLayout;
    private ImageView firstDot, secondDot, thirdDot;
    private Button permitAllowButton;
    /**
     * True while the permission guide is up, so hideNoMoreData does not bring the connect button
     * back over the guide.
     */
    private boolean isPermitting = false;
    /**
     * When set, a granted consent in onActivityResult goes straight on to connect instead of only
     * refreshing the page.
     */
    boolean connectPending = false;//current connect

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_layout);
        // Order matters: initData uses viewFlipper, adButton and connectButton, which initViews
        // looks up first.
        initViews();
        initData();
        bindClickListeners();

        //检查是否从通知中运行
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("vpn_action")) {
            Map<String, String> notifyMap = new HashMap<>();
            notifyMap.put("num", "1004");
            EventTracker.logEventWithParams("notification_active", notifyMap);
        }

    }


    private void initViews() {
        toolbar = findViewById(R.id.vpn_toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
            bar.setElevation(0.0f);
        }

        // Title is set after setSupportActionBar so it goes to the toolbar that now acts as the
        // action bar.
        setTitle(R.string.vpn_activity_title);

        connectButton = (Button) findViewById(R.id.vpn_connect);
        viewFlipper = (ViewFlipper) findViewById(R.id.vpn_view_flipper);
        adLayout = (RelativeLayout) findViewById(R.id.vpn_ad_layout);
        adButton = (Button) findViewById(R.id.vpn_ad_btn);


        dataLeftText = (TextView)findViewById(R.id.data_left);
        connectTimeText = (TextView)findViewById(R.id.connect_time);
        earthView = (EarthAndSatellite) findViewById(R.id.earthAndSatellite);
        // The globe view is initialised here, before onResume and the callbacks call setVirtual,
        // resume or pause on it.
        earthView.init();

        noMoreDataIcon = findViewById(R.id.iv_no_more_data);
        noMoreDataText = findViewById(R.id.tv_no_more_data);
        keyGuideLayout = findViewById(R.id.vpn_key_guide);
        connectMoreDataButton = findViewById(R.id.vpn_connect_more_data);

        // The rotating text stays hidden until onConnecting shows it.
        viewFlipper.setVisibility(View.GONE);


        disconnectText = findViewById(R.id.discon_text);
        englishNeedText = findViewById(R.id.english_need);

    }

    private void initData() {
        // Reset today's VPN usage when a new day has begun and the system clock was not changed
        boolean isRecentlyStarted = Math.abs((System.currentTimeMillis() - WifiBoosterPrefs.getInstance().getStartAppCurrenttime())
                - (SystemClock.elapsedRealtime() - WifiBoosterPrefs.getInstance().getStartAppElapsedrealtime())) < (60 * 1000);
        // A non-zero day offset means the first connect was recorded on another day, so the stored
        // count starts over and today becomes the new first day.
        long timeDiff = TimeUtils.getDayOffset(WifiBoosterPrefs.getInstance().getFirstConnectVpnTime());
        if(timeDiff != 0 && isRecentlyStarted){
            WifiBoosterPrefs.getInstance().recordFirstConnectVpnTime();
            WifiBoosterPrefs.getInstance().resetVpnDataCount();
        }
        // Today's usage counts against the daily limit from the start, not only after a connect.
        SessionTimer.getInstance().setExtraMillis(WifiBoosterPrefs.getInstance().getVpnDataCount());

        contentTexts.add(getString(R.string.vpn_content_1));
        contentTexts.add(getString(R.string.vpn_content_2));
        contentTexts.add(getString(R.string.vpn_content_3));

        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_up_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_up_out));
        for (int i = 0; i < contentTexts.size(); i++) {
            View textView = View.inflate(this, R.layout.vpn_textview, null);
            TextView tv = (TextView) textView.findViewById(R.id.vpn_text);
            tv.setText(contentTexts.get(i));

            viewFlipper.addView(textView);
        }

        // Button text reflects whether the app with the checked package id is installed on the
        // device: open if present, install if not.
        adButton.setText(AppUtil.isAppInstalled(this, "com.jalvavo.proxy.freevpn") ? getString(R.string.app_open) : getString(R.string.app_install));

        errorView = new ShortcutDialog2(this);
        errorView.setCallback(this);
        // The guide appears only when the stored show count is still 0 and prepare returns an
        // intent; every other case hides it and logs a normal page view.
        try {
            if (WifiBoosterPrefs.getInstance().getVpnShowPermitPage() == 0) {
                permitIntent = VpnService.prepare(BoosterApplication.getAppContext());
                AppLogger.info(vpnTag , "VpnService.prepare , permitIntent = "+ permitIntent);
                if (permitIntent != null) {
                    showPermitGuide();
                    AppLogger.info(vpnTag , "initData permitIntent = "+ permitIntent);
                } else {
                    EventTracker.logEvent("vpn_page");
                    hidePermitGuide();
                    AppLogger.info(vpnTag , "initData gonePermitAllowUI ");
                }
            } else {
                hidePermitGuide();
                EventTracker.logEvent("vpn_page");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showPermitGuide() {
        // Bumps the stored show count first, so the next initData finds it non-zero and skips the
        // guide.
        recordPermitState();
        isPermitting = true;
        // The connect button is hidden until consent is handled, and hidePermitGuide brings it
        // back.
        connectButton.setVisibility(View.GONE);

        // Looks the guide views up before their listeners and adapter are attached.
        initPermitViews();

        permitAllowButton.setOnClickListener(new VpnPermissionClickListener(this));

        permitPages = new ArrayList<>();

        LayoutInflater mLi = LayoutInflater.from(this);
        View guidePage1 = mLi.inflate(R.layout.vpn_permit_page1, null);
        View guidePage2 = mLi.inflate(R.layout.vpn_permit_page2, null);
        View guidePage3 = mLi.inflate(R.layout.vpn_permit_page3, null);

        // The list is new here, so clearing it changes nothing before the three pages are added in
        // display order.
        permitPages.clear();
        permitPages.add(guidePage1);
        permitPages.add(guidePage2);
        permitPages.add(guidePage3);
        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter();
        permitPager.setAdapter(guidePagerAdapter);

        permitPager.addOnPageChangeListener(new VpnPageChangeListener(this));

        //Init the first pager of pages
        showPermitPage1(guidePage1);

    }

    private void recordPermitState() {
        int showTime = WifiBoosterPrefs.getInstance().getVpnShowPermitPage();
        // The shown callers reach this only when the count is 0, so they always log state 1; a
        // later call would log state 0.
        if (showTime == 0) {
            Map<String, String> permissionMap = new HashMap<>();
            permissionMap.put("state", "1");
            EventTracker.logEventWithParams("vpn_permission", permissionMap);
        } else {
            Map<String, String> permissionMap = new HashMap<>();
            permissionMap.put("state", "0");
            EventTracker.logEventWithParams("vpn_permission", permissionMap);
        }
        WifiBoosterPrefs.getInstance().setVpnShowPermitPage(showTime+1);
    }

    /**
     * Fills page 1 with its title, description and picture, and marks the first of the three dots
     * as selected.
     */
    void showPermitPage1(View guidePage1) {
        TextView titleTextView = guidePage1.findViewById(R.id.title);
        titleTextView.setText(this.getString(R.string.vpn_permit_title1));
        TextView titleTextDes = guidePage1.findViewById(R.id.titleDes);
        titleTextDes.setText(this.getString(R.string.vpn_permit_title1Des));
        ImageView imageView = guidePage1.findViewById(R.id.center_image);
        imageView.setBackgroundResource(R.drawable.permit_image1);
        firstDot.setBackgroundResource(R.drawable.shape_dot_permit_selected);
        secondDot.setBackgroundResource(R.drawable.shape_dot_permit);
        thirdDot.setBackgroundResource(R.drawable.shape_dot_permit);
    }

    /**
     * Same as page 1 for the second page, with the middle dot selected.
     */
    void showPermitPage2(View guidePage2) {
        TextView titleTextView = guidePage2.findViewById(R.id.title);
        titleTextView.setText(this.getString(R.string.vpn_permit_title2));
        TextView titleTextDes = guidePage2.findViewById(R.id.titleDes);
        titleTextDes.setText(this.getString(R.string.vpn_permit_title2Des));
        ImageView imageView = guidePage2.findViewById(R.id.center_image);
        imageView.setBackgroundResource(R.drawable.permit_image2);
        firstDot.setBackgroundResource(R.drawable.shape_dot_permit);
        secondDot.setBackgroundResource(R.drawable.shape_dot_permit_selected);
        thirdDot.setBackgroundResource(R.drawable.shape_dot_permit);
    }

    /**
     * Same as page 1 for the third page, with the last dot selected.
     */
    final void showPermitPage3(View guidePage3) {
        TextView titleTextView = guidePage3.findViewById(R.id.title);
        titleTextView.setText(this.getString(R.string.vpn_permit_title3));
        TextView titleTextDes = guidePage3.findViewById(R.id.titleDes);
        titleTextDes.setText(this.getString(R.string.vpn_permit_title3Des));
        ImageView imageView = guidePage3.findViewById(R.id.center_image);
        imageView.setBackgroundResource(R.drawable.permit_image3);
        firstDot.setBackgroundResource(R.drawable.shape_dot_permit);
        secondDot.setBackgroundResource(R.drawable.shape_dot_permit);
        thirdDot.setBackgroundResource(R.drawable.shape_dot_permit_selected);
    }


    /**
     * Looks up the guide views; both showPermitGuide and hidePermitGuide call it, since the fields
     * stay null until it runs.
     */
    private void initPermitViews() {
        permitLayout = (ConstraintLayout) findViewById(R.id.layout_permit_allow);
        permitPager = (ViewPager) findViewById(R.id.permit_guide_pager);
        permitAllowButton = (Button) findViewById(R.id.vpn_permit_allow);
        firstDot =  findViewById(R.id.dot1);
        secondDot =  findViewById(R.id.dot2);
        thirdDot =  findViewById(R.id.dot3);
    }


    private void bindClickListeners() {
        connectButton.setOnClickListener(new VpnToggleClickListener(this));

        adButton.setOnClickListener(new VpnOpenAppListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only request code 70; other codes fall through after the superclass call.
        if (requestCode == 70) {
            if (resultCode == RESULT_OK) {
                hidePermitGuide();
                // After consent is granted, either connect as requested or re-read the stored
                // state as onResume does to decide whether a manager is attached.
                if (connectPending) {
                    vpnConnection.connect();
                    EventTracker.logEvent("vpn_connect");
                } else {
                    EventTracker.logEvent("vpn_page");
                    ContentValues values = ConnStateDao.queryConnState(this);
                    String result = "0";
                    if (values != null) {
                        result = values.getAsString("column_conn_state");
                    }
                    // The stored state string is parsed as an integer, with "0" used when no row
                    // was found.
                    int connState = Integer.parseInt(result);
                    AppLogger.info("ConnStateDao",connState + "");
                    if (connState == 2019 || connState == 2018) {
                        vpnConnection = null;
                        connectButton.setText(R.string.vpn_btn_connect);
                    } else {
                        vpnConnection = VpnConnectManager.getInstance();
                        vpnConnection.setCallback(this);
                    }
                }
                AppLogger.info(vpnTag , "onActivityResult OK ");
            } else if (resultCode == RESULT_CANCELED) {
                AppLogger.info(vpnTag , "onActivityResult RESULT_CANCELED ");
            }
        }
    }

    private void hidePermitGuide() {
        isPermitting = false;
        // Lookup is repeated because this can run without showPermitGuide ever having set the
        // fields.
        initPermitViews();
        permitPager.setVisibility(View.GONE);
        permitLayout.setVisibility(View.GONE);
        // Dropping the pages makes GuidePagerAdapter.getCount return 0 if the pager is asked
        // again.
        if (permitPages != null) {
            permitPages.clear();
            permitPages = null;
        }
        connectButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReconnecting() {
        AppLogger.debug(vpnTag, "reConnVpn");
    }

    @Override
    public void onConnecting() {
        AppLogger.debug(vpnTag, "showConnUI");
        connectButton.setText(R.string.vpn_btn_connecting);
        connectButton.setEnabled(false);
        connectButton.setBackgroundResource(R.drawable.vpn_connecting_btn);
        // postInvalidate requests a redraw and may be called from any thread.
        connectButton.postInvalidate();
        toolbar.setEnabled(false);
        backEnabled = false;
        earthView.setVirtual(1);

        adLayout.setVisibility(View.GONE);
        viewFlipper.setVisibility(View.VISIBLE);
        viewFlipper.startFlipping();

    }



    @Override
    public void onConnected() {
        AppLogger.debug(vpnTag, "onConnected");
        connectButton.setText(R.string.vpn_btn_disconnect);
        connectButton.setBackgroundResource(R.drawable.vpn_con_btn);
        connectButton.postInvalidate();
        earthView.setVirtual(2);

        adLayout.setVisibility(View.VISIBLE);
        viewFlipper.stopFlipping();
        viewFlipper.setVisibility(View.GONE);

        toolbar.setEnabled(true);
        backEnabled = true;

        connectButton.setEnabled(true);

        // Updates the streak of days in a row on which the VPN connected.
        recordVpnUsage();

        int vpnKeyShowTimes = WifiBoosterPrefs.getInstance().getVpnKeyShowTimes();

        // The key guide is shown on the first two connects only (counts 0 and 1); later connects
        // get a short toast instead.
        if (vpnKeyShowTimes < 2) {
            findViewById(R.id.key).setVisibility(View.VISIBLE);
            findViewById(R.id.key_line).setVisibility(View.VISIBLE);
            findViewById(R.id.key_content).setVisibility(View.VISIBLE);
            findViewById(R.id.discon_img).setVisibility(View.GONE);
            findViewById(R.id.discon_text).setVisibility(View.GONE);
            keyGuideLayout.setVisibility(View.VISIBLE);
            keyGuideShown = true;
            WifiBoosterPrefs.getInstance().setVpnKeyShowTimes(vpnKeyShowTimes + 1);

            // Tapping the guide is handled by VpnHideBannerListener; the back key can also close
            // it through keyGuideShown.
            keyGuideLayout.setOnClickListener(new VpnHideBannerListener(VpnActivity.this));
        } else {
            Toast.makeText(this, R.string.vpn_connect_toast, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onFailed() {
        AppLogger.debug(vpnTag, "onDisconnected ,  " + Thread.currentThread().getName());
        earthView.setVirtual(0);

        if(WifiBoosterPrefs.getInstance().isVpnAd()) {
            AdManager.checkNow().
                    preparePictures("YOUR_AD_PLACEMENT_ID", Picasso.with(VpnActivity.this), true, true);
        }

    }

    /**
     * Replaces the connect controls and globe with the no-more-data notice and its button;
     * onResume calls it once the day's usage exceeds the limit.
     */
    private void showNoMoreData() {
        EventTracker.logEvent("vpn_page_limit");
        noMoreDataIcon.setVisibility(View.VISIBLE);
        noMoreDataText.setVisibility(View.VISIBLE);
        connectMoreDataButton.setVisibility(View.VISIBLE);
        connectMoreDataButton.setOnClickListener(new VpnFamilyClickListener(this));
        connectMoreDataButton.setText(getString(R.string.vpn_no_data));

        connectButton.setVisibility(View.GONE);
        // The globe is paused before it is hidden, so its animation does not keep running while
        // out of view.
        earthView.pause();
        earthView.setVisibility(View.GONE);
        adLayout.setVisibility(View.GONE);
        viewFlipper.setVisibility(View.GONE);
        dataLeftText.setText(getResources().getString(R.string.vpn_no_more_daily_data));
    }


    @Override
    public void onProgress(int i) {
        AppLogger.debug(vpnTag, "updateConnProgress:" + i);

    }

    @Override
    public void onResult(boolean hasMessage) {
        AppLogger.info(vpnTag ,"onFailed ");
        Message msg = Message.obtain();
        msg.what = -1;
        msg.obj = hasMessage;
        uiHandler.sendMessage(msg);
    }
    @Override
    protected void onStop() {
        // Clearing isResumed here stops failure dialogs once the screen is no longer visible.
        super.onStop();
        isResumed =false;
    }

    @Override
    public void onCreateShortcut() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("NO_CONNECTION_TO_WIFI_LIST", 1);
        intent.putExtra("switch_wifi", true);
        intent.putExtra("check_wifi_name", NetworkUtils.getCurrentSsid(this));
        startActivity(intent);
    }

    @Override
    public void onStatus(String connStatus) {
        AppLogger.debug(vpnTag, "updateConnectingUI:" + connStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause; EventBus throws if the same subscriber is registered
        // twice.
        EventBus.getDefault().register(this);
        isResumed =true;
        ContentValues values = ConnStateDao.queryConnState(this);
        String result = "0";
        if (values != null) {
            result = values.getAsString("column_conn_state");
        }
        int connState = Integer.parseInt(result);
        AppLogger.info("ConnStateDao",connState + "");
        // For stored states 2019 and 2018 the manager is detached and the button reset; any other
        // value reattaches the shared manager with this activity as its callback.
        if (connState == 2019 || connState == 2018) {
            vpnConnection = null;
            connectButton.setText(R.string.vpn_btn_connect);
        } else {
            vpnConnection = VpnConnectManager.getInstance();
            vpnConnection.setCallback(this);
        }

        // Total connect time is the stored total plus the running session's elapsed time while the
        // controller reports a live connection.
        long spt = WifiBoosterPrefs.getInstance().getConnectTime();

        VpnController controller = VpnController.getInstance(getApplicationContext());
          if (controller.isConnected()) {
              spt += SessionTimer.getInstance().getElapsed();
          }
        long dailyDataUsage = SessionTimer.getInstance().getTotalMillis();

        // Splits the total into days, hours, minutes or seconds: 90,061,000 ms gives 1 d, then
        // 3,661,000 ms left gives 1 h, then 61,000 ms gives "1 d 1 h 1 min"; 45,000 ms gives "45
        // s"; 3,600,000 ms gives "1 h" with the minute part left out; zero or less gives "0 d".
        long time = spt;
        String timeResult;
        if (time <= 0) {
            timeResult = "0 d";
        } else {
            timeResult = "";
            int dia = (int) (time / (1000 * 60 * 60 * 24));
            if (dia > 0) {
                timeResult += dia + " d ";
                // The product is cast to long before multiplying so the subtraction is done in
                // 64-bit arithmetic.
                time = time - ((long) dia * 1000 * 60 * 60 * 24);
            }

            int hour = (int) (time / (1000 * 60 * 60));
            if (hour > 0) {
                timeResult += hour + " h ";
                time = time - ((long) hour * 1000 * 60 * 60);
            }

            int min = (int) (time / (1000 * 60));
            if (min > 0) {
                timeResult += min + " min";
            } else {
                // Whole days or hours with no minutes add nothing more, so the string ends with
                // the larger unit.
                if (dia > 0 || hour > 0) {

                } else {
                    if (time == 0){
                        timeResult += "0" +" min";
                    }else {
                        timeResult += time / 1000 + " s";
                    }

                }
            }
        }
            try {
                Locale locale = getApplicationContext().getResources().getConfiguration().locale;//获取语言
                       // From Android N on, the first entry of the locale list is used in place of
                       // the older locale field.
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                       locale = getApplicationContext().getResources().getConfiguration().getLocales().get(0);
                     }
                     // Only the exact en_GB, en_US and en_CA locales show the label and the time
                     // in separate views; other locales, English ones included, put the time
                     // inside the formatted label.
                     if ((locale.equals(Locale.UK) || locale.equals(Locale.US) || locale.equals(Locale.CANADA))) {
                        englishNeedText.setVisibility(View.VISIBLE);
                         String show = String.format(getResources().getString(R.string.vpn_activity_use_time), "");
                         englishNeedText.setText(show.trim());
                         connectTimeText.setText(timeResult.trim());

                     } else {
                        englishNeedText.setVisibility(View.GONE);
                        String show = String.format(getResources().getString(R.string.vpn_activity_use_time), timeResult.trim());
                        connectTimeText.setText(show);
                     }
            } catch (Exception e) {
                e.printStackTrace();
                englishNeedText.setVisibility(View.GONE);
                String show = String.format(getResources().getString(R.string.vpn_activity_use_time), timeResult.trim());
                connectTimeText.setText(show);
            }


        String dataLeft = "";

        // The daily limit is 50 * 1024 * 1024 = 52,428,800 units of the SessionTimer total; a
        // usage of 10,485,760 leaves 41,943,040, shown as "40.00 MB".
        long dailyDataLimit = 50 * 1024 * 1024;
        long dailyOverageData = dailyDataLimit - dailyDataUsage;

        // Usage equal to the limit still counts as within it and shows 0.00 MB left; anything
        // above switches to the no-more-data view.
        if (dailyDataUsage <= dailyDataLimit) {
            hideNoMoreData();
            // String.format uses the default locale, so the decimal separator follows the device
            // language.
            String dailyLeftData = String.format("%.2f", (double) dailyOverageData * 1.0 / 1024.0 / 1024.0);
            dataLeft += dailyLeftData + " MB";
            String data = String.format(getResources().getString(R.string.vpn_activity_left_data), dataLeft);
            dataLeftText.setText(data);
            // The button and globe are only updated when a manager is attached; with none, the
            // text set above is left as is and the globe is not resumed.
            if (vpnConnection != null) {
                if (vpnConnection.isConnected()) {
                    connectButton.setText(R.string.vpn_btn_disconnect);
                    connectButton.setBackgroundResource(R.drawable.vpn_con_btn);
                    connectButton.setEnabled(true);
                    earthView.setVirtual(2);
                    adLayout.setVisibility(View.VISIBLE);
                    viewFlipper.setVisibility(View.GONE);
                } else if (vpnConnection.isConnecting()) {
                    connectButton.setText(R.string.vpn_btn_connecting);
                    connectButton.setBackgroundResource(R.drawable.vpn_connecting_btn);
                    connectButton.setEnabled(false);
                    earthView.setVirtual(1);
                    adLayout.setVisibility(View.GONE);
                    viewFlipper.setVisibility(View.VISIBLE);
                } else {
                    connectButton.setText(R.string.vpn_btn_connect);
                    connectButton.setBackgroundResource(R.drawable.vpn_con_btn);
                    connectButton.setEnabled(true);

                    adLayout.setVisibility(View.VISIBLE);
                    viewFlipper.setVisibility(View.GONE);
                }
                earthView.resume();
            }

        } else {
            showNoMoreData();
        }

        // Clears the disconnect notification once this screen is showing.
        NotificationUtil.cancelVpnDisconnectNotification();
    }

    private void hideNoMoreData() {
        // Left alone while the permission guide is up, so the connect button and globe stay hidden
        // behind it.
        if (!isPermitting) {
            noMoreDataIcon.setVisibility(View.GONE);
            noMoreDataText.setVisibility(View.GONE);
            connectMoreDataButton.setVisibility(View.GONE);
            connectButton.setVisibility(View.VISIBLE);
            earthView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen calls stopVpn on the attached manager.
        if (vpnConnection != null) {
            vpnConnection.stopVpn();
        }
        earthView.pause();
        EventBus.getDefault().unregister(this);

        // Stops the dot animation loop of message 0; the delayed message 1 is not removed here.
        uiHandler.removeMessages(0);
        // Hiding the key guide and re-enabling back and toolbar here means a return to this screen
        // starts from an unlocked state.
        keyGuideLayout.setVisibility(View.GONE);
        keyGuideShown = false;
        toolbar.setEnabled(true);
        backEnabled = true;

        if(viewFlipper.isFlipping()){
            viewFlipper.stopFlipping();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the manager, the globe and the dialog, and clears the dialog's callback so it
        // no longer points at this activity.
        if (vpnConnection != null) {
            vpnConnection.release();
        }
        earthView.release();
        if(errorView!=null){
            errorView.dismissIfShowing();
            errorView.clearCallback();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key, and every item is reported
        // as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * True while the key guide from onConnected is up, so the next back press closes it instead of
     * leaving.
     */
    boolean keyGuideShown = false;

    @Override
    public void onBackPressed() {
        // While backEnabled is false a back press is ignored entirely.
        if (backEnabled) {
            if (keyGuideShown) {
                keyGuideShown = false;
                keyGuideLayout.setVisibility(View.GONE);
            } else {
                if (viewFlipper.isFlipping()) {
                    viewFlipper.stopFlipping();
                }


                // Leaving goes back through the main screen with argument 4, then finishes this
                // activity.
                AppUtil.launchMainWithScoreDialog(4);
                VpnActivity.this.finish();
            }
        }

    }

    /**
     * Shows one of three failure dialogs and logs which: true gives type 3 and state 2; false with
     * signal level 0 gives type 1 and state 0; any other level gives type 2 and state 1.
     */
    private void handleConnectError(boolean notVpn){
        // Nothing is shown or logged once onStop has cleared isResumed.
        if(isResumed) {
            Map<String, String> errorMap = new HashMap<>();
            if (notVpn) {
                errorView.showFailure(3);
                errorMap.put("state", "2");
            } else {
                WifiUtils wifiUtils = WifiUtils.getInstance();
                int level = wifiUtils.getSignalLevel();
                if(level==0){
                    errorView.showFailure(1);
                    errorMap.put("state", "0");
                }else {
                    errorView.showFailure(2);
                    errorMap.put("state", "1");
                }

            }
            EventTracker.logEventWithParams("vpn_error", errorMap);
        }
    }

    /**
     * Delivered on the main thread only while registered, between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Endpoint endpoint) {
        // Port 2 takes no action; port 9 turns the key guide area into a disconnecting overlay.
        if (endpoint.port == 2) {
        }
        else if (endpoint.port == 9) {
            findViewById(R.id.key).setVisibility(View.GONE);
            findViewById(R.id.key_line).setVisibility(View.GONE);
            findViewById(R.id.key_content).setVisibility(View.GONE);
            findViewById(R.id.discon_img).setVisibility(View.VISIBLE);
            disconnectText.setVisibility(View.VISIBLE);

            keyGuideLayout.setVisibility(View.VISIBLE);
            keyGuideLayout.setClickable(true);
            // A no-op listener is set so taps on the overlay are taken by it and do not close it.
            keyGuideLayout.setOnClickListener(new VpnNoOpClickListener(this));
            // Starts the dot animation and, 6000 ms later, message 1 re-enables the button and
            // opens VpnResultActivity; back and toolbar stay locked until onPause resets them.
            uiHandler.sendEmptyMessage(0);
            backEnabled = false;
            toolbar.setEnabled(false);
            connectButton.setEnabled(false);
            uiHandler.sendEmptyMessageDelayed(1,6000);

        }
    }

    // 记录当天使用结果
    private void recordVpnUsage() {
        long lastConnectVpnTime = WifiBoosterPrefs.getInstance().getVpnLastUsedTime();
        // A stored time of 0 means no use was ever recorded, so the streak starts at 1.
        if(lastConnectVpnTime == 0){
            WifiBoosterPrefs.getInstance().setVpnSerialUsedDays(1);
            WifiBoosterPrefs.getInstance().recordVpnLastUsedTime();
            AppLogger.info("scDialog","vpn lastUsedTime == 0 ");
        }else {
            long currentTime = System.currentTimeMillis();
            long timeInterval = currentTime - lastConnectVpnTime;
            long residueTime = currentTime - (TimeUtils.getNextDayStart() - 24 * 60 * 60 * 1000);

            // Last use today restarts the streak at 1 and moves the anchor time to now; a clock
            // set back, giving a negative interval, also lands here.
            if(timeInterval <= residueTime){
                WifiBoosterPrefs.getInstance().setVpnSerialUsedDays(1);
                WifiBoosterPrefs.getInstance().recordVpnLastUsedTime();
                AppLogger.info("scDialog" ,"vpn interval <= residueTime");
            }else if(timeInterval > residueTime && timeInterval < residueTime + 24 * 60 * 60 * 1000){
                WifiBoosterPrefs.getInstance().setVpnSerialUsedDays(2);
                AppLogger.info("scDialog" ,"vpn dayUsed 2 ");
            }else if(timeInterval >=  residueTime + 24 * 60 * 60 * 1000 &&
                    timeInterval <= residueTime + 24 * 60 * 60 * 1000 * 2){

                // With the anchor two days back, a streak of 2 becomes 3; any other value restarts
                // at 1 with a new anchor.
                if(WifiBoosterPrefs.getInstance().getVpnSerialUsedDays() == 2){
                    WifiBoosterPrefs.getInstance().setVpnSerialUsedDays(3);
                }else {
                    WifiBoosterPrefs.getInstance().setVpnSerialUsedDays(1);
                    WifiBoosterPrefs.getInstance().recordVpnLastUsedTime();
                }

                AppLogger.info("scDialog" ,"vpn dayUsed 3 ");

            }else if(timeInterval > residueTime + 24 * 60 * 60 * 1000 *2){
                WifiBoosterPrefs.getInstance().setVpnSerialUsedDays(1);
                WifiBoosterPrefs.getInstance().recordVpnLastUsedTime();
                AppLogger.info("scDialog" ,"vpn dayUsed > 3 ");
            }
        }
    }


    private class UiHandler extends WeakActivityHandler {
        public UiHandler(VpnActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isActivityGone()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Removing pending copies first keeps a single 500 ms loop even when message 0
                    // is sent again while one is queued.
                    removeMessages(0);
                    switch (disconnectDotCount){
                        case 0:
                            disconnectText.setText(getString(R.string.vpn_disconnecting));
                            break;
                        case 1:
                            disconnectText.setText(getString(R.string.vpn_disconnecting)+".");
                            break;
                        case 2:
                            disconnectText.setText(getString(R.string.vpn_disconnecting)+"..");
                            break;
                    }
                    disconnectDotCount ++;
                    // Wraps 3 back to 0 so the text cycles through no dot, one dot and two dots.
                    if(disconnectDotCount >= 3){
                        disconnectDotCount = disconnectDotCount % 3;
                    }
                    sendEmptyMessageDelayed(0,500);
                    break;
                case 1:
                    // Runs 6000 ms after the port 9 event, re-enabling the button before moving on
                    // to the result screen.
                    removeMessages(1);
                    connectButton.setEnabled(true);
                    startActivity(new Intent(VpnActivity.this, VpnResultActivity.class));
                    break;
                case -1:
                    removeMessages(-1);
                    // The button text follows the manager's live state; with no manager the text
                    // is left unchanged while everything else resets.
                    if (vpnConnection != null) {
                        if (vpnConnection.isConnected()) {
                            connectButton.setText(R.string.vpn_btn_disconnect);

                        } else {
                            connectButton.setText(R.string.vpn_btn_connect);

                        }

                    }
                    connectButton.setBackgroundResource(R.drawable.vpn_con_btn);
                    connectButton.postInvalidate();
                    earthView.setVirtual(0);
                    earthView.pause();

                    if (viewFlipper.isFlipping()) {
                        viewFlipper.stopFlipping();
                    }
                    viewFlipper.setVisibility(View.GONE);

                    adLayout.setVisibility(View.VISIBLE);
                    backEnabled = true;
                    toolbar.setEnabled(true);
                    connectButton.setEnabled(true);

                    // The flag from onResult is passed on; any exception from the dialog code is
                    // caught so the reset above still stands.
                    if (msg.obj != null) {
                        boolean hasMessage = (boolean) msg.obj;
                        try {
                            handleConnectError(hasMessage);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Serves the permission guide pages from permitPages, reporting no pages once that list is set
     * to null.
     */
    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return (permitPages == null) ? 0 : permitPages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are matched by identity because instantiateItem returns the page view itself.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (permitPages != null) {
                // Each page view is added to the container as is; destroyItem removes that same
                // view when the pager drops it.
                container.addView(permitPages.get(position));
                return permitPages.get(position);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Integer.toString(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

}
