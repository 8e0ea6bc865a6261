/*
 * Persists the app's settings, counters and timestamps as key-value entries in one store named
 * "wifi-booster", reached through a lazily created process-wide singleton. Most public accessors
 * map to one fixed key, or to a caller-supplied key plus a fixed suffix. They go through private
 * typed helpers whose writes mostly end in commit, with a few in apply. Getters return a default
 * when the key is absent, often a sentinel such as -1, 0, an empty string or null. A few methods
 * do more than one read or write: counters and accumulators read and then write back,
 * recordScanTime stamps two keys, and the floating-window item methods keep a short history string
 * and choose the next item from the digits it lacks. The class keeps no copies of values, and each
 * getter asks the store again.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.os.SystemClock;

import com.baron.MPSharedPreferences.PrefsStore;
import com.baron.MPSharedPreferences.PrefsStoreFactory;
import com.valdetor.lib.utils.SessionTimer;

import java.util.Random;

public class WifiBoosterPrefs {

    /**
     * The one store opened in the constructor; being final, it is the same PrefsStore object for
     * every accessor over the life of the instance.
     */
    private final PrefsStore prefs;

    /**
     * volatile, so a thread that sees a non-null reference in the unlocked first check of
     * getInstance also sees the fully constructed object; the double-checked locking depends on
     * this.
     */
    private static volatile WifiBoosterPrefs instance;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test, made while holding the class lock, stops two threads that both saw null from
     * each building an instance.
     */
    public static WifiBoosterPrefs getInstance() {
        if (instance == null) {
            synchronized (WifiBoosterPrefs.class) {
                if (instance == null) {
                    instance = new WifiBoosterPrefs();
                }
            }
        }
        return instance;
    }

    private WifiBoosterPrefs() {
        // The store is obtained by name alone with Context.MODE_PRIVATE, and no Context is passed
        // in. Every key below shares this one namespace, so any two accessors using the same
        // literal read and write the same entry.
        prefs = PrefsStoreFactory.getStore("wifi-booster", Context.MODE_PRIVATE);
    }

    /**
     * Each helper opens its own edit, so a public method that writes two keys issues two separate
     * edits, and the second can fail or lag independently of the first.
     */
    private void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    private void applyString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    private void putBoolean(String key, Boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    private void applyBoolean(String key, Boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private Boolean getBoolean(String key, Boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    private long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    private int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * The double is narrowed to float before storing, so precision is lost: 12.3 is kept as a
     * float and reads back through getFloat as 12.300000190734863.
     */
    private void applyFloat(String key, double value) {
        prefs.edit().putFloat(key, (float) value).commit();
    }

    /**
     * The int default is widened to float for the lookup, and the stored float comes back widened
     * to double; a default of -1 is returned as -1.0.
     */
    private double getFloat(String key, int defValue) {
        return prefs.getFloat(key, (float) defValue);
    }


    public void setDataUseDailyL(long l) {
        putLong("data_use_daily_l", l);
    }

    /**
     * When data_use_daily_l is absent, this falls back to the int under data_use_daily. With only
     * that int holding 500 it returns 500L, and with both absent it returns 0. The fallback is
     * evaluated on every call but is ignored once setDataUseDailyL has written the long entry.
     */
    public long getDataUseDailyL() {
        return getLong("data_use_daily_l", getDataUseDaily());
    }


    public int getDataUseDaily() {
        return getInt("data_use_daily", 0);
    }

    public void setDataUseUnit(boolean v) {
        putBoolean("data_use_unit", v);
    }

    public boolean isDataUseUnit() {
        return getBoolean("data_use_unit", true);
    }

    /**
     * The caller's key gets the suffix ":speed_test", so each distinct key has its own result. A
     * key never set returns -1.0, and stored values carry float precision only (see applyFloat).
     */
    public double getSpeedTest(String key) {
        return getFloat(key + ":speed_test", -1);
    }

    public void setSpeedTest(String key, double data) {
        applyFloat(key + ":speed_test", data);
    }

    /**
     * Uses the same per-key scheme with the suffix ":key_wrong_pwd"; a key never marked reads
     * false.
     */
    public boolean isKeyWrongPwd(String key) {
        return getBoolean(key + ":key_wrong_pwd", false);
    }

    public void setKeyWrongPwd(String key, boolean v) {
        putBoolean(key + ":key_wrong_pwd", v);
    }


    /**
     * Portrait and landscape positions use four separate keys, one per axis, each written in its
     * own commit; a getter returns -1 for an axis that was never saved.
     */
    public void setDataWindowPortraitX(int x) {
        putInt("data_window_portrait_x", x);
    }

    public int getDataWindowPortraitX() {
        return getInt("data_window_portrait_x", -1);
    }

    public void setDataWindowPortraitY(int y) {
        putInt("data_window_portrait_y", y);
    }

    public int getDataWindowPortraitY() {
        return getInt("data_window_portrait_y", -1);
    }

    public void setDataWindowLandspaceX(int x) {
        putInt("data_window_landspace_x", x);
    }

    public void setDataWindowLandspaceY(int y) {
        putInt("data_window_landspace_y", y);
    }

    public int getDataWindowLandspaceX() {
        return getInt("data_window_landspace_x", -1);
    }

    public int getDataWindowLandspaceY() {
        return getInt("data_window_landspace_y", -1);
    }


    public void setFreeWifiDialog(boolean isFreeWifiDialog) {
        putBoolean("free_wifi_dialog", isFreeWifiDialog);
    }

    public boolean isFreeWifiDialog() {
        // Defaults to true, so the dialog flag reads as on until false is stored.
        return getBoolean("free_wifi_dialog", true);
    }


    public void setFreeWifiConnectSsid(String ssid) {
        putString("free_wifi_connect_ssid", ssid);
    }

    public String getFreeWifiConnectSsid() {
        // Returns an empty string, not null, when no SSID was stored.
        return getString("free_wifi_connect_ssid", "");
    }


    public void setCheckedAllFreeWifi(String msg) {
        putString("checked_all_free_wifi", msg);
    }

    public String getCheckedAllFreeWifi() {
        // Like the SSID getter, it gives an empty string when nothing was stored, so callers need
        // no null check.
        return getString("checked_all_free_wifi", "");
    }


    public boolean isBackGround() {
        return getBoolean("back_ground", false);
    }


    /**
     * Stores the argument unchanged under back_ground with apply; whatever is passed here is
     * exactly what isBackGround later returns, whatever the parameter name suggests.
     */
    public void setBackGround(boolean isForeGround) {
        applyBoolean("back_ground", isForeGround);
    }


    public void setFloatWinShow(boolean floatWinShow) {
        putBoolean("float_win_show", floatWinShow);
    }

    public boolean isFloatWinShow() {
        return getBoolean("float_win_show", true);
    }

    public boolean isNotificationShow() {
        return getBoolean("notification_show", true);
    }

    public void setNotificationShow(boolean notificationShow) {
        putBoolean("notification_show", notificationShow);
    }

    /**
     * The flag name is used as the raw key, so it shares the namespace with every fixed key in
     * this class.
     */
    public void clearFlag(String flag) {
        putBoolean(flag, false);
    }

    /**
     * Any name is accepted. An entry never written reads true, so a flag starts enabled and turns
     * off only when clearFlag, or another writer of the same key, stores false.
     */
    public boolean isFlagEnabled(String flag) {
        return getBoolean(flag, true);
    }

    /**
     * Stamps last_scan_time and service_last_scan_time from two separate currentTimeMillis calls
     * in two commits, so the two values can differ slightly; recordServiceScanTime updates only
     * the second.
     */
    public void recordScanTime() {
        putLong("last_scan_time", System.currentTimeMillis());
        putLong("service_last_scan_time", System.currentTimeMillis());
    }

    public void recordServiceScanTime() {
        putLong("service_last_scan_time", System.currentTimeMillis());
    }

    public long getServiceLastScanTime() {
        return getLong("service_last_scan_time", 0L);
    }

    /**
     * Read then write: an absent count reads as 0, so the first call stores 1 and the next stores
     * 2, until resetServiceScanCount writes 0 again.
     */
    public void incrementServiceScanCount() {
        int count = getInt("service_scan_count", 0);
        putInt("service_scan_count", count + 1);
    }

    public int getServiceScanCount() {
        return getInt("service_scan_count", 0);
    }

    public void resetServiceScanCount() {
        putInt("service_scan_count", 0);
    }

    public void recordSpeedtestTimeInMobiledata() {
        putLong("speedtest_time_in_mobiledata", System.currentTimeMillis());
    }

    public long getSpeedtestTimeInMobiledata() {
        return getLong("speedtest_time_in_mobiledata", 0L);
    }

    public long getLastFbTime() {
        return getLong("last_fb_time", 0L);
    }

    public void recordLastFbTime() {
        putLong("last_fb_time", System.currentTimeMillis());
    }

    public boolean isLastFbOperator() {
        return getBoolean("last_fb_operator", false);
    }

    /**
     * One-way latch: this class only ever writes true to last_fb_operator, so once marked,
     * isLastFbOperator keeps returning true.
     */
    public void markLastFbOperator() {
        putBoolean("last_fb_operator", true);
    }

    public void setCreatedBoosterShortcut(boolean created) {
        putBoolean("is_created_booster_shortcut", created);
    }

    public boolean isCreatedBoosterShortcut() {
        return getBoolean("is_created_booster_shortcut", false);
    }

    public void setCreatedSpeedtestShortcut(boolean created) {
        putBoolean("is_created_speedtest_shortcut", created);
    }

    public boolean isCreatedSpeedtestShortcut() {
        return getBoolean("is_created_speedtest_shortcut", false);
    }


    public void setCreatedSecurityShortcut(boolean created) {
        // The key literal ends in a space; the setter and getter share that exact spelling, and
        // any other code reading this entry must include the space.
        putBoolean("is_created_security_shortcut ", created);
    }

    public boolean isCreatedSecurityShortcut() {
        return getBoolean("is_created_security_shortcut ", false);
    }

    public void setCreatedVpnShortcut(boolean created) {
        putBoolean("is_created_vpn_shortcut", created);
    }

    public boolean isCreatedVpnShortcut() {
        return getBoolean("is_created_vpn_shortcut", false);
    }

    public void setCreatedWifiListShortcut(boolean created) {
        putBoolean("is_created_wifi_list_shortcut", created);
    }


    public void setCreateSplashShortcut(boolean created) {
        // This key also ends in a space, and both accessors must keep the identical literal or
        // previously stored values will not be found.
        putBoolean("is_create_splash_shortcut ", created);
    }

    public boolean isCreateSplashShortcut() {
        return getBoolean("is_create_splash_shortcut ", false);
    }

    public boolean isDarkNoti() {
        return getBoolean("is_dark_noti", false);
    }

    public void setDarkNoti(boolean dark) {
        putBoolean("is_dark_noti", dark);
    }

    public void recordOngoingLastRedTime() {
        putLong("ongoing_last_red_time", System.currentTimeMillis());
    }

    public long getOngoingLastRedTime() {
        return getLong("ongoing_last_red_time", 0L);
    }

    public boolean isOngoingRed() {
        return getBoolean("is_ongoing_red", false);
    }

    public void setOngoingRed(boolean isRed) {
        putBoolean("is_ongoing_red", isRed);
    }

    public boolean isOngoingBoosted() {
        return getBoolean("is_ongoing_boosted", false);
    }

    public void setOngoingBoosted(boolean boosted) {
        putBoolean("is_ongoing_boosted", boosted);
    }

    public boolean isOngoingSpeed() {
        return getBoolean("is_ongoing_speed", false);
    }

    public void setOngoingSpeed(boolean speed) {
        putBoolean("is_ongoing_speed", speed);
    }

    /**
     * Takes the timestamp from the caller, unlike recordOngoingLastRedTime, which stamps the
     * current wall-clock time itself.
     */
    public void setOngoingLastSpeedTime(long ongoingLastTime) {
        putLong("ongoing_last_speed_time", ongoingLastTime);
    }

    public long getOngoingLastSpeedTime() {
        return getLong("ongoing_last_speed_time", 0L);
    }

    public boolean isOngoingSpeedRed() {
        return getBoolean("is_ongoing_speed_red", false);
    }

    public void setOngoingSpeedRed(boolean speedRed) {
        putBoolean("is_ongoing_speed_red", speedRed);
    }

    public void setLastSignalUsedTime(long time) {
        putLong("last_signal_used_time", time);
    }

    public long getLastSignalUsedTime() {
        return getLong("last_signal_used_time", 0L);
    }

    public boolean isSignalBoostViewNeedFinish() {
        return getBoolean("is_signal_boost_view_need_finish", false);
    }

    public void setSignalBoostViewNeedFinish(boolean finish) {
        putBoolean("is_signal_boost_view_need_finish", finish);
    }

    /**
     * Both signal strengths return -1 when never set, which lets a reader tell an unsaved value
     * from a stored 0.
     */
    public int getSignalRealStrength() {
        return getInt("signal_real_strength", -1);
    }

    public int getSignalFadeStrength() {
        return getInt("signal_fade_strength", -1);
    }

    public void setSignalRealStrength(int strength) {
        putInt("signal_real_strength", strength);
    }

    public void setSignalFadeStrength(int strength) {
        putInt("signal_fade_strength", strength);
    }

    public void setScoreDialogHasShowed(boolean showed) {
        putBoolean("score_dialog_has_showed", showed);
    }

    public boolean isScoreDialogHasShowed() {
        return getBoolean("score_dialog_has_showed", false);
    }

    public boolean isScoreButtonHasPressed() {
        return getBoolean("score_button_has_pressed", false);
    }

    /**
     * Falls back to a fixed store-page address when no URL has been stored under
     * software_update_url.
     */
    public String getSoftwareUpdateUrl() {
        return getString("software_update_url", "https://play.google.com/store/apps/details?id=com.jalvavo.speedtest.netmaster");
    }

    public void setFirstUseApp(boolean used) {
        putBoolean("first_use_app", used);
    }

    public boolean isFirstUseApp() {
        return getBoolean("first_use_app", false);
    }

    public void setFirstUseAppTime(long time) {
        putLong("first_use_app_time", time);
    }

    public long getFirstUseAppTime() {
        return getLong("first_use_app_time", 0);
    }

    public void setSpeedResult(String speedResult) {
        putString("speed_result", speedResult);
    }

    public String getSpeedResult() {
        // The default is null, not an empty string, so callers must handle a missing result before
        // using it.
        return getString("speed_result", null);
    }

    public void toggleSpeedAdShow() {
        // Flips the stored value; because the default is true, the first toggle on a fresh store
        // writes false.
        putBoolean("speedAdShow", !isSpeedAdShow());
    }

    public boolean isSpeedAdShow() {
        return getBoolean("speedAdShow", true);
    }

    public void toggleBoostAdShow() {
        // Same flip as the speed toggle: it reads the current value (default true) and writes its
        // negation in one commit.
        putBoolean("boostAdShow", !isBoostAdShow());
    }

    public boolean isBoostAdShow() {
        return getBoolean("boostAdShow", true);
    }

    public void toggleCheckAdShow() {
        putBoolean("checkAdShow", !isCheckAdShow());
    }

    public boolean isCheckAdShow() {
        return getBoolean("checkAdShow", true);
    }

    public String getInstallReferrer() {
        return getString("install_referrer", "");
    }

    public long getAutoCheckNetinfoTime() {
        return getLong("auto_check_netinfo_time", 0L);
    }

    public void setAutoCheckNetinfoTime(long time) {
        putLong("auto_check_netinfo_time", time);
    }

    public boolean isSplashAd() {
        return getBoolean("splash_ad", false);
    }

    public void setSplashAd(boolean splash_ad) {
        putBoolean("splash_ad", splash_ad);
    }

    public boolean isMainPageAd() {
        return getBoolean("main_page_ad", false);
    }

    public void setMainPageAd(boolean main_page_ad) {
        putBoolean("main_page_ad", main_page_ad);
    }

    public boolean isMainPageAd2() {
        return getBoolean("main_page_ad_2", false);
    }

    public void setMainPageAd2(boolean main_page_ad) {
        putBoolean("main_page_ad_2", main_page_ad);
    }

    public boolean isMainPageAnimIcon() {
        return getBoolean("main_page_anim_icon", false);
    }

    public void setMainPageAnimIcon(boolean main_page_ad) {
        putBoolean("main_page_anim_icon", main_page_ad);
    }

    public boolean isSpeedInsertAd() {
        return getBoolean("speed_insert_ad", false);
    }

    public void setSpeedInsertAd(boolean speed_insert_ad) {
        putBoolean("speed_insert_ad", speed_insert_ad);
    }

    public boolean isSpeedAd() {
        return getBoolean("speed_ad", false);
    }

    public void setSpeedAd(boolean speed_ad) {
        putBoolean("speed_ad", speed_ad);
    }

    public boolean isBoostInsertAd() {
        return getBoolean("boost_insert_ad", false);
    }

    public void setBoostInsertAd(boolean boost_insert_ad) {
        putBoolean("boost_insert_ad", boost_insert_ad);
    }

    public boolean isBoostAd() {
        return getBoolean("boost_ad", false);
    }

    public void setBoostAd(boolean boost_ad) {
        putBoolean("boost_ad", boost_ad);
    }

    public boolean isMonitorAd() {
        return getBoolean("monitor_ad", false);
    }

    public void setMonitorAd(boolean monitor_ad) {
        putBoolean("monitor_ad", monitor_ad);
    }

    public void setWifiCheckInsertAd(boolean wifi_check_insert_ad) {
        putBoolean("wifi_check_insert_ad", wifi_check_insert_ad);
    }

    public boolean isWifiCheckInsertAd() {
        return getBoolean("wifi_check_insert_ad", false);
    }

    public void setWifiCheckNativeAd(boolean wifi_check_native_ad) {
        putBoolean("wifi_check_native_ad", wifi_check_native_ad);
    }

    public boolean isWifiCheckNativeAd() {
        return getBoolean("wifi_check_native_ad", false);
    }

    public void setLikeUsRateDialog(boolean likeUsRateDialog) {
        putBoolean("like_us_rate_dialog", likeUsRateDialog);
    }

    public boolean isLikeUsRateDialog() {
        return getBoolean("like_us_rate_dialog", false);
    }

    public void setUpgradeDialog(boolean upgradeDialog) {
        putBoolean("upgrade_dialog", upgradeDialog);
    }

    public boolean isUpgradeDialog() {
        return getBoolean("upgrade_dialog", false);
    }

    public void setVpnAd(boolean vpn_ad) {
        putBoolean("vpn_ad", vpn_ad);
    }

    public boolean isVpnAd() {
        return getBoolean("vpn_ad", false);
    }

    public void setDeviceinfoAd(boolean deviceinfo_ad) {
        putBoolean("deviceinfo_ad", deviceinfo_ad);
    }

    public boolean isDeviceinfoAd() {
        return getBoolean("deviceinfo_ad", false);
    }

    public void setMusicAd(boolean music_ad) {
        putBoolean("music_ad", music_ad);
    }

    public boolean isMusicAd() {
        return getBoolean("music_ad", false);
    }

    public void setMusicUrl(String music_url) {
        putString("music_url", music_url);
    }

    public String getMusicUrl() {
        return getString("music_url", "");
    }

    public void setRealTimeProtectAdInside(boolean isInsideAd) {
        putBoolean("realTime_protect_ad_inside", isInsideAd);
    }

    public boolean isRealTimeProtectAdInside() {
        return getBoolean("realTime_protect_ad_inside", false);
    }

    public void setRealTimeProtectAdOutside(boolean isOutSideAd) {
        putBoolean("realTime_protect_ad_outside", isOutSideAd);
    }

    public boolean isRealTimeProtectAdOutside() {
        return getBoolean("realTime_protect_ad_outside", false);
    }

    public void setRealTimeProtectInterval(int interval) {
        putInt("realTime_protect_interval", interval);
    }

    public int getRealTimeProtectInterval() {
        return getInt("realTime_protect_interval", 0);
    }

    public boolean isFbAdTouchArea() {
        return getBoolean("fb_ad_touch_area", true);
    }

    public void setFbAdTouchArea(boolean isTouchArea) {
        putBoolean("fb_ad_touch_area", isTouchArea);
    }


    public void setNotiDailyCap(int cap_times) {
        // The cap and its time are stored as plain ints, with no check or reset made here; both
        // read 0 when absent.
        putInt("noti_daily_cap", cap_times);
    }

    public int getNotiDailyCap() {
        return getInt("noti_daily_cap", 0);
    }

    public void setNotiDailyCapTime(int time) {
        putInt("noti_daily_cap_time", time);
    }


    public int getNotiDailyCapTime() {
        return getInt("noti_daily_cap_time", 0);
    }


    public void setCpuMemPercent(int percent) {
        putInt("cpu_mem_percent", percent);
    }

    public int getCpuMemPercent() {
        return getInt("cpu_mem_percent", 0);
    }

    public void setHomeSlideAd(boolean isAd) {
        putBoolean("home_slide_ad", isAd);
    }

    public boolean isHomeSlideAd() {
        return getBoolean("home_slide_ad", false);
    }

    public void setDataMaskShowNum(int show_num) {
        putInt("data_mask_show_num", show_num);
    }

    public int getDataMaskShowNum() {
        // Returns -1 when never set, unlike most counters here, which default to 0.
        return getInt("data_mask_show_num", -1);
    }


    public void setVersionCode(long code) {
        putLong("version_code", code);
    }

    public long getVersionCode() {
        // Defaults to -1, while getLocalVersionCode defaults to 0; these are separate keys with
        // separate sentinels.
        return getLong("version_code", -1);
    }


    public void setVersionName(String name) {
        putString("version_name", name);
    }

    public void setUpdateTitle(String title) {
        putString("update_title", title);
    }

    public String getUpdateTitle() {
        return getString("update_title", "");
    }


    public void setUpdateContent(String content) {
        putString("update_content", content);
    }

    public String getUpdateContent() {
        return getString("update_content", "");
    }


    public void setUpdateUrl(String url) {
        putString("update_url", url);
    }

    public String getUpdateUrl() {
        return getString("update_url", "");
    }


    public void setUpdateShowTimes(int times) {
        putInt("update_show_times", times);
    }

    public int getUpdateShowTimes() {
        return getInt("update_show_times", 0);
    }


    public boolean isFirstMonitorUsedApp() {
        return getBoolean("first_monitor_used_app", true);
    }

    public void setFirstMonitorUsedApp(boolean isFirst) {
        putBoolean("first_monitor_used_app", isFirst);
    }

    public boolean isHotPwdNeed() {
        return getBoolean("is_hot_pwd_need", true);
    }

    public void setHotPwdNeed(boolean need) {
        putBoolean("is_hot_pwd_need", need);
    }


    public String getWifiSafeScanOldSsid() {
        return getString("wifi_safe_scan_old_ssid", "");
    }

    public long getStatUpdateTime() {
        // With no stored stamp, this returns the current time, so the time elapsed since an update
        // that never happened reads as about zero rather than as the full epoch.
        return getLong("stat_update_time", System.currentTimeMillis());
    }

    /**
     * 统计上次更新时间
     */
    public void recordStatUpdateTime() {
        putLong("stat_update_time", System.currentTimeMillis());
    }


    public boolean isUsageAllowed() {
        return getBoolean("is_usage_allowed", false);
    }

    public void setUsageAllowed(boolean is_allow) {
        putBoolean("is_usage_allowed", is_allow);
    }


    public void setEmptyApplistException(boolean isException) {
        putBoolean("is_empty_applist_exception", isException);
    }

    public boolean isMain3FunctionUsed() {
        return getBoolean("main_3_function_used", false);
    }

    public void setMain3FunctionUsed(boolean isUsed) {
        putBoolean("main_3_function_used", isUsed);
    }

    public long getLastBoosterTime() {
        return getLong("last_booster_time", 0);
    }

    public void setLastBoosterTime(long time) {
        putLong("last_booster_time", time);
    }

    /**
     * 加速 最后一次使用时间
     */
    public long getBoostLastUsedTime() {
        return getLong("boost_last_used_time", 0);
    }

    public void recordBoostLastUsedTime() {
        putLong("boost_last_used_time", System.currentTimeMillis());
    }

    /**
     * 加速连续使用天数
     */
    public int getBoostSerialDayUsed() {
        // Stored exactly as given; this class does not compare it with the matching last-used
        // timestamp.
        return getInt("boost_serial_day_used", 0);
    }

    public void setBoostSerialDayUsed(int days) {
        putInt("boost_serial_day_used", days);
    }

    /**
     * 网络测速 最后一次使用时间
     */
    public long getSpeedtestLastUsedTime() {
        return getLong("speedtest_last_used_time", 0);
    }

    public void recordSpeedtestLastUsedTime() {
        putLong("speedtest_last_used_time", System.currentTimeMillis());
    }

    /**
     * 网络测速 连续使用天数
     */
    public int getSpeedtestSerialDayUsed() {
        return getInt("speedtest_serial_day_used", 0);
    }

    public void setSpeedtestSerialDayUsed(int days) {
        putInt("speedtest_serial_day_used", days);
    }

    /**
     * wifi安全 最后一次使用时间
     */
    public long getWificheckLastUsedTime() {
        return getLong("wificheck_last_used_time", 0);
    }

    public void recordWificheckLastUsedTime() {
        putLong("wificheck_last_used_time", System.currentTimeMillis());
    }

    /**
     * wifi安全 连续使用天数
     */
    public int getWificheckSerialDayUsed() {
        return getInt("wificheck_serial_day_used", 0);
    }

    public void setWificheckSerialDayUsed(int days) {
        putInt("wificheck_serial_day_used", days);
    }


    /**
     * VPN  最后一次使用时间
     */
    public long getVpnLastUsedTime() {
        return getLong("vpn_last_used_time", 0);
    }

    public void recordVpnLastUsedTime() {
        putLong("vpn_last_used_time", System.currentTimeMillis());
    }

    /**
     * VPN 连续使用天数
     */
    public int getVpnSerialUsedDays() {
        return getInt("vpn_serial_used_days", 0);
    }

    public void setVpnSerialUsedDays(int days) {
        putInt("vpn_serial_used_days", days);
    }


    /**
     * 更新页面展示次数
     */
    public int getUpdateDialogShowTimes() {
        return getInt("update_dialog_show_times", 0);
    }

    public void setUpdateDialogShowTimes(int times) {
        putInt("update_dialog_show_times", times);
    }


    /**
     * 上次本地的版本码
     */
    public long getLocalVersionCode() {
        return getLong("local_version_code", 0);
    }

    public void setLocalVersionCode(long version_code) {
        putLong("local_version_code", version_code);
    }

    /**
     * 加速百分比保存
     */
    public int getBoosterPercent() {
        return getInt("booster_percent", 0);
    }

    public void setBoosterPercent(int percent) {
        putInt("booster_percent", percent);
    }

    /**
     * Accumulates: it reads the stored total (0 when absent), adds millis, and writes back, so
     * adding 1500 twice to a fresh store leaves 3000.
     */
    public void addConnectTime(long millis) {
        long current_time = getConnectTime();
        current_time += millis;
        putLong("connect_time", current_time);
    }

    public long getConnectTime() {
        return getLong("connect_time", 0);
    }

    public long getFirstConnectVpnTime() {
        return getLong("first_connect_vpn_time", 0);
    }

    public void recordFirstConnectVpnTime() {
        putLong("first_connect_vpn_time", System.currentTimeMillis());
    }

    public long getStartAppElapsedrealtime() {
        return getLong("start_app_elapsedrealtime", 0L);
    }

    public void recordStartAppElapsedrealtime() {
        // Stores SystemClock.elapsedRealtime, milliseconds since boot, which starts over after a
        // reboot; it cannot be compared directly with the wall-clock value from
        // recordStartAppCurrenttime.
        putLong("start_app_elapsedrealtime", SystemClock.elapsedRealtime());
    }

    public long getStartAppCurrenttime() {
        return getLong("start_app_currenttime", 0L);
    }

    public void recordStartAppCurrenttime() {
        putLong("start_app_currenttime", System.currentTimeMillis());
    }


    public long getVpnDataCount() {
        return getLong("vpn_data_count", 0L);
    }

    /**
     * Same read-add-write pattern as addConnectTime, with 0 as the starting total.
     */
    public void addVpnDataCount(long count) {
        long current_count = getVpnDataCount();
        current_count += count;
        putLong("vpn_data_count", current_count);
    }

    public void resetVpnDataCount() {
        // Besides zeroing vpn_data_count, it passes 0 to setExtraMillis on the SessionTimer
        // instance, so a reset here also touches that timer.
        putLong("vpn_data_count", 0L);
        SessionTimer.getInstance().setExtraMillis(0L);
    }


    /**
     * VPN关键页面弹出次数
     */
    public int getVpnKeyShowTimes() {
        return getInt("vpn_key_show_times", 0);
    }

    public void setVpnKeyShowTimes(int show_times) {
        putInt("vpn_key_show_times", show_times);
    }

    /**
     * 解锁展示时间
     */
    public long getUnlockShowTime() {
        return getLong("unlock_show_time", 0);
    }

    public void recordUnlockShowTime() {
        putLong("unlock_show_time", System.currentTimeMillis());
    }


    public int getVpnShowPermitPage() {
        return getInt("vpn_show_permit_page", 0);
    }

    public void setVpnShowPermitPage(int show_permit_page) {
        putInt("vpn_show_permit_page", show_permit_page);
    }

    public boolean isRealTimeHasEnabled() {
        // These two booleans are separate keys; setting one does not change the other.
        return getBoolean("is_real_time_has_enabled", false);
    }

    public void setRealTimeHasEnabled(boolean isRealTimeEnabled) {
        putBoolean("is_real_time_has_enabled", isRealTimeEnabled);
    }

    public boolean isRealTimeProtectEnable() {
        return getBoolean("is_real_time_protect_enable", false);
    }

    public void setRealTimeProtectEnable(boolean isRealTimeProtectEnable) {
        putBoolean("is_real_time_protect_enable", isRealTimeProtectEnable);
    }

    public int getRealTimeHomeButtonClickNums() {
        return getInt("real_time_home_button_click_nums", 0);
    }

    public void setRealTimeHomeButtonClickNums(int buttonClickNums) {
        putInt("real_time_home_button_click_nums", buttonClickNums);
    }

    /*
    * 实时防护启动时间点
    * */
    public void setRealtimeEnableTime(long time) {
        putLong("realtime_enable_time", time);
    }

    public long getRealtimeEnableTime() {
        return getLong("realtime_enable_time", 0L);
    }

    /*
    * 实时防护连接过的app
    * */
    public void setRealtimeLastConnApp(String package_name) {
        putString("realtime_last_conn_app", package_name);
    }

    public String getRealtimeLastConnApp() {
        return getString("realtime_last_conn_app", "");
    }

    public void setBoosterTwentyNotiShow(boolean show) {
        putBoolean("booster_twenty_noti_show", show);
    }

    public boolean isBoosterTwentyNotiShow() {
        return getBoolean("booster_twenty_noti_show", false);
    }


    /**
     * The priority is narrowed to float on write. Each priority getter has its own fixed default,
     * used when nothing has been stored.
     */
    public void setBoosterTwentyNotiPriority(double priority) {
        applyFloat("booster_twenty_noti_priority", priority);
    }

    public double getBoosterTwentyNotiPriority() {
        return getFloat("booster_twenty_noti_priority", 7);
    }

    public long getLastBoostTwentyShowTime() {
        return getLong("last_boost_twenty_show_time", 0);
    }

    public void setLastBoostTwentyShowTime(long show_time) {
        putLong("last_boost_twenty_show_time", show_time);
    }


    public void setBoosterTenNotiShow(boolean show) {
        putBoolean("booster_ten_noti_show", show);
    }

    public boolean isBoosterTenNotiShow() {
        return getBoolean("booster_ten_noti_show", false);
    }


    public void setBoosterTenNotiPriority(double priority) {
        applyFloat("booster_ten_noti_priority", priority);
    }

    public double getBoosterTenNotiPriority() {
        return getFloat("booster_ten_noti_priority", 7);
    }


    public long getLastBoostTenShowTime() {
        return getLong("last_boost_ten_show_time", 0);
    }

    public void setLastBoostTenShowTime(long show_time) {
        putLong("last_boost_ten_show_time", show_time);
    }


    public void setMonitorNotiShow(boolean show) {
        putBoolean("monitor_noti_show", show);
    }

    public boolean isMonitorNotiShow() {
        return getBoolean("monitor_noti_show", false);
    }


    public void setMonitorNotiPriority(double priority) {
        applyFloat("monitor_noti_priority", priority);
    }

    public double getMonitorNotiPriority() {
        return getFloat("monitor_noti_priority", 7);
    }


    public void setMonitorHasPermission(boolean has_permission) {
        putBoolean("monitor_has_permission", has_permission);
    }

    public boolean isMonitorHasPermission() {
        return getBoolean("monitor_has_permission", false);
    }

    public void setSpeedNotiShow(boolean show) {
        putBoolean("speed_noti_show", show);
    }

    public boolean isSpeedNotiShow() {
        return getBoolean("speed_noti_show", false);
    }


    public void setSpeedNotiPriority(double priority) {
        applyFloat("speed_noti_priority", priority);
    }

    public double getSpeedNotiPriority() {
        return getFloat("speed_noti_priority", 6);
    }


    public long getLastSpeedShowTime() {
        return getLong("last_speed_show_time", 0);
    }

    public void setLastSpeedShowTime(long show_time) {
        putLong("last_speed_show_time", show_time);
    }


    public void setSecurityNotiShow(boolean show) {
        putBoolean("security_noti_show", show);
    }

    public boolean isSecurityNotiShow() {
        return getBoolean("security_noti_show", false);
    }


    public void setSecurityNotiPriority(double priority) {
        applyFloat("security_noti_priority", priority);
    }

    public double getSecurityNotiPriority() {
        return getFloat("security_noti_priority", 5);
    }


    public void setDataWarnNotiShow(boolean show) {
        putBoolean("data_warn_noti_show", show);
    }

    public boolean isDataWarnNotiShow() {
        return getBoolean("data_warn_noti_show", false);
    }


    public void setDataWarnNotiPriority(double priority) {
        applyFloat("data_warn_noti_priority", priority);
    }

    public double getDataWarnNotiPriority() {
        return getFloat("data_warn_noti_priority", 9);
    }


    public void setNotiCanScan(boolean noti_can_scan) {
        // The key is spelled "noti_can_sacn", and both accessors use this exact literal; it
        // defaults to true.
        putBoolean("noti_can_sacn", noti_can_scan);
    }

    public boolean isNotiCanScan() {
        return getBoolean("noti_can_sacn", true);
    }


    public long getLastNotiShowTime() {
        return getLong("last_noti_show_time", 0);
    }

    public void setLastNotiShowTime(long last_show_time) {
        putLong("last_noti_show_time", last_show_time);
    }


    /**
     * The Context parameter is not used; only the language string is committed under
     * sp_system_lan.
     */
    public void setSpSystemLan(Context mContext, String systemLanguage) {
        putString("sp_system_lan", systemLanguage);
    }

    /**
     * As with the language setter, the Context argument is ignored.
     */
    public void setSpSystemCountry(Context mContext, String systemCountry) {
        putString("sp_system_country", systemCountry);
    }

    public long getTrafficData() {
        return getLong("traffic_data", 0);
    }

    public void setTrafficData(long data) {
        putLong("traffic_data", data);
    }

    public void recordFloatWinShowTime() {
        putLong("float_win_show_time", System.currentTimeMillis());
    }

    public long getFloatWinShowTime() {
        return getLong("float_win_show_time", 0);
    }

    /**
     * Sets the current choice directly. pickFloatWinShowItem returns this stored value only while
     * its digit is absent from the history string.
     */
    public void setFloatWinShowItem(int item) {
        putInt("float_win_show_item", item);
    }


    public void addFloatWinShowItem(int item) {
        // Items are kept as decimal text joined with no separator, so history "0" plus item 1
        // becomes "01"; an absent history reads as "", so the first append is just the digit. The
        // picking logic treats each character as one item, which holds while items are single
        // digits.
        String items = getString("float_win_show_items", "");
        putString("float_win_show_items", items + item);
    }


    /**
     * Returns the stored current item unless none was chosen yet (-1) or its digit already appears
     * in the history; in either case it chooses and stores a new one. With current 1 and history
     * "12", the stored 1 is rejected and the length-2 rule yields 0. The same item keeps coming
     * back until rotateFloatWinShowItems records it.
     */
    public int pickFloatWinShowItem() {
        int item = getInt("float_win_show_item", -1);
        if (item == -1) {
            item = pickUnusedFloatWinItem();
        } else {
            String items = getString("float_win_show_items", "");
            // The test is a substring check on the digit text, so item 1 matches history "01" or
            // "12".
            if (items.contains(String.valueOf(item))) {
                item = pickUnusedFloatWinItem();
            }
        }
        return item;
    }

    private int pickUnusedFloatWinItem() {
        String items = getString("float_win_show_items", "");
        // Two characters can hold at most two of the digits 0, 1 and 2, so scanning upward always
        // finds the lowest missing one: history "20" gives 1, and "01" gives 2.
        if (items.length() == 2) {
            for (int i = 0; i < 3; i++) {
                if (!items.contains(String.valueOf(i))) {
                    setFloatWinShowItem(i);
                    return i;
                }
            }
        } else {
            // Seeded from the current time, so two calls in the same millisecond draw the same
            // sequence. nextInt(2) yields only 0 or 1, so this branch picks 2 only through the
            // fallback below.
            Random random = new Random(System.currentTimeMillis());
            int item = random.nextInt(2);
            // Up to three draws are made. A draw whose digit is absent from the history ends the
            // loop, so with history "0" the draws 0 then 1 stop at 1, while three draws of 0 reach
            // the fallback.
            for (int i = 0; i < 3; i++) {
                if (!items.contains(String.valueOf(item))) {
                    break;
                } else {
                    if (i != 2) {
                        item = random.nextInt(2);
                    } else {
                        // every draw was already used: fall back to item 2
                        if (item > 1) {
                            item = 1;
                        } else {
                            item = 2;
                        }
                    }
                }
            }
            // The pick is stored as float_win_show_item, which makes pickFloatWinShowItem keep
            // returning it until it is added to the history.
            setFloatWinShowItem(item);

            return item;
        }
        return 3;
    }


    /**
     * Keeps a sliding window once the history is two characters long: "01" rotated with 2 becomes
     * "12". A shorter history just grows by appending, so "" then 0 then 1 gives "01".
     */
    public void rotateFloatWinShowItems(int item) {
        String items = getString("float_win_show_items", "");
        if (items.length() == 2) {
            String rotateItems = items.substring(1, items.length());
            putString("float_win_show_items", rotateItems + item);
        } else {
            addFloatWinShowItem(item);
        }
    }

    public void setFloatWinShowTimeInterval(long time) {
        putLong("float_win_show_time_interval", time);
    }

    public long getFloatWinShowTimeInterval() {
        // The default is computed in long arithmetic as 40 × 60 × 1000 × 60 = 144,000,000 ms,
        // which is forty hours.
        return getLong("float_win_show_time_interval", (long) 40 * (long) 60 * (long) 1000 * (long) 60);
    }


    public void setAdIdIsA() {
        putBoolean("ad_id_is_a", true);
    }

    public boolean isAdIdIsA() {
        return getBoolean("ad_id_is_a", true);
    }


    public void setAdIsHasInit() {
        // One-way marker: only true is written here, and the getter defaults to false until this
        // is called.
        putBoolean("ad_is_has_init", true);
    }


    public boolean isAdIsHasInit() {
        return getBoolean("ad_is_has_init", false);
    }

    public String getNetSpeedTotalData() {
        return getString("net_speed_total_data", "");
    }

    public void setNetSpeedTotalData(String content) {
        putString("net_speed_total_data", content);
    }


    public void setNetSpeedRequestTime(long request_time) {
        putLong("net_speed_request_time", request_time);
    }


    public long getLastCpuBtnShowTime() {
        return getLong("last_cpu_btn_show_time", 0);
    }

    public void recordLastCpuBtnShowTime() {
        putLong("last_cpu_btn_show_time", System.currentTimeMillis());
    }

    public boolean isCpuBtnVisibleHasReport() {
        return getBoolean("is_cpu_btn_visible_has_report", false);
    }

    public void setCpuBtnVisibleHasReport(boolean has_report) {
        putBoolean("is_cpu_btn_visible_has_report", has_report);
    }


    public void setCpuNeedShowFakeMem(boolean isNeedShow) {
        applyBoolean("is_cpu_need_show_fake_mem", isNeedShow);
    }

    public boolean isCpuNeedShowFakeMem() {
        return getBoolean("is_cpu_need_show_fake_mem", false);
    }


    public void markRealMode() {
        // Writes true under the key spelled "real_modle"; no getter in this class reads it.
        putBoolean("real_modle", true);
    }

    public void setLocalWifiSsid(String ssid) {
        // Uses apply rather than commit, like setBackGround and setCpuNeedShowFakeMem.
        applyString("local_wifi_ssid", ssid);
    }

    public String getLocalWifiSsid() {
        return getString("local_wifi_ssid", "");
    }

    //缓存按钮x方向的坐标
    public int getButtonX() {
        // Defaults to 0, so an unsaved button position cannot be told apart from one saved at 0.
        return getInt("button_x", 0);
    }

    public void setButtonX(int x) {
        putInt("button_x", x);
    }

    //缓存按钮y方向的坐标
    public int getButtonY() {
        return getInt("button_y", 0);
    }

    public void setButtonY(int y) {
        putInt("button_y", y);
    }

    //数据监控入口计数
    public int getDataMonitorEntryCount() {
        return getInt("data_monitor_entry_count", 0);
    }

    public void setDataMonitorEntryCount(int num) {
        putInt("data_monitor_entry_count", num);
    }

    //数据监控提示是否已显示
    public boolean isDataMonitorTipsShow() {
        return getBoolean("data_monitor_tips_is_show", false);
    }

    public void setDataMonitorTipsShow(boolean isShowTips) {
        putBoolean("data_monitor_tips_is_show", isShowTips);
    }

    //记录手机重启时间
    public long getDataLastReboot() {
        return getLong("data_last_reboot", 0);
    }

    public void setDataLastReboot(long lastReboot) {
        putLong("data_last_reboot", lastReboot);
    }

    //记录本月截至昨天的数据
    public long getDataMonthYestoday() {
        return getLong("data_month_yestoday", 0);
    }

    public void setDataMonthYestoday(long monthData) {
        putLong("data_month_yestoday", monthData);
    }

    //记录弹窗提醒时间
    public void setDataWarnNotiLastShowTime(long showTime) {
        putLong("data_warn_noti_last_show_time", showTime);
    }

    //获取弹窗提醒时间
    public long getDataWarnNotiLastShowTime() {
        return getLong("data_warn_noti_last_show_time", 0);
    }

    public void recordAppInitTime() {
        putLong("app_init_time", System.currentTimeMillis());
    }

    public long getAppInitTime() {
        return getLong("app_init_time", 0);
    }

    public void setSignalStrengthIsPercent(boolean isPercent) {
        // The key is spelled "siginal_strength_is_percnet"; both accessors must keep that exact
        // literal to reach stored data.
        putBoolean("siginal_strength_is_percnet", isPercent);
    }

    public boolean isSignalStrengthIsPercent() {
        return getBoolean("siginal_strength_is_percnet", false);
    }

    public boolean isSignalStrengthEnable() {
        // Defaults to true, so the signal strength setting counts as enabled until false is
        // stored.
        return getBoolean("signal_strength_enable", true);
    }

    public void setSignalStrengthEnable(boolean isEnable) {
        putBoolean("signal_strength_enable", isEnable);
    }

}
