/*
 * Hosts the app's main screen: a four-page ViewPager driven by a bottom navigation bar, a toolbar
 * with a switch and options menu, and overlay views for an ad icon and emoji rain. onCreate wires
 * the views, starts BoosterService, logs startup analytics and may schedule an hourly broadcast;
 * handleOngoingNotificationIntent and handleIntentExtras read launch extras, on creation and again
 * in onNewIntent, to pick a page and arm the shortcut and score dialogs shown from onResume. Page
 * fragments live in fields filled by the pager adapter or, after recreation, by
 * onRestoreInstanceState, so most methods check both the current page index and a null field
 * before calling a fragment. Timed work goes through uiHandler messages; refreshNetworkSpeed turns
 * traffic counters into speed text and re-posts message 1 one second later, and onStop removes
 * that message.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.BoosterService;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.cloud.CloudInfoFetcher;
import com.jalvavo.speedtest.netmaster.listener.ForegroundTracker;
import com.jalvavo.speedtest.netmaster.listener.NetworkStateListener;
import com.jalvavo.speedtest.netmaster.listener.WifiStateCallback;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.ui.home.CpuInfoFragment;
import com.jalvavo.speedtest.netmaster.ui.home.FunctionFragment;
import com.jalvavo.speedtest.netmaster.ui.home.MonitorFragment;
import com.jalvavo.speedtest.netmaster.ui.home.WifiListFragment;
import com.jalvavo.speedtest.netmaster.ui.view.EmojiRainLayout;
import com.jalvavo.speedtest.netmaster.ui.view.MonitorTipsLayout;
import com.jalvavo.speedtest.netmaster.ui.view.MySwitchCompat;
import com.jalvavo.speedtest.netmaster.ui.view.ScoreDialog;
import com.jalvavo.speedtest.netmaster.ui.view.ShortcutDialog;
import com.jalvavo.speedtest.netmaster.utils.BoosterUtil;
import com.jalvavo.speedtest.netmaster.utils.DeviceUtils;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils2;
import com.jalvavo.speedtest.netmaster.utils.NotificationUtil;
import com.jalvavo.speedtest.netmaster.utils.ShortcutUtil;
import com.jalvavo.speedtest.netmaster.utils.TimeUtils;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends BaseAppCompatActivity
		implements ActivityCompat.OnRequestPermissionsResultCallback, WifiStateCallback,
		NetworkStateListener, ShortcutDialog.ShortcutCreateListener,
		ShortcutDialog.ShortcutCancelListener, ScoreDialog.ScoreListener {

	/**
	 * True on API 23 and above; only then does onCreate look up dataMonitorTips and
	 * monitorTipsLayout, so both stay null on older devices.
	 */
	static boolean supportsRuntimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

	/**
	 * Baseline for the speed readout, in kilobytes despite the name; onStart resets it and
	 * refreshNetworkSpeed replaces it after every sample.
	 */
	private long lastRxBytes = 0;
	private long lastTxBytes = 0;
	/**
	 * Time of the last traffic sample in milliseconds, used as the divisor's start point in
	 * refreshNetworkSpeed.
	 */
	private long lastSampleTime = 0;
	private MySwitchCompat mainSwitch;
	private ViewPager.OnPageChangeListener pageChangeListener;

	private MainPagerAdapter pagerAdapter;
	/**
	 * Set when the intent carries a positive score dialog type and cleared in onPause, so it only
	 * enables dialogs on the resume that follows that intent.
	 */
	private boolean canShowScoreDialog;
	private ScoreDialog scoreDialog;
	/**
	 * Cleared when the emoji rain is stopped by hideAdContent or onBackPressed.
	 */
	boolean emojiRainEnabled = true;
	private boolean backFromRiskResult = false;
	/**
	 * Read on page 0 in onPrepareOptionsMenu; showUpgradeDialog resets it, so one request gives at
	 * most one attempt.
	 */
	boolean upgradeDialogPending = false;


	/**
	 * The listener is detached before setChecked so a programmatic change does not run it, then
	 * reattached; the SwitchCheckListener is built lazily on the first call and reused afterwards.
	 */
	@Override
	public void setSwitchChecked(boolean checked) {
		mainSwitch.setOnCheckedChangeListener(null);
		mainSwitch.setChecked(checked);
		if (checkedChangeListener == null) {
			checkedChangeListener = new SwitchCheckListener(this);
		}
		mainSwitch.setOnCheckedChangeListener(checkedChangeListener);
	}

	/**
	 * Shared by every setSwitchChecked call so the same listener object is put back each time.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;


	/**
	 * Only state 5 is handled. Signal level 99 sends message 3, anything else sends message 1;
	 * message 1 is removed first in both branches so at most one copy is queued. The wifi list is
	 * refreshed when the switch is checked under level 99, or unchecked otherwise, and the ad icon
	 * reappears on page 0 only in the second branch.
	 */
	@Override
	public void onBoosterStateChanged(int state) {
		if (state == 5) {
			uiHandler.sendEmptyMessage(2);
			if(WifiUtils.getInstance().getSignalLevel() == 99) {
				uiHandler.removeMessages(1);
				uiHandler.sendEmptyMessage(3);
				if(mainSwitch.isChecked()&& wifiListFragment!=null) {
					wifiListFragment.refreshConnection();
				}
			}else{
				uiHandler.removeMessages(1);
				uiHandler.sendEmptyMessage(1);
				if (!mainSwitch.isChecked()&& wifiListFragment != null) {
					wifiListFragment.refreshConnection();
				}
				if(viewPager.getCurrentItem() == 0 && homeFragment != null) {
					adGifView.setVisibility(View.VISIBLE);
				}
			}
			if(viewPager.getCurrentItem() == 0 && homeFragment != null && !homeFragment.isDetached()) {
				homeFragment.refreshBackground();
			}
		}
	}


	/**
	 * index is the level set in showShortcutDialogs: 1 to 3 log an event with state "0" and create
	 * the matching shortcut, 4 only creates and logs the VPN shortcut, and any other value does
	 * nothing.
	 */
	@Override public void onCreated(int index) {
		Map<String, String> map = new HashMap<>();
		map.put("state", "0");
		switch (index) {
			case 1:
				EventTracker.logEvent("dialog_shortcut_boost", map);
				AppLogger.log("fucMain",
						"dialog booster createshortcut result = " + ShortcutUtil.createShortcut(
								R.string.boost_shortcut, R.mipmap.ic_booster_shortcut,
								BoosterScanActivity.class, false));
				break;
			case 2:
				EventTracker.logEvent("dialog_shortcut_speedtest", map);
				AppLogger.log("fucMain",
						"dialog speed createshortcut result = " + ShortcutUtil.createShortcut(
								R.string.speedtest_shortcut, R.mipmap.ic_speed_shortcut,
								NBSpeedTestActivity.class, false));
				break;
			case 3:
				EventTracker.logEvent("dialog_shortcut_security", map);
				AppLogger.log("fucMain",
						"dialog security createshortcut result = " + ShortcutUtil.createShortcut(
								R.string.wifi_check_shortcut, R.mipmap.ic_security_shortcut,
								WifiCheckActivity.class, false));
				break;
			case 4:
				AppLogger.log("scDialog",
						"dialog vpn createSC result = " + ShortcutUtil.createShortcut(
								R.string.vpn_shortcut, R.mipmap.ic_vpn_shortcut,
								VpnActivity.class, false));
				break;
		}
	}

	/**
	 * Same event names as onCreated but with state "1"; index 4 and unknown values log nothing.
	 */
	@Override public void onCancelled(int index) {
		Map<String, String> map = new HashMap<>();
		map.put("state", "1");
		switch (index) {
			case 1:
				EventTracker.logEvent("dialog_shortcut_boost", map);
				break;
			case 2:
				EventTracker.logEvent("dialog_shortcut_speedtest", map);
				break;
			case 3:
				EventTracker.logEvent("dialog_shortcut_security", map);
				break;
		}
	}


	/**
	 * Acts only on page 2, because onPrepareOptionsMenu hides the switch on pages 0, 1 and 3 and
	 * would undo any change there.
	 */
	@Override
	public void setSwitchVisible(boolean visible) {
		if (viewPager.getCurrentItem() == 2) {
			mainSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The flag is set before performClick so it is already true while the switch's click listener
	 * runs.
	 */
	@Override
	public void triggerSwitchClick() {
		switchClickPending = true;
		mainSwitch.performClick();
	}

	/**
	 * Raised by triggerSwitchClick; nothing in this class clears it.
	 */
	boolean switchClickPending;

	/**
	 * Results are routed by the visible page: page 2 to the wifi list, page 0 to the overlay
	 * handler only on API 25+ while overlay drawing is still not allowed, and page 1 to the
	 * monitor fragment.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (viewPager.getCurrentItem() == 2 && wifiListFragment != null && !wifiListFragment.isDetached()) {
			wifiListFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if (viewPager.getCurrentItem() == 0
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
				&& !Settings.canDrawOverlays(this)) {
			handleOverlayPermissionResult(requestCode, permissions, grantResults);
		}
		if(viewPager.getCurrentItem() == 1 && boostFragment!=null && !boostFragment.isDetached()){
			boostFragment.onPhoneStatePermissionResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * setIntent is needed because both handlers read getIntent(); without it they would re-read
	 * the extras of the intent that first created the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleOngoingNotificationIntent();
		handleIntentExtras();
	}

	/**
	 * Order matters: handleOngoingNotificationIntent runs before any view exists since it only
	 * reads extras, while handleIntentExtras runs near the end because it moves viewPager and
	 * touches fragments.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		handleOngoingNotificationIntent();
		// The cloud fetch is skipped when the signal level is 99.
		if(WifiUtils.getInstance().getSignalLevel() != 99){
			runStartupCheck();
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setupToolbar(toolbar);
		viewPager = (ViewPager) findViewById(R.id.container);
		// With four pages a limit of 4 keeps every page alive, so the fragment fields keep
		// pointing at attached fragments while the user swipes.
		viewPager.setOffscreenPageLimit(4);
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		mainSwitch = (MySwitchCompat) findViewById(R.id.switch1);
		// TextView.setWidth takes pixels, so this is 48 px, not 48 dp.
		mainSwitch.setWidth(48);
		mainSwitch.setOnClickListener(new ExpertWifiClickListener(this));

		if (supportsRuntimePermissions) {
			dataMonitorTips = (ImageView) findViewById(R.id.data_monitor_tips);
			dataMonitorTips.setOnClickListener(new TipsClickListener(this));
			monitorTipsLayout = (MonitorTipsLayout) findViewById(R.id.monitor_tips_layout);
			monitorTipsLayout.setOnTouchListener(new HideViewTouchListener(this));
		}

		BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
		// Turns off shifting mode (labels always shown). If any step throws, the catch leaves the
		// default navigation look in place.
		try {
			// The first child of BottomNavigationView is cast to its internal menu view; the
			// surrounding catch falls back to the default look if that cast or a later step fails.
			BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
			navigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
			for (int i = 0; i < menuView.getChildCount(); i++) {
				final BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
				//noinspection RestrictedApi
				item.setShifting(false);
				// set once again checked value, so view will be updated
				//noinspection RestrictedApi
				item.setChecked(item.getItemData().isChecked());

				View imageView = item.findViewById(R.id.icon);
				ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// 28 dp converted to pixels for the current density; at density 3.0 this gives 84
				// px for both height and width.
				layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, dm);
				layoutParams.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,28,dm);
				imageView.setLayoutParams(layoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// navigationListener was created in the instance initializer, so it is non-null here.
		navigation.setOnNavigationItemSelectedListener(navigationListener);
		navigation.setItemTextColor(getResources().getColorStateList(R.color.bottom_navigation_view_selector));
		navigation.setItemIconTintList(getResources().getColorStateList(R.color.bottom_navigation_view_selector));

		final Intent serviceIntent = new Intent(this, BoosterService.class);
		// setPackage limits the intent to this app's own package.
		serviceIntent.setPackage(getPackageName());
		startService(serviceIntent);

		pageChangeListener = new MainPageChangeListener(this,navigation);
		viewPager.addOnPageChangeListener(pageChangeListener);

		// The launcher shortcut to SplashActivity is tried once per install; the flag is stored
		// only after createShortcut reports success, so a failed attempt is retried on the next
		// launch.
		if (!WifiBoosterPrefs.getInstance().isCreateSplashShortcut()) {
			if (ShortcutUtil.createShortcut(R.string.app_name, R.mipmap.ic_logo, SplashActivity.class, true)) {
				WifiBoosterPrefs.getInstance().setCreateSplashShortcut(true);
				AppLogger.info("setCreate splash shortcut true");
			}
		}

		// Signal level 99 maps to "2", 0 maps to "0", and every other level to "1".
		Map<String, String> map = new HashMap<>();
		if (WifiUtils.getInstance().getSignalLevel() == 99) {
			map.put("main_start_state", "2");
		} else if (WifiUtils.getInstance().getSignalLevel() == 0) {
			map.put("main_start_state", "0");
		}else {
			map.put("main_start_state", "1");
		}
		EventTracker.logEvent("main_start", map);

		Map<String, String> settingMap = new HashMap<>();
		settingMap.put("notify", WifiBoosterPrefs.getInstance().isNotificationShow() ? "1" : "0");
		settingMap.put("widget", WifiBoosterPrefs.getInstance().isFloatWinShow() ? "1" : "0");
		EventTracker.logEvent("settings", settingMap);

		// The operator name is logged at most once: only when the level is strictly between 0 and
		// 99, and the marker is saved only after the event was logged, so an exception leaves it
		// for the next launch.
		if (!WifiBoosterPrefs.getInstance().isLastFbOperator()) {
			if (WifiUtils.getInstance().getSignalLevel() > 0
					&& WifiUtils.getInstance().getSignalLevel() < 99) {
				try {
					TelephonyManager tm =
							(TelephonyManager) getApplicationContext().getSystemService(
									Context.TELEPHONY_SERVICE);
					Map<String, String> mapProp = new HashMap<>();
					mapProp.put("state", tm.getNetworkOperatorName());
					EventTracker.logEvent("main_Operator", mapProp);
					WifiBoosterPrefs.getInstance().markLastFbOperator();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		adGifView = (GifImageView) findViewById(R.id.ad_gif);
		emojiRainLayout = (EmojiRainLayout)findViewById(R.id.ad_emoji);
		handleIntentExtras();
		// The hourly alarm is only (re)scheduled when getDayDiff returns -1.
		int days = TimeUtils.getDayDiff(WifiBoosterPrefs.getInstance().getStatUpdateTime());
		if(days == -1) {
			AlarmManager alarmManager = (AlarmManager) BoosterApplication.getAppContext().getSystemService(
					Context.ALARM_SERVICE);
			Intent intent = new Intent("hour_task").setPackage(getPackageName());
			// Request code 1 and the same "hour_task" intent are used for cancel and setRepeating,
			// so cancel removes an earlier alarm built the same way before the new one is set.
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(BoosterApplication.getAppContext(), 1, intent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			try {
				alarmManager.cancel(pendingIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Repeats every 60*60*1000 = 3,600,000 ms, first firing immediately, on wall-clock
			// time without waking the device.
			alarmManager.setRepeating(AlarmManager.RTC,System.currentTimeMillis(),60*60*1000,pendingIntent);
		}
	}

	/**
	 * After recreation the FragmentManager restores the fragments without calling getItem, so the
	 * fields are empty; each is found again by class and the wifi list gets this activity as its
	 * callback once more. The page index comes from the "index" key written in
	 * onSaveInstanceState.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		viewPager.setCurrentItem(savedInstanceState.getInt("index"));
		Fragment fragment = findRestoredFragment(FunctionFragment.class);
		if (fragment != null)
			homeFragment = (FunctionFragment) fragment;
		fragment = findRestoredFragment(WifiListFragment.class);
		if(fragment != null) {
			wifiListFragment = (WifiListFragment)fragment;
			wifiListFragment.setCallback(this);
			wifiListFragment.refreshWifiStatus();
		}

		fragment = findRestoredFragment(CpuInfoFragment.class);
		if(fragment != null) {
			cpuFragment = (CpuInfoFragment)fragment;
		}

		fragment = findRestoredFragment(MonitorFragment.class);
		if(fragment != null) {
			boostFragment = (MonitorFragment)fragment;
		}

	}

	/**
	 * Stores the visible page under "index" for onRestoreInstanceState.
	 */
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("index", viewPager.getCurrentItem());
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Returns the first attached fragment that is an instance of type, or null when none is found.
	 */
	private Fragment findRestoredFragment(Class<? extends Fragment> type) {
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Checks run in order and each may move the pager, so a later match wins; an intent with both
	 * "wlan_service_to_main" and "boost_action" ends on page 1.
	 */
	private void handleIntentExtras() {
		final Intent intent = getIntent();
		if (intent == null)
			return;

		// A value of 1 opens page 2; missing or other values leave the page alone.
		int fromWrong = intent.getIntExtra("NO_CONNECTION_TO_WIFI_LIST", 0);
		if (fromWrong == 1) {
			viewPager.setCurrentItem(2);
			EventTracker.logEvent("main_tab_expert");
		}

		// Also consumed by onResume, which clears it and posts message 5 after 200 ms.
		isQuickChargeSetting = intent.getBooleanExtra("quickChargeSetting", false);
		if (isQuickChargeSetting && viewPager.getCurrentItem() != 0) {
			viewPager.setCurrentItem(0);
		}

		if (intent.getBooleanExtra("wlan_service_to_main", false)) {
			if (viewPager.getCurrentItem() != 2) {
				viewPager.setCurrentItem(2);
			}
			// Asks BoosterService, through the "wlan_switch_check_stop" extra, to act on that
			// request.
			Intent serviceIntent = new Intent(this, BoosterService.class);
			serviceIntent.putExtra("wlan_switch_check_stop", true);
			startService(serviceIntent);
		}

		// "1005" cancels the monitor notification, "1008" cancels the data warning, "1007" or
		// "1008" log a start event whose name depends on API 23+; any non-empty action is logged,
		// the status bar is collapsed and page 1 is shown.
		final String action = intent.getStringExtra("boost_action");
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("1005")) {
				BoosterUtil.updateNotificationPriority("monitor_noti", false);
				NotificationUtil.cancelMonitorNotification();
			}
			if (action.equals("1008")) {
				BoosterUtil.updateNotificationPriority("data_warn_noti", false);
				NotificationUtil.cancelDataWarningNotification();
			}
			if (action.equals("1007")
					|| action.equals("1008")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					EventTracker.logEvent("monitor_start_mobile","state",1);
				}else {
					EventTracker.logEvent("monitor_start_data","state",1);
				}
			}

			Map<String, String> map = new HashMap<>();
			map.put("num", action);
			EventTracker.logEvent("notification_active", map);
			NotificationUtil.optStatusBar(false);

			if (viewPager.getCurrentItem() != 1){
				viewPager.setCurrentItem(1);
			}
		}

		if (intent.getBooleanExtra("security_to_wifi_list", false)){
			AppLogger.log("wifiCheckTest", "isFromSecurity==true");
			if (viewPager.getCurrentItem() != 2){
				viewPager.setCurrentItem(2);
			}
			if(wifiListFragment != null) {
				wifiListFragment.refreshConnection();
			}
		}

		// Opens page 3 and marks the CPU fragment visible if it already exists.
		if (intent.getBooleanExtra("cpu_to_booster", false)) {
			if (viewPager.getCurrentItem() != 3) {
				viewPager.setCurrentItem(3);
			}

			if(cpuFragment!=null) {
				cpuFragment.setUserVisible(true);
			}
		}

	}

	/**
	 * Written from each handled intent and reset in onResume after use.
	 */
	private boolean isQuickChargeSetting = false;

	/**
	 * Either "ongoing_icon" or "ongoing_net" logs an "ongoing" click event; if at least one was
	 * present the status bar is collapsed once.
	 */
	private void handleOngoingNotificationIntent() {
		final Intent intent = getIntent();
		if (intent == null)
			return;

		boolean noticeHit = false;
		String action = intent.getStringExtra("ongoing_icon");
		if (!TextUtils.isEmpty(action)) {
			Map<String, String> map = new HashMap<>();
			map.put("click", action);
			EventTracker.logEvent("ongoing", map);
			noticeHit = true;
		}
		action = intent.getStringExtra("ongoing_net");
		if (!TextUtils.isEmpty(action)) {
			Map<String, String> map = new HashMap<>();
			map.put("click", action);
			EventTracker.logEvent("ongoing", map);
			noticeHit = true;
		}
		if (noticeHit) {
			NotificationUtil.optStatusBar(false);
		}

		// Defaults to -1 when the extra is missing; a positive type enables the score path,
		// otherwise the risk-result flag is read, so a positive type leaves backFromRiskResult
		// unchanged.
		scoreDialogType = intent.getIntExtra("back_main_show_score_dialog",-1);
		if(scoreDialogType > 0)
		{
			canShowScoreDialog =true;
		}else {
			backFromRiskResult = intent.getBooleanExtra("back_main_from_risk_result",false);
		}
	}

	/**
	 * Loads the main ad only when the ad group flag is set and main-page ads are enabled;
	 * otherwise it only logs.
	 */
	final void loadBannerAd() {
		if (WifiBoosterPrefs.getInstance().isAdIdIsA()) {
			if (WifiBoosterPrefs.getInstance().isMainPageAd()) {
				AdManager.checkNow().preparePictures(
					"YOUR_MAIN_AD_UNIT_ID", Picasso.with(this), true, true);
			}
		}else {
			AppLogger.log("adTest","ad test is B, no main ad show");
		}
	}

	/**
	 * Loads the monitor ad only when that ad preference is enabled.
	 */
	final void loadSecondAd() {
		if (WifiBoosterPrefs.getInstance().isMonitorAd()) {
			AdManager.checkNow().preparePictures("YOUR_MONITOR_AD_UNIT_ID",
					Picasso.with(this), true,false);
		}
	}

	/**
	 * Hides the ad container of the visible page and the ad icon; if the rain is running it is
	 * stopped, messages 10001 and 10002 are dropped so queued rain steps do not run, and click
	 * records are cleared.
	 */
	final void hideAdContent() {
		if(viewPager.getCurrentItem() == 0 && homeFragment != null) {
			homeFragment.hideAdContainer();
		}else if(viewPager.getCurrentItem() == 2 && wifiListFragment != null) {
			wifiListFragment.hideAd();
		}
		adGifView.setVisibility(View.GONE);
		if (emojiRainLayout != null && emojiRainLayout.isRaining()) {
			emojiRainLayout.stopRain();
			emojiRainLayout.setClickable(false);
			emojiRainEnabled = false;
			uiHandler.removeMessages(10001);
			uiHandler.removeMessages(10002);
			AdManager.checkNow().clearClickRecords();
		}
	}

	/**
	 * invalidateOptionsMenu leads to onPrepareOptionsMenu, which redoes the per-page toolbar
	 * setup.
	 */
	final void refreshOptionsMenu() {
		invalidateOptionsMenu();
	}

	/**
	 * The wifi icon takes the place of the up arrow; its taps reach onOptionsItemSelected as
	 * android.R.id.home.
	 */
	private void setupToolbar(Toolbar toolbar) {
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_main_wifi_icon);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * The menu is cleared and rebuilt for the visible page on every call, and kept so onStop can
	 * close it. Page 2 leaves the switch visibility to setSwitchVisible, while pages 0, 1 and 3
	 * hide it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		optionsMenu = menu;
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		switch (viewPager.getCurrentItem()) {
			case 0:
				inflater.inflate(R.menu.menu_main, menu);
				menu.setGroupVisible(R.menu.menu_main, true);
				mainSwitch.setVisibility(View.GONE);
				refreshAdGif();
				// A pending upgrade dialog is shown only once the toolbar is set up for page 0.
				if (upgradeDialogPending) showUpgradeDialog();
				break;
			case 1:
				if(toolbar.isOverflowMenuShowing())
					toolbar.hideOverflowMenu();
				mainSwitch.setVisibility(View.GONE);
				adGifView.setVisibility(View.GONE);
				break;
			case 2:
				if (toolbar.isOverflowMenuShowing()) {
					toolbar.hideOverflowMenu();
				}
				if(wifiListFragment != null) {
					wifiListFragment.pushPermissionState();
				}
				adGifView.setVisibility(View.GONE);
				break;
			case 3:
				if(toolbar.isOverflowMenuShowing()) {
					toolbar.hideOverflowMenu();
				}
				mainSwitch.setVisibility(View.GONE);
				adGifView.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Does nothing but hide the icon when the animated-icon preference is off. Otherwise
	 * visibility follows the signal level, and a fixed year and month choose between two images
	 * and two emoji sets.
	 */
	private void refreshAdGif() {
		if (!WifiBoosterPrefs.getInstance().isMainPageAnimIcon()) {
			adGifView.setVisibility(View.GONE);
		}else {
			if(WifiUtils.getInstance().getSignalLevel() != 99) {
				adGifView.setVisibility(View.VISIBLE);
			}else {
				adGifView.setVisibility(View.GONE);
			}
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so 1 is added to compare against 12.
			int month = calendar.get(Calendar.MONTH) + 1;
			boolean christmas = false;
			if(year == 2017 && month ==12) {
				christmas = true;
			}

			try{
				if (christmas) {
					adGifView.setImageResource(R.drawable.christmas_icon);
				}else {
					adGifView.setImageResource(R.drawable.ad_main_png);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The emoji list is cleared first so repeated menu rebuilds do not pile up duplicate
			// drawables.
			emojiRainLayout.clearEmojis();
			if(christmas) {
				emojiRainLayout.addEmoji(R.drawable.chris1);
				emojiRainLayout.addEmoji(R.drawable.chris2);
				emojiRainLayout.addEmoji(R.drawable.chris3);
				emojiRainLayout.addEmoji(R.drawable.chris4);
				emojiRainLayout.addEmoji(R.drawable.chris5);
				emojiRainLayout.addEmoji(R.drawable.chris6);
				emojiRainLayout.addEmoji(R.drawable.chris7);
			}else {
				emojiRainLayout.addEmoji(R.drawable.drop1);
				emojiRainLayout.addEmoji(R.drawable.drop2);
				emojiRainLayout.addEmoji(R.drawable.drop3);
				emojiRainLayout.addEmoji(R.drawable.drop4);
				emojiRainLayout.addEmoji(R.drawable.drop5);
				emojiRainLayout.addEmoji(R.drawable.drop6);
				emojiRainLayout.addEmoji(R.drawable.drop7);
				emojiRainLayout.addEmoji(R.drawable.drop8);
				emojiRainLayout.addEmoji(R.drawable.drop9);
			}

			// A new click listener is set on each call and replaces the previous one.
			adGifView.setOnClickListener(new AdIconClickListener(this));
		}
	}

	/**
	 * Sliding window of the last five home-icon tap times.
	 */
	private ArrayList<Long> backPressTimes = new ArrayList<>();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				// When five taps fall within less than 1000 ms, such as taps at 0, 200, 400, 600
				// and 900 ms (900 < 1000), a toast shows device info and the window is cleared so
				// the next tap starts a new count.
				if (backPressTimes.size() == 5) {
					backPressTimes.remove(0);
				}
				backPressTimes.add(System.currentTimeMillis());
				if (backPressTimes.size() == 5) {
					if ((backPressTimes.get(4) - backPressTimes.get(0)) < 1000) {
						Toast.makeText(this, (String.format(
										getResources().getString(R.string.main_pop),
										DeviceUtils.getDeviceInfo(BoosterApplication.getAppContext()))),
								Toast.LENGTH_LONG).show();
						backPressTimes.clear();
					}
				}
				break;
			case R.id.action_settings:
				AppLogger.log("setting", "Options item , settings");
				Intent intent = new Intent(this, SettingActivity.class);
				intent.putExtra("setting_entry",0);
				startActivity(intent);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The sampling baseline is reset here so the first reading after coming back does not count
	 * traffic from while the activity was stopped; message 1 is only posted when the signal level
	 * is below 99.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AppLogger.log("monitor", "MainActivity onStart ... ");
		if(WifiUtils.getInstance().getSignalLevel() < 99) {
			uiHandler.removeMessages(1);
			uiHandler.sendEmptyMessage(1);
		}
		lastSampleTime = System.currentTimeMillis();
		lastRxBytes = getRxKilobytes();
		lastTxBytes = getTxKilobytes();
		ForegroundTracker.getInstance().setListener(this);
	}

	/**
	 * showShortcutDialogs depends on the flags set by the intent handlers and cleared in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showShortcutDialogs();
		if(isQuickChargeSetting) {
			isQuickChargeSetting = false;
			uiHandler.sendEmptyMessageDelayed(5,200);
		}
		EventTracker.logEvent("main_PageShow");
	}



	/**
	 * Clearing both flags keeps dialogs triggered by one intent from coming back on later resumes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		canShowScoreDialog = false;
		backFromRiskResult = false;
	}

	/**
	 * Returns 0 when per-uid counters are unsupported; otherwise the device-wide received total in
	 * kilobytes by integer division, e.g. 5,000,000 bytes gives 4882.
	 */
	private long getRxKilobytes() {
		if (TrafficStats.getUidRxBytes(BoosterApplication.getAppContext().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED)
			return 0;
		else
			return TrafficStats.getTotalRxBytes() / 1024;
	}

	/**
	 * Same rule as getRxKilobytes for transmitted bytes.
	 */
	private long getTxKilobytes() {
		if (TrafficStats.getUidTxBytes(BoosterApplication.getAppContext().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED)
			return 0;
		else
			return TrafficStats.getTotalTxBytes() / 1024;
	}

	/**
	 * Speed is kilobytes times 1000 over elapsed milliseconds, i.e. kB/s: 300 kB over 1500 ms
	 * gives 200. Negative deltas, as after a counter reset, are clamped to 0.
	 */
	final void refreshNetworkSpeed() {
		long rxKb = getRxKilobytes();
		long txKb = getTxKilobytes();
		long now = System.currentTimeMillis();

		float rxSpeed = (float) ((rxKb - lastRxBytes) * 1000) /
				(float) (now - lastSampleTime);
		float txSpeed = (float) ((txKb - lastTxBytes) * 1000) /
				(float) (now - lastSampleTime);
		if(rxSpeed < 0) {
			rxSpeed = 0;
		}
		if(txSpeed < 0) {
			txSpeed = 0;
		}
		lastSampleTime = now;
		lastRxBytes = rxKb;
		lastTxBytes = txKb;
		updateSpeedText(NetworkUtils2.formatTrafficWithUnit(txSpeed),
				NetworkUtils2.formatTrafficWithUnit(rxSpeed));
		// Removing first keeps a single message 1 in the queue however often this runs.
		uiHandler.removeMessages(1);
		uiHandler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * Only page 0 or page 2 is refreshed, and only if its fragment exists.
	 */
	final void refreshCurrentFragment() {
		if (viewPager.getCurrentItem() == 0 && homeFragment != null) {
			homeFragment.refreshConnType();
		} else if (viewPager.getCurrentItem() == 2 && wifiListFragment != null) {
			wifiListFragment.updateConnectionType();
		}
	}

	/**
	 * Upload goes first and download second, matching the argument order from refreshNetworkSpeed.
	 */
	private void updateSpeedText(String up,String down) {
		if (viewPager.getCurrentItem() == 0 && homeFragment != null) {
			homeFragment.setTopTexts(up, down);
		} else if (viewPager.getCurrentItem() == 2 && wifiListFragment != null) {
			wifiListFragment.setConnectionData(up,down);
		}
	}

	/**
	 * Closing the kept menu is wrapped in try so a failure there does not block the rest of
	 * onStop; removing message 1 and clearing the foreground listener pair with what onStart set
	 * up.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (optionsMenu != null)
				optionsMenu.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		uiHandler.removeMessages(1);
		ForegroundTracker.getInstance().setListener(null);
	}

	/**
	 * Pending message 4 is dropped and the handler field is set to null; both dialogs lose their
	 * listeners and are dismissed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (uiHandler != null) {
			uiHandler.removeMessages(4);
			uiHandler = null;
		}
		if(shortcutDialog != null) {
			shortcutDialog.clearListeners();
			shortcutDialog.dismiss();
		}
		if(scoreDialog != null) {
			AppLogger.log("score", "onDestroy closeDialog");
			scoreDialog.dismiss();
			scoreDialog.clearListener();
		}
	}

	/**
	 * Shortcut offers run only when a score type or risk result came with the intent. Each offer
	 * needs no existing shortcut, no "created" flag and a usage-day count of exactly 3; each one
	 * replaces the shortcutDialog reference, so several may show at once. A VPN offer returns
	 * early and skips the score dialog.
	 */
	private void showShortcutDialogs() {
		if (canShowScoreDialog || backFromRiskResult) {
			if (!ShortcutUtil.hasShortcut(BoosterApplication.getAppContext(),
					getString(R.string.boost_shortcut), R.mipmap.ic_booster_shortcut)
					&& !WifiBoosterPrefs.getInstance().isCreatedBoosterShortcut()
					&& WifiBoosterPrefs.getInstance().getBoostSerialDayUsed() == 3) {
				shortcutDialog = new ShortcutDialog(this, this, this);
				shortcutDialog.setShortcutLevel(1);
				shortcutDialog.show();
				AppLogger.log("scDialog", "show sc boost Dialog ");
			}

			if (!ShortcutUtil.hasShortcut(BoosterApplication.getAppContext(),
					getString(R.string.speedtest_shortcut), R.mipmap.ic_speed_shortcut)
					&& !WifiBoosterPrefs.getInstance().isCreatedSpeedtestShortcut()
					&& WifiBoosterPrefs.getInstance().getSpeedtestSerialDayUsed() == 3) {
				shortcutDialog = new ShortcutDialog(this, this, this);
				shortcutDialog.setShortcutLevel(2);
				shortcutDialog.show();
				AppLogger.log("scDialog", "show sc speed Dialog ");
			}

			if (!ShortcutUtil.hasShortcut(BoosterApplication.getAppContext(),
					getString(R.string.wifi_check_shortcut), R.mipmap.ic_security_shortcut)
					&& !WifiBoosterPrefs.getInstance().isCreatedSecurityShortcut()
					&& WifiBoosterPrefs.getInstance().getWificheckSerialDayUsed() == 3) {
				shortcutDialog = new ShortcutDialog(this, this, this);
				shortcutDialog.setShortcutLevel(3);
				shortcutDialog.show();
				AppLogger.log("scDialog", "show sc security Dialog ");
			}

			AppLogger.log("scDialog", "Main showDialogs isCanShowScoreDialog = " + canShowScoreDialog);

			if (!ShortcutUtil.hasShortcut(BoosterApplication.getAppContext(),
					getString(R.string.vpn_shortcut), R.mipmap.ic_vpn_shortcut)
					&& !WifiBoosterPrefs.getInstance().isCreatedVpnShortcut()
					&& WifiBoosterPrefs.getInstance().getVpnSerialUsedDays() == 3) {
				shortcutDialog = new ShortcutDialog(this, this, this);
				shortcutDialog.setShortcutLevel(4);
				shortcutDialog.show();
				AppLogger.log("scDialog", "show sc VPN Dialog ");

				return;
			}

		}

		// The score dialog is posted as message 4 after 700 ms, only for types below 4.
		if (shouldShowScoreDialog() && scoreDialogType < 4) {
			uiHandler.removeMessages(4);
			uiHandler.sendEmptyMessageDelayed(4, 700);
		}

	}


	/**
	 * The dialog instance is reused across calls. Type 2 with an empty speed result keeps the
	 * message set earlier; types outside 1 to 3 set none.
	 */
	public void showScoreDialog() {
		if (scoreDialog == null) {
			scoreDialog = new ScoreDialog(this, this);
		}

		if (scoreDialogType == 1) {
			scoreDialog.setMessage(getString(R.string.dialog_score_support_msg1),scoreDialogType);
		} else if (scoreDialogType == 2) {
			String speedResult = WifiBoosterPrefs.getInstance().getSpeedResult();
			if (!TextUtils.isEmpty(speedResult)) {
				scoreDialog.setMessage(getString(R.string.dialog_score_support_msg2, speedResult),scoreDialogType);
			}
		} else if (scoreDialogType == 3) {
			String wifiCheckResult = getString(R.string.dialog_score_support_msg4);
			scoreDialog.setMessage(wifiCheckResult, scoreDialogType);
		}

		scoreDialog.show2();
		AppLogger.log("score", "showScoreDialog ");

		logScoreDialogAnalytics();
	}

	private void logScoreDialogAnalytics() {
		AppLogger.log("score", "addScoreDialogAnaltytics call");
	}

	/**
	 * True only if the dialog was never shown, its button was never pressed and the current intent
	 * allowed it.
	 */
	private boolean shouldShowScoreDialog() {
		boolean dialogHasToasted =
				WifiBoosterPrefs.getInstance().isScoreDialogHasShowed();
		boolean dialogButtonPressed =
				WifiBoosterPrefs.getInstance().isScoreButtonHasPressed();
		WifiBoosterPrefs.getInstance().isLikeUsRateDialog();
		AppLogger.log("score", "dialogHasToasted = "
				+ dialogHasToasted + ", dialogButtonPressed = " + dialogButtonPressed);
		return !dialogButtonPressed
				&& !dialogHasToasted && canShowScoreDialog;
	}

	/**
	 * The chosen level is sent as a string under "state"; types outside 1 to 3 log nothing.
	 */
	@Override public void onScoreSelected(int level) {
		Map map = new HashMap();
		map.put("state",level+"");
		if (scoreDialogType == 1) {
			EventTracker.logEvent("rate_boost",map);
		} else if (scoreDialogType == 2) {
			EventTracker.logEvent("rate_speed",map);
		} else if (scoreDialogType==3) {
			EventTracker.logEvent("rate_safescan",map);
		}
	}

	/**
	 * 0 before any intent is read, -1 when the extra is missing, otherwise the value from the
	 * intent.
	 */
	private int scoreDialogType= 0;
	private ShortcutDialog shortcutDialog;

	Toolbar toolbar;
	ImageView dataMonitorTips;
	MonitorTipsLayout monitorTipsLayout;
	ViewPager viewPager;

	/**
	 * Created in the instance initializer, so it exists before onCreate; onDestroy sets it to
	 * null.
	 */
	WeakActivityHandler uiHandler;
	private int tempState = 0;

	BottomNavigationView.OnNavigationItemSelectedListener navigationListener;

	/**
	 * The four page fragments; each is null until the adapter or onRestoreInstanceState fills it.
	 */
	FunctionFragment homeFragment;
	WifiListFragment wifiListFragment;
	CpuInfoFragment cpuFragment;
	MonitorFragment boostFragment;

	private Menu optionsMenu;
	private GifImageView adGifView;
	EmojiRainLayout emojiRainLayout;

	{
		// Runs before any constructor body, so the listener and handler exist before onCreate uses
		// them.
		navigationListener = new MainNavigationListener(this);
		uiHandler = new MainHandler(this,this);
	}


	/**
	 * Each getItem call builds a fresh fragment and overwrites the matching field, so the fields
	 * track the most recently created page; positions outside 0 to 3 fall back to a new home
	 * fragment.
	 */
	public class MainPagerAdapter extends FragmentStatePagerAdapter {


		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			AppLogger.debug("fragment", "getItem");
			Fragment fragment;
			switch (position) {
				case 0:
						homeFragment = new FunctionFragment();
						fragment = homeFragment;
					break;
				case 1:
					boostFragment = new MonitorFragment();
					fragment = boostFragment;
					break;
				case 2:
						wifiListFragment = new WifiListFragment();
						wifiListFragment.setCallback(MainActivity.this);
						fragment = wifiListFragment;
					break;
				case 3:
					cpuFragment = new CpuInfoFragment();
					fragment = cpuFragment;
					break;
				default:
						homeFragment = new FunctionFragment();
						fragment = homeFragment;
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}

	/**
	 * The show count is compared to a stored cap and incremented before showing; with a cap of 3
	 * the dialog appears at counts 0, 1 and 2, then never again. Both buttons share the same
	 * dialog and event map.
	 */
	final void showUpgradeDialog(){
		upgradeDialogPending = false;
		int times = WifiBoosterPrefs.getInstance().getUpdateDialogShowTimes();
		AppLogger.log("upgrade","dialog show times = "+times);
		if(times >= WifiBoosterPrefs.getInstance().getUpdateShowTimes()) {
			return;
		}

		WifiBoosterPrefs.getInstance().setUpdateDialogShowTimes(++times);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_update,null);
		final AlertDialog dialog = new AlertDialog.Builder(this,
				R.style.AlertDialog).create();
		final HashMap<String,String> map = new HashMap<>();
		TextView title = (TextView) dialogView.findViewById(R.id.update_title);
		TextView content = (TextView)dialogView.findViewById(R.id.update_content);
		String t = WifiBoosterPrefs.getInstance().getUpdateTitle();
		AppLogger.log("upgrade","title=="+t);
		title.setText(t);
		content.setText(WifiBoosterPrefs.getInstance().getUpdateContent());
		dialog.setView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		AppLogger.log("upgrade","dialog show");

		dialogView.findViewById(R.id.cancel).setOnClickListener(new UpdateLaterClickListener(this,dialog,map));

		dialogView.findViewById(R.id.update).setOnClickListener(new UpdateConfirmClickListener(this,dialog,map));
	}
	/**
	 * While the rain runs, back only stops it and clears its queued messages and click records;
	 * otherwise the activity finishes directly instead of going through the default handling.
	 */
	@Override public void onBackPressed() {
		if (emojiRainLayout != null && emojiRainLayout.isRaining()) {
			emojiRainLayout.stopRain();
			emojiRainLayout.setClickable(false);
			emojiRainEnabled = false;
			uiHandler.removeMessages(10001);
			uiHandler.removeMessages(10002);
			AdManager.checkNow().clearClickRecords();
		} else {
			finish();
		}
	}

	/**
	 * Only the first result is checked. A grant with request code 6666 opens overlay settings only
	 * on API 25+ while overlay drawing is still off; a denial opens them whatever the code. The
	 * toast follows only a successful startActivity, since an exception skips it.
	 */
	private void handleOverlayPermissionResult(int requestCode,
	                                           String[] permissions, int[] grantResults) {
		if (grantResults != null && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (requestCode == 6666
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
						&& !Settings.canDrawOverlays(this)) {
					Intent grantIntent =
							new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
					try {
						startActivity(grantIntent);
						Toast.makeText(this, R.string.menu_float_window_alert_permission, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
					Intent grantIntent =
							new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
					try {
						startActivity(grantIntent);
						Toast.makeText(this, R.string.menu_float_window_alert_permission, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}
	/**
	 * Fetching uses a CloudInfoFetcher with argument 0; its result arrives in CloudResultCallback,
	 * not here.
	 */
	private void runStartupCheck(){
		new CloudInfoFetcher(this, 0, new CloudResultCallback(this)).fetchCloudInfo();
	}
}
