/*
 * Builds, posts and removes the app's custom-layout tip notifications for boosting, speed testing,
 * Wi-Fi security, traffic monitoring, data warnings and VPN disconnects, and can also expand or
 * collapse the status bar by reflection. Five of the seven show methods follow one path: log an
 * analytics event, pick a dark or light RemoteViews layout from a preference, fill it with one of
 * two randomly chosen text variants, attach a tap intent to an activity and a dismiss broadcast,
 * then post under a fixed id. A per-notification flag in the WifiBoosterPrefs singleton records
 * that the notification is up, and when it is already set at the next show, the repost gets
 * maximum priority, vibration and a BoosterUtil priority update. The cancel methods remove by the
 * same id and, except for the VPN one, clear that flag.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.BoosterService;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.BoosterScanActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.MainActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.NBSpeedTestActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.VpnActivity;
import com.jalvavo.speedtest.netmaster.ui.activity.WifiCheckActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Holds no instance state; every method is static and takes its Context from BoosterApplication,
 * so callers pass no Context and the only state shared between calls lives in WifiBoosterPrefs.
 */
public class NotificationUtil {
    /**
     * Shared by every escalated repost through applyVibration; read as NotificationCompat's off/on
     * timing in milliseconds it waits 1000, vibrates 30, waits 3000, then vibrates 30 once more.
     * It is static and mutable, so a change here reaches every later escalated build.
     */
    static long[] vibratePattern = { 1000, 30, 3000, 30 };

