/*
 * Detects and creates home-screen shortcuts for the app's activities, keyed throughout by the
 * shortcut's string resource id. createShortcut first calls hasShortcut, which finds the default
 * home app, gathers its ".settings" provider authorities and queries each favorites table for a
 * row matching the icon resource or the title. If no match is found, it requests a pinned shortcut
 * on Android O and later, or sends the legacy INSTALL_SHORTCUT broadcast on older versions. The
 * legacy path records the created flag in WifiBoosterPrefs right away, while the pinned path
 * leaves that to ShortcutReceiver, which the pin success callback triggers.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

import java.util.ArrayList;

public class ShortcutUtil {

    private Object lock;
    private boolean initialized = false;

    {
        lock = new Object();
    }


    /**
     * Resolves the activity for ACTION_MAIN with CATEGORY_HOME and returns its package name. It
     * returns an empty string when the context or PackageManager is null, when nothing resolves,
     * or when the result belongs to the framework package "android". Callers treat the empty
     * string as "no launcher".
     */
    private static String getHomePackageName(Context context) {
        String homePackageName = "";
        if (context != null) {
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            synchronized (ShortcutUtil.class) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    ResolveInfo resolveInfo = pm.resolveActivity(homeIntent, 0);
                    if (resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null) {
                        if (!resolveInfo.activityInfo.packageName.equals("android")) {
                            homePackageName = resolveInfo.activityInfo.packageName;
                        }
                    }
                }
            }
        }

        return homePackageName;

    }


    public static boolean hasShortcut(Context context, String shortcutName, int iconRes) {
        if (context == null || TextUtils.isEmpty(shortcutName)) {
            return false;
        }

        ContentResolver contentResolver = context.getContentResolver();
        String launcherPackageName = getHomePackageName(context);
        if (TextUtils.isEmpty(launcherPackageName) || contentResolver == null) {
            return false;
        }

        ArrayList<String> permissions = getSettingsAuthorities(context, launcherPackageName);
        if (permissions == null || permissions.size() <= 0) {
            return false;
        }

        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            // Clears the builder so each authority starts a fresh URI.
            sb.delete(0, sb.length());
            sb.append("content://");
            sb.append(permission);
            sb.append("/favorites?notify=true");
            Uri uri = Uri.parse(sb.toString());
            try {
                //根据图标资源id检查
                final String ICON = "iconResource";
                final String PARAMTER_EQUALS = ICON + "=? ";
                String[] columns = new String[]{ICON};
                String[] selectArgs = new String[1];
                // fromContext fills resourceName with the full package-qualified resource name of
                // iconRes. That name is the value compared with the iconResource column.
                Intent.ShortcutIconResource iconResourcePackageName = Intent.ShortcutIconResource.fromContext(context, iconRes);
                selectArgs[0] = iconResourcePackageName.resourceName;
                cursor = contentResolver.query(uri, columns, PARAMTER_EQUALS, selectArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                } else {
                    // Closes the icon-query cursor before the variable is reused, so only the
                    // title-query cursor is left for the finally block.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                        cursor = null;
                    }

                    final String TITLE = "title";
                    final String PARAMTER_EQUALS_TITLE = TITLE + "=? ";
                    String[] columns2 = new String[]{TITLE};
                    String[] selectArgs2 = new String[]{shortcutName};
                    cursor = contentResolver.query(uri, columns2, PARAMTER_EQUALS_TITLE, selectArgs2, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // A failed query, such as a permission denial, is printed and only skips this
                // authority; the loop then tries the next one.
                e.printStackTrace();
            } finally {

                // The finally block also runs on the return-true paths, so the matching cursor is
                // closed as well.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return false;
    }


    /**
     * Collects the distinct authorities of the launcher's content providers that end in
     * ".settings" and whose read permission ends with READ_SETTINGS or whose write permission ends
     * with WRITE_SETTINGS. It returns an empty list on null inputs, an unknown package (the
     * exception is caught), or a package with no providers. Example: two providers both named
     * "a.b.settings" with a matching readPermission add that authority once.
     */
    private static ArrayList<String> getSettingsAuthorities(Context context, String launcherPackageName) {
        ArrayList<String> arrPermission = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(launcherPackageName)) {
            return arrPermission;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(launcherPackageName,
                        PackageManager.GET_PROVIDERS);
                if (packageInfo == null || packageInfo.providers == null || packageInfo.providers.length <= 0) {
                    return arrPermission;
                }

                for (ProviderInfo providerInfo : packageInfo.providers) {
                    if (TextUtils.isEmpty(providerInfo.authority) || arrPermission.contains(providerInfo.authority)) {
                        continue;
                    }

                    if (providerInfo.readPermission != null
                            && providerInfo.readPermission.endsWith("READ_SETTINGS")) {
                        if (providerInfo.authority.endsWith(".settings")) {
                            arrPermission.add(providerInfo.authority);
                        }
                    }
                    if (providerInfo.writePermission != null
                            && providerInfo.writePermission.endsWith("WRITE_SETTINGS")) {
                        // The contains check stops an authority whose read and write permissions
                        // both match from being added twice.
                        if (!arrPermission.contains(providerInfo.authority)
                                && providerInfo.authority.endsWith(".settings")) {
                            arrPermission.add(providerInfo.authority);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return arrPermission;
    }

    /**
     * Resolves the label from the application context and returns false if hasShortcut already
     * finds the shortcut. Otherwise it returns the result of the path chosen by SDK level. A true
     * result only means the request or broadcast was sent, not that the launcher placed the
     * shortcut.
     */
    public static boolean createShortcut(int shortCutName, int iconId, Class<?> activityName, boolean isfirst) {

        Context context = BoosterApplication.getAppContext();
        String short_cutName = context.getString(shortCutName);
        boolean hasShortcut = hasShortcut(context, short_cutName, iconId);
        if (hasShortcut) {
            AppLogger.e("createShortcut: 快捷方式已存在。。。");
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return createPinnedShortcut(shortCutName, iconId, activityName, isfirst, context, short_cutName);
        } else {
            return createLegacyShortcut(shortCutName, iconId, activityName, isfirst, context, short_cutName);
        }

    }

    /**
     * Always returns true once the broadcast is sent; nothing here reports whether a launcher
     * handled it.
     */
    private static boolean createLegacyShortcut(int shortCutName, int iconId, Class<?> activityName, boolean isfirst, Context context, String short_cutName) {
        // Broadcasts an uninstall for the same label and activity before the install broadcast.
        deleteShortcut(context, shortCutName, activityName);
        Intent shortcutIntent = new Intent();
        shortcutIntent.setClass(context, activityName);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        // With isfirst set, the intent gets the launcher category, no extra and no prefs flag.
        // Otherwise the name resource chooses an entry extra with value 1 and a created flag. For
        // example, speedtest_shortcut adds "speed_entry"=1 and marks the speedtest shortcut as
        // created. vpn_shortcut sets only the flag, and an unlisted resource gets neither.
        if (isfirst) {
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            if (shortCutName == R.string.speedtest_shortcut) {
                shortcutIntent.putExtra("speed_entry", 1);
                WifiBoosterPrefs.getInstance().setCreatedSpeedtestShortcut(true);
            } else if (shortCutName == R.string.boost_shortcut) {
                shortcutIntent.putExtra("booster_entry", 1);
                WifiBoosterPrefs.getInstance().setCreatedBoosterShortcut(true);
            } else if (shortCutName == R.string.wifi_check_shortcut) {
                shortcutIntent.putExtra("wifi_check_entry", 1);
                WifiBoosterPrefs.getInstance().setCreatedSecurityShortcut(true);
            } else if (shortCutName == R.string.vpn_shortcut) {
                WifiBoosterPrefs.getInstance().setCreatedVpnShortcut(true);
            } else if (shortCutName == R.string.wifi_list) {
                shortcutIntent.putExtra("wifi_list", 1);
                WifiBoosterPrefs.getInstance().setCreatedWifiListShortcut(true);
            }
        }

        // Legacy launcher install broadcast. duplicate=false asks the launcher not to add a second
        // copy of the same shortcut.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, short_cutName);

        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, iconId);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        context.sendBroadcast(shortcut);
        return true;
    }


    /**
     * Resolves the string resource and forwards to the label-based overload.
     */
    public static void deleteShortcut(Context context, int shortCutName, Class<?> activityName) {
        deleteShortcut(context, context.getString(shortCutName), activityName);
    }

    /**
     * Sends the uninstall broadcast. Its target intent uses ACTION_MAIN with the LAUNCHER category
     * and no extras, the same shape as an isfirst shortcut intent.
     */
    public static void deleteShortcut(Context context, String nameShortcut, Class<?> activityName) {
        AppLogger.e("deleteShortCut name = " + nameShortcut);
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, nameShortcut);

        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setClass(context, activityName);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcut);
    }


    /**
     * Receives the pin success callback that createPinnedShortcut registers. It reads the
     * "shortcutName" resource id (default 0) and sets the matching created flag in
     * WifiBoosterPrefs. An id that matches no branch only produces the log lines.
     */
    public static class ShortcutReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(final Context context, Intent intent) {

            if (intent != null) {
                int shortCutName = intent.getIntExtra("shortcutName",0);
                AppLogger.debug("ShortcutUtil","onReceive: ShortcutName : = " + context.getString(shortCutName));
                if (shortCutName == R.string.speedtest_shortcut) {
                    WifiBoosterPrefs.getInstance().setCreatedSpeedtestShortcut(true);
                } else if (shortCutName == R.string.boost_shortcut) {
                    WifiBoosterPrefs.getInstance().setCreatedBoosterShortcut(true);
                } else if (shortCutName == R.string.wifi_check_shortcut) {
                    WifiBoosterPrefs.getInstance().setCreatedSecurityShortcut(true);
                } else if (shortCutName == R.string.vpn_shortcut) {
                    WifiBoosterPrefs.getInstance().setCreatedVpnShortcut(true);
                } else if (shortCutName == R.string.wifi_list) {
                    WifiBoosterPrefs.getInstance().setCreatedWifiListShortcut(true);
                }
            }
            AppLogger.debug("ShortcutUtil","onReceive: 创建快捷方式回调。。。。。。。");

        }
    }

    /**
     * Works only when a ShortcutManager exists and reports pin support; otherwise, or on any
     * exception, it returns false. The resolved label serves as both the shortcut id and its short
     * label, so two shortcuts with the same label share one id. The intent uses ACTION_VIEW and
     * gets the same entry extras as the legacy path, except that vpn_shortcut gets none. No prefs
     * flag is set here; that happens only in the callback.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static boolean createPinnedShortcut(int shortCutName, int iconId, Class<?> activityName, boolean isfirst, Context context, String short_cutName) {
        try {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                Intent shortcutIntent = new Intent(context, activityName);
                shortcutIntent.setAction(Intent.ACTION_VIEW);
                if (isfirst) {
                    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                } else {
                    if (shortCutName == R.string.speedtest_shortcut) {
                        shortcutIntent.putExtra("speed_entry", 1);
                    } else if (shortCutName == R.string.boost_shortcut) {
                        shortcutIntent.putExtra("booster_entry", 1);
                    } else if (shortCutName == R.string.wifi_check_shortcut) {
                        shortcutIntent.putExtra("wifi_check_entry", 1);
                    } else if (shortCutName == R.string.wifi_list) {
                        shortcutIntent.putExtra("wifi_list", 1);
                    }
                }

                Icon icon = Icon.createWithResource(context, iconId);

                ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, short_cutName)
                        .setIcon(icon)
                        .setShortLabel(short_cutName)
                        .setIntent(shortcutIntent)
                        .build();
                // The receiver is notified once the launcher has pinned the shortcut
                Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                // Points the result intent at ShortcutReceiver and attaches the name resource id.
                // The receiver uses that id to pick which created flag to set.
                pinnedShortcutCallbackIntent.setClass(context, ShortcutReceiver.class);
                pinnedShortcutCallbackIntent.putExtra("shortcutName",shortCutName);

                // Extras do not count toward PendingIntent identity, so each shortcut uses its name
                // resource as the request code. FLAG_UPDATE_CURRENT then only refreshes a pending
                // request for the same shortcut.
                PendingIntent successCallback = PendingIntent.getBroadcast(context, shortCutName,
                        pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // This only asks the launcher to pin, and the launcher may first ask the user to
                // confirm. The callback is sent only if pinning succeeds.
                shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());

                // Returns true once the request has been made, before the user or launcher has
                // answered.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