    /**
     * Posts the first boost prompt; maxPercent is written as-is with a trailing space and no range
     * check, so 20 becomes "20 " in the percent view beside the title.
     */
    public static void showBoosterTwentyNotification(int maxPercent) {
        Map<String, String> map1 = new HashMap<>();
        map1.put("num", "1002");
        // The event is logged before anything is built, so it counts attempts even when notify
        // later throws inside the try block.
        EventTracker.logEvent("notification_num", map1);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BoosterApplication.getAppContext(), BoosterApplication.CHANNEL_TIPS);
        RemoteViews view;
        // isDarkNoti chooses between two layouts that must expose the same view ids, since the
        // code below fills either one through identical ids.
        if (WifiBoosterPrefs.getInstance().isDarkNoti()) {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_booster_bar_black);
        } else {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_booster_bar);
        }
        // nextInt(2) returns 0 or 1, so notiRandom is 1 or 2 with equal odds; 1 picks the first
        // set of strings and anything else the second.
        int notiRandom = new Random().nextInt(2) + 1;
        AppLogger.log("notiRandom", "" + notiRandom);
        if (notiRandom == 1) {
            view.setTextViewText(R.id.customize_bar_title_percent, maxPercent + " ");
            view.setTextViewText(R.id.customize_bar_title, BoosterApplication.getAppContext().getString(R.string.noti_boost_twenty_title_1));
            view.setTextViewText(R.id.customize_bar_content, BoosterApplication.getAppContext().getString(R.string.noti_boost_twenty_content_1));
            view.setTextViewText(R.id.customize_bar_button, BoosterApplication.getAppContext().getString(R.string.noti_boost_twenty_button_1));
        } else {
            view.setTextViewText(R.id.customize_bar_title_percent, maxPercent + " ");
            view.setTextViewText(R.id.customize_bar_title, BoosterApplication.getAppContext().getString(R.string.noti_boost_twenty_title_2));
            view.setTextViewText(R.id.customize_bar_content, BoosterApplication.getAppContext().getString(R.string.noti_boost_twenty_content_2));
            view.setTextViewText(R.id.customize_bar_button, BoosterApplication.getAppContext().getString(R.string.noti_boost_twenty_button_2));
        }
        builder.setSmallIcon(R.mipmap.ic_logo_small);
        builder.setCustomContentView(view);
        // The extras carry this notification's code, "1002", matching the analytics event, plus a
        // booster_entry of 3 that the boost-ten notification does not send to the same activity.
        Intent intent = new Intent(BoosterApplication.getAppContext(), BoosterScanActivity.class);
        intent.putExtra("boost_action", "1002");
        intent.putExtra("booster_entry", 3);
        // NEW_TASK is required to start an activity from the application context; CLEAR_TOP
        // removes activities above an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code keeps this PendingIntent apart from the boost-ten one, which targets
        // the same activity: PendingIntent matching ignores extras, so with equal codes
        // FLAG_CANCEL_CURRENT would void the other notification's tap action.
        builder.setContentIntent(PendingIntent.getActivity(BoosterApplication.getAppContext(), R.mipmap.ic_logo_small, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Dismissing without a tap fires this action broadcast; a tap triggers the content intent
        // instead.
        builder.setDeleteIntent(createBroadcastPendingIntent(BoosterApplication.getAppContext(), R.mipmap.ic_logo_small, "noti.clean.action.booster.twenty"));
        Notification noti;
        // A set flag means this notification was posted before and cancelBoosterTwentyNotification
        // has not run since, so the repost is escalated. On API 26 and above the channel's
        // settings govern priority and vibration, so the escalation mainly matters on older
        // releases; below API 21 the flag is ignored and the plain build is used.
        if (WifiBoosterPrefs.getInstance().isBoosterTwentyNotiShow()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setPriority(Notification.PRIORITY_MAX);
                builder = applyVibration(builder);
                noti = builder.build();
                AppLogger.log("noti_pull_live","boost twenty hang");
            } else {
                noti = builder.build();
            }
        } else {
            noti = builder.build();
        }
        // Plain assignment replaces whatever flags build() produced with FLAG_AUTO_CANCEL alone,
        // so a tap removes the notification.
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The flag is read again before it is set below, so the BoosterUtil priority update
            // runs only for a repost, on every API level.
            if (WifiBoosterPrefs.getInstance().isBoosterTwentyNotiShow()) {
                BoosterUtil.updateNotificationPriority("booster_noti_twenty",true);
            }
            // Reusing one id means a repost replaces the visible notification instead of stacking;
            // cancelBoosterTwentyNotification passes the same constant.
            notificationManager.notify(R.string.noti_boost_twenty_title_1, noti);
            AppLogger.log("noti_pull_live","booster_twenty_noti_show");
            // Set only after notify returns, so an exception leaves the flag as it was.
            WifiBoosterPrefs.getInstance().setBoosterTwentyNotiShow(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels by the posting id and resets the flag, so the next showBoosterTwentyNotification
     * builds a normal, non-escalated notification.
     */
    public static void cancelBoosterTwentyNotification() {
        NotificationManager notificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.cancel(R.string.noti_boost_twenty_title_1);
            WifiBoosterPrefs.getInstance().setBoosterTwentyNotiShow(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the speed-test prompt naming the current Wi-Fi network, with the same escalation
     * scheme as the boost prompt under its own flag and id.
     */
    public static void showSpeedTestNotification() {
        Map<String, String> map1 = new HashMap<>();
        map1.put("num", "1003");
        EventTracker.logEvent("notification_num", map1);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BoosterApplication.getAppContext(), BoosterApplication.CHANNEL_TIPS);
        RemoteViews view;
        if (WifiBoosterPrefs.getInstance().isDarkNoti()) {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_speedtest_bar_black);
        } else {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_speedtest_bar);
        }
        int notiRandom = new Random().nextInt(2) + 1;
        AppLogger.log("notiRandom", "" + notiRandom);
        if (notiRandom == 1) {
        	// Variant 1 shows the SSID in its own view, shortened when longer than 8 characters to
        	// the first 6 plus "..."; for example "OfficeNetwork" (13 chars) becomes "Office...",
        	// while an 8-character name stays whole.
        	String ss = NetworkUtils.getCurrentSsid(BoosterApplication.getAppContext());
	        if(ss.length()>8){
		        ss = ss.substring(0,6)+"...";
	        }
        	view.setTextViewText(R.id.noti_speed_wifi,ss);
            // This title string is parsed as HTML, so markup in the string resource renders as
            // styled text.
            view.setTextViewText(R.id.noti_speed_title, Html.fromHtml(BoosterApplication.getAppContext().getString(R.string.noti_speed_title_1)));
            view.setTextViewText(R.id.noti_speed_content, BoosterApplication.getAppContext().getString(R.string.noti_speed_content_1));
        } else {
        	// Variant 2 puts the full, untruncated SSID into the title through String.format, so
        	// the resource needs a specifier that accepts a String; noti_speed_wifi keeps the
        	// layout's default text in this branch.
        	String title = BoosterApplication.getAppContext().getString(R.string.noti_speed_title_2);
        	title = String.format(title,NetworkUtils.getCurrentSsid(BoosterApplication.getAppContext()));
	        AppLogger.log("noti_speed",title);
            view.setTextViewText(R.id.noti_speed_title, title);
            view.setTextViewText(R.id.noti_speed_content, BoosterApplication.getAppContext().getString(R.string.noti_speed_content_2));
        }
        // The button label is shared by both variants, so it is set after the branch.
        view.setTextViewText(R.id.noti_speed_button, BoosterApplication.getAppContext().getString(R.string.noti_speed_button));
        builder.setSmallIcon(R.mipmap.ic_logo_small);
        builder.setCustomContentView(view);
        Intent intent = new Intent(BoosterApplication.getAppContext(), NBSpeedTestActivity.class);
        intent.putExtra("speed_test_action", "1003");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 123 separates this tap action from the other notifications' PendingIntents;
        // the dismiss broadcast below reuses it.
        builder.setContentIntent(PendingIntent.getActivity(BoosterApplication.getAppContext(), 123, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setDeleteIntent(createBroadcastPendingIntent(BoosterApplication.getAppContext(), 123, "noti.clean.action.speed"));
        Notification noti;
        // Same escalation rule as the boost prompt, keyed on the speed flag.
        if (WifiBoosterPrefs.getInstance().isSpeedNotiShow()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setPriority(Notification.PRIORITY_MAX);
                builder = applyVibration(builder);
                noti = builder.build();
	            AppLogger.log("noti_pull_live","speed hang");
            } else {
                noti = builder.build();
            }
        } else {
            noti = builder.build();
        }
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (WifiBoosterPrefs.getInstance().isSpeedNotiShow()) {
                BoosterUtil.updateNotificationPriority("speed_noti",true);
            }
            // The id here is noti_speed_content_1 rather than a title constant;
            // cancelSpeedTestNotification has to pass the same value.
            notificationManager.notify(R.string.noti_speed_content_1, noti);
	        AppLogger.log("noti_pull_live","speed_noti_show");
            WifiBoosterPrefs.getInstance().setSpeedNotiShow(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels by the speed id and clears the speed flag, so the next post is built without
     * escalation.
     */
    public static void cancelSpeedTestNotification() {
        NotificationManager notificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.cancel(R.string.noti_speed_content_1);
            WifiBoosterPrefs.getInstance().setSpeedNotiShow(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the Wi-Fi security prompt that opens WifiCheckActivity; both text variants come
     * entirely from string resources, with a shared button label.
     */
    public static void showSecurityNotification() {
        Map<String, String> map1 = new HashMap<>();
        map1.put("num", "1001");
        EventTracker.logEvent("notification_num", map1);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BoosterApplication.getAppContext(), BoosterApplication.CHANNEL_TIPS);
        RemoteViews view;
        if (WifiBoosterPrefs.getInstance().isDarkNoti()) {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_security_bar_black);
        } else {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_security_bar);
        }
        int notiRandom = new Random().nextInt(2) + 1;
        AppLogger.log("notiRandom", "" + notiRandom);
        if (notiRandom == 1) {
            view.setTextViewText(R.id.noti_security_title, BoosterApplication.getAppContext().getString(R.string.noti_security_title_1));
            view.setTextViewText(R.id.noti_security_content, BoosterApplication.getAppContext().getString(R.string.noti_security_content_1));
        } else {
            view.setTextViewText(R.id.noti_security_title, BoosterApplication.getAppContext().getString(R.string.noti_security_title_2));
            view.setTextViewText(R.id.noti_security_content, BoosterApplication.getAppContext().getString(R.string.noti_security_content_2));
        }
        view.setTextViewText(R.id.noti_security_button, BoosterApplication.getAppContext().getString(R.string.noti_security_button));
        builder.setSmallIcon(R.mipmap.ic_logo_small);
        builder.setCustomContentView(view);
        Intent intent = new Intent(BoosterApplication.getAppContext(), WifiCheckActivity.class);
        intent.putExtra("security_action", "1001");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 124 is shared with the dismiss broadcast below and differs from the other
        // activity PendingIntents.
        builder.setContentIntent(PendingIntent.getActivity(BoosterApplication.getAppContext(), 124, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setDeleteIntent(createBroadcastPendingIntent(BoosterApplication.getAppContext(), 124, "noti.clean.action.security"));
        Notification noti;
        // Same escalation rule, keyed on the security flag, which cancelSecurityNotification
        // clears.
        if (WifiBoosterPrefs.getInstance().isSecurityNotiShow()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setPriority(Notification.PRIORITY_MAX);
                builder = applyVibration(builder);
                noti = builder.build();
                AppLogger.log("noti_pull_live","security hang");
            } else {
                noti = builder.build();
            }
        } else {
            noti = builder.build();
        }
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (WifiBoosterPrefs.getInstance().isSecurityNotiShow()) {
                BoosterUtil.updateNotificationPriority("security_noti",true);
            }
            notificationManager.notify(R.string.noti_security_title_1, noti);
            AppLogger.log("noti_pull_live","security_noti_show");
            WifiBoosterPrefs.getInstance().setSecurityNotiShow(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels by the security id and clears the security flag so the next post is not escalated.
     */
    public static void cancelSecurityNotification() {
        NotificationManager notificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.cancel(R.string.noti_security_title_1);
            WifiBoosterPrefs.getInstance().setSecurityNotiShow(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts BoosterService with a noti_cancel_action extra of true; the explicit class and
     * package keep delivery inside this app, and no notification is cancelled by this method
     * itself.
     */
    public static void sendNotificationCancelAction() {
        Intent clickIntent = new Intent(BoosterApplication.getAppContext(), BoosterService.class);
        clickIntent.putExtra("noti_cancel_action", true);
        clickIntent.setPackage(BoosterApplication.getAppContext().getPackageName());
        BoosterApplication.getAppContext().startService(clickIntent);
    }

    /**
     * Posts the second boost prompt, whose single text view begins with maxPercent and a percent
     * sign coloured by a span; it opens BoosterScanActivity under its own code, flag and id.
     */
    public static void showBoostTenNotification(int maxPercent) {
        Map<String, String> map1 = new HashMap<>();
        map1.put("num", "1006");
        EventTracker.logEvent("notification_num", map1);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BoosterApplication.getAppContext(), BoosterApplication.CHANNEL_TIPS);
        RemoteViews view;
        if (WifiBoosterPrefs.getInstance().isDarkNoti()) {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_boost_ten_bar_black);
        } else {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_boost_ten_bar);
        }
        int notiRandom = new Random().nextInt(2) + 1;
        AppLogger.log("notiRandom", "" + notiRandom);
        SpannableString spannableStr;
        if (notiRandom == 1) {
            // The span runs from index 0 up to and including the first '%', which is the one
            // appended after the number because an int's text has none; for example 35 gives "35%
            // ...", indexOf returns 2, and the span covers [0, 3), that is "35%".
            String str = maxPercent + "% " + BoosterApplication.getAppContext().getString(R.string.noti_boost_ten_title_1);
            spannableStr = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#EF3B30"));
            spannableStr.setSpan(foregroundColorSpan, 0, str.indexOf("%") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            view.setTextViewText(R.id.noti_boost_ten_text, spannableStr);
        } else {
            // Identical to variant 1 apart from the string resource, so the coloured range is
            // computed the same way.
            String str = maxPercent + "% " + BoosterApplication.getAppContext().getString(R.string.noti_boost_ten_title_2);
            spannableStr = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#EF3B30"));
            spannableStr.setSpan(foregroundColorSpan, 0, str.indexOf("%") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            view.setTextViewText(R.id.noti_boost_ten_text, spannableStr);
        }
        view.setTextViewText(R.id.noti_boost_ten_button, BoosterApplication.getAppContext().getString(R.string.noti_boost_ten_button));
        builder.setSmallIcon(R.mipmap.ic_logo_small);
        builder.setCustomContentView(view);
        Intent intent = new Intent(BoosterApplication.getAppContext(), BoosterScanActivity.class);
        intent.putExtra("boost_action", "1006");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Code 125 differs from the booster-twenty request code, so both BoosterScanActivity tap
        // intents stay valid at once even though only their extras differ.
        builder.setContentIntent(PendingIntent.getActivity(BoosterApplication.getAppContext(), 125, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setDeleteIntent(createBroadcastPendingIntent(BoosterApplication.getAppContext(), 125, "noti.clean.action.booster.ten"));
        Notification noti;
        // Same escalation rule, keyed on the boost-ten flag.
        if (WifiBoosterPrefs.getInstance().isBoosterTenNotiShow()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setPriority(Notification.PRIORITY_MAX);
                builder = applyVibration(builder);
                noti = builder.build();
                AppLogger.log("noti_pull_live","boost ten hang");
            } else {
                noti = builder.build();
            }
        } else {
            noti = builder.build();
        }
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (WifiBoosterPrefs.getInstance().isBoosterTenNotiShow()) {
                BoosterUtil.updateNotificationPriority("booster_noti_ten",true);
            }
            notificationManager.notify(R.string.noti_boost_ten_title_1, noti);
            AppLogger.log("noti_pull_live","booster_ten_noti_show");
            WifiBoosterPrefs.getInstance().setBoosterTenNotiShow(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels by the boost-ten id and clears its flag so the next post is not escalated.
     */
    public static void cancelBoostTenNotification() {
        NotificationManager notificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.cancel(R.string.noti_boost_ten_title_1);
            WifiBoosterPrefs.getInstance().setBoosterTenNotiShow(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the traffic monitor prompt; variant 1 shows maxSpeed followed by "M" with that prefix
     * coloured, variant 2 shows fixed text. Both open MainActivity with boost_action 1005.
     */
    public static void showMonitorNotification(int maxSpeed) {
        Map<String, String> map1 = new HashMap<>();
        map1.put("num", "1005");
        EventTracker.logEvent("notification_num", map1);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BoosterApplication.getAppContext(), BoosterApplication.CHANNEL_TIPS);
        RemoteViews view;
        if (WifiBoosterPrefs.getInstance().isDarkNoti()) {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_monitor_bar_black);
        } else {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_monitor_bar);
        }
        int notiRandom = new Random().nextInt(2) + 1;
        AppLogger.log("notiRandom", "" + notiRandom);
        SpannableString spannableStr;
        if (notiRandom == 1) {
            // indexOf("M") finds the letter appended after the number, since an int's text holds
            // only digits and maybe a minus sign; for example 12 gives "12M ...", end index 3,
            // colouring "12M".
            String str = maxSpeed + "M " + BoosterApplication.getAppContext().getString(R.string.noti_monitor_title_1);
            spannableStr = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#EF3B30"));
            spannableStr.setSpan(foregroundColorSpan, 0, str.indexOf("M") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            view.setTextViewText(R.id.noti_monitor_text, spannableStr);
            view.setTextViewText(R.id.noti_monitor_button, BoosterApplication.getAppContext().getString(R.string.noti_monitor_button_1));
        } else {
            // Variant 2 ignores maxSpeed and uses its own button label.
            view.setTextViewText(R.id.noti_monitor_text, BoosterApplication.getAppContext().getString(R.string.noti_monitor_title_2));
            view.setTextViewText(R.id.noti_monitor_button, BoosterApplication.getAppContext().getString(R.string.noti_monitor_button_2));
        }
        builder.setSmallIcon(R.mipmap.ic_logo_small);
        builder.setCustomContentView(view);
        Intent intent = new Intent(BoosterApplication.getAppContext(), MainActivity.class);
        intent.putExtra("boost_action", "1005");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setContentIntent(PendingIntent.getActivity(BoosterApplication.getAppContext(), 126, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setDeleteIntent(createBroadcastPendingIntent(BoosterApplication.getAppContext(), 126, "noti.clean.action.monitor"));
        Notification noti;
        // Same escalation rule, keyed on the monitor flag.
        if (WifiBoosterPrefs.getInstance().isMonitorNotiShow()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setPriority(Notification.PRIORITY_MAX);
                builder = applyVibration(builder);
                noti = builder.build();
                AppLogger.log("noti_pull_live","monitor hang");
            } else {
                noti = builder.build();
            }
        } else {
            noti = builder.build();
        }
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (WifiBoosterPrefs.getInstance().isMonitorNotiShow()) {
                BoosterUtil.updateNotificationPriority("monitor_noti",true);
            }
            notificationManager.notify(R.string.noti_monitor_title_1, noti);
            AppLogger.log("noti_pull_live","monitor_noti_show");
            WifiBoosterPrefs.getInstance().setMonitorNotiShow(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels by the monitor id and clears its flag so the next post is not escalated.
     */
    public static void cancelMonitorNotification() {
        NotificationManager notificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.cancel(R.string.noti_monitor_title_1);
            WifiBoosterPrefs.getInstance().setMonitorNotiShow(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Expands or collapses the status bar through the hidden StatusBarManager API.
    @Keep
    public static void optStatusBar(boolean flag) {
        // Read once to choose which method name to look up below.
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        try {
            // The status bar service is fetched by its string name; if it comes back null the
            // method does nothing.
            Object systemService = BoosterApplication.getAppContext().getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method method;
            if (systemService != null) {
                // API 16 and below expose expand and collapse; from API 17 the same actions are
                // named expandNotificationsPanel and collapsePanels.
                if (currentVersion <= 16) {
                    if (flag) {
                        method = statusbarManager.getMethod("expand");
                    } else {
                        method = statusbarManager.getMethod("collapse");
                    }
                } else {
                    if (flag) {
                        method = statusbarManager.getMethod("expandNotificationsPanel");
                    } else {
                        method = statusbarManager.getMethod("collapsePanels");
                    }
                }
                // setAccessible lets reflection call the method even when it is not public.
                method.setAccessible(true);
                method.invoke(systemService);
            }
        } catch (Exception e) {
            // Any failure in class lookup, method lookup or invocation is printed and swallowed,
            // so callers get no signal that the panel did not move.
            e.printStackTrace();
        }
    }

    /**
     * Posts the VPN disconnect notice with fixed text; it has no random variant, dismiss
     * broadcast, escalation or preference flag.
     */
    public static void showVpnDisconnectNotification() {
        Map<String, String> map1 = new HashMap<>();
        map1.put("num", "1004");
        EventTracker.logEvent("notification_num", map1);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BoosterApplication.getAppContext(), BoosterApplication.CHANNEL_TIPS);
        RemoteViews view;
        if (WifiBoosterPrefs.getInstance().isDarkNoti()) {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_vpn_bar_black);
        } else {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_vpn_bar);
        }
        view.setTextViewText(R.id.customize_bar_title, BoosterApplication.getAppContext().getString(R.string.vpn_disconnect_title));
        view.setTextViewText(R.id.customize_bar_content, BoosterApplication.getAppContext().getString(R.string.vpn_disconnect_content));
        view.setTextViewText(R.id.customize_bar_button, BoosterApplication.getAppContext().getString(R.string.vpn_disconnect_button));
        builder.setSmallIcon(R.mipmap.ic_logo_small);
        builder.setCustomContentView(view);
        Intent intent = new Intent(BoosterApplication.getAppContext(), VpnActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("vpn_action",true);
        // The request code differs from every other one in this class, so this VpnActivity intent
        // has its own PendingIntent slot; vpn_action true is its only extra.
        builder.setContentIntent(PendingIntent.getActivity(BoosterApplication.getAppContext(), R.mipmap.ic_logo, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Notification noti = builder.build();
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // With no flag kept, posting twice simply replaces the notice;
            // cancelVpnDisconnectNotification removes it by this same id.
            mNotificationManager.notify(R.string.vpn_disconnect_title, noti);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelVpnDisconnectNotification() {
        NotificationManager mNotificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            mNotificationManager.cancel(R.string.vpn_disconnect_title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dismiss callback as a broadcast that carries only the action string, addressed to
     * this package so the manifest's TaskAlarmReceiver gets it on API 26+. Because the
     * pending intent is a broadcast, it does not collide with the activity pending intent that
     * shares the request code. FLAG_UPDATE_CURRENT reuses an existing match instead of replacing
     * it.
     */
    private static PendingIntent createBroadcastPendingIntent(Context context, int requestCode, String action) {
        // Only the action and package are set, so two requests with the same code and action match
        // and share one PendingIntent.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // FLAG_IMMUTABLE meets the rule that apps targeting API 31 and above declare mutability
        // for every PendingIntent.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * setVibrate returns the same builder, so callers that reassign the result keep working on one
     * object.
     */
    public static NotificationCompat.Builder applyVibration(NotificationCompat.Builder builder) {
        return builder.setVibrate(vibratePattern);
    }

    /**
     * Posts a data usage warning using the boost-ten layout and its view ids, with the large icon
     * swapped; type 1 selects the average-usage text and is the only type that gets a dismiss
     * broadcast, escalation and the data-warn flag, while any other value uses the set-limit text.
     * Both types share one id, so a new warning replaces the current one.
     */
    public static void showDataWarningNotification(int type) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BoosterApplication.getAppContext(), BoosterApplication.CHANNEL_TIPS);
        RemoteViews view;
        if (WifiBoosterPrefs.getInstance().isDarkNoti()) {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_boost_ten_bar_black);
        } else {
            view = new RemoteViews(BoosterApplication.getAppContext().getPackageName(), R.layout.customize_notify_boost_ten_bar);
        }
        if (type == 1) {
            view.setTextViewText(R.id.noti_boost_ten_text, BoosterApplication.getAppContext().getResources().getString(R.string.noti_data_warning_average));
        } else {
            view.setTextViewText(R.id.noti_boost_ten_text, BoosterApplication.getAppContext().getResources().getString(R.string.noti_data_warning_set));
        }
        view.setTextViewText(R.id.noti_boost_ten_button, BoosterApplication.getAppContext().getString(R.string.noti_monitor_button_1));
        view.setImageViewResource(R.id.customize_bar_large_icon, R.drawable.noti_monitor);

        builder.setSmallIcon(R.mipmap.ic_logo_small);
        builder.setCustomContentView(view);
        Intent intent = new Intent(BoosterApplication.getAppContext(), MainActivity.class);
        // Type 1 maps to code 1008 and every other type to 1007, both here and in the analytics
        // event logged after notify.
        intent.putExtra("boost_action", type == 1 ? "1008" : "1007");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 127 is used for every type, so with FLAG_CANCEL_CURRENT a new warning's tap
        // intent replaces the previous one.
        builder.setContentIntent(PendingIntent.getActivity(BoosterApplication.getAppContext(), 127, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (type == 1) {
            builder.setDeleteIntent(createBroadcastPendingIntent(BoosterApplication.getAppContext(), 127, "noti.clean.action.datawarn"));
        }
        Notification noti;
        // Escalation needs type 1 and a set flag; any other type is built plain even when the flag
        // is set.
        if (type == 1 && WifiBoosterPrefs.getInstance().isDataWarnNotiShow()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setPriority(Notification.PRIORITY_MAX);
                builder = applyVibration(builder);
                noti = builder.build();
                AppLogger.log("noti_pull_live","data warn hang" + type);
            } else {
                noti = builder.build();
            }
        } else {
            noti = builder.build();
        }
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (type == 1 && WifiBoosterPrefs.getInstance().isDataWarnNotiShow()) {
                BoosterUtil.updateNotificationPriority("data_warn_noti",true);
            }
            notificationManager.notify(R.string.noti_data_warning_average, noti);
            Map<String, String> map1 = new HashMap<>();
            map1.put("num", type == 1 ? "1008" : "1007");
            // The analytics event is logged only after notify returns, so a failed post records no
            // event.
            EventTracker.logEvent("notification_num", map1);
            AppLogger.log("noti_pull_live","data_warn_noti_show" + type);
            // Only type 1 marks the flag, so repeated warnings of other types never escalate.
            if (type == 1) {
                WifiBoosterPrefs.getInstance().setDataWarnNotiShow(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes whichever type is showing and clears the flag even when the removed warning was not
     * type 1.
     */
    public static void cancelDataWarningNotification() {
        NotificationManager notificationManager = (NotificationManager) BoosterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.cancel(R.string.noti_data_warning_average);
            WifiBoosterPrefs.getInstance().setDataWarnNotiShow(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
