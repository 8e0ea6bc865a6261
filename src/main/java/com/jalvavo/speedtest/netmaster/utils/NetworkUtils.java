/*
 * Static helpers for network status and display: they read the current Wi-Fi SSID and connection
 * state, classify saved Wi-Fi security, and turn byte counts and bytes-per-second speeds into
 * formatted numbers, unit labels, speed levels and gauge percentages. The methods are independent
 * of each other. Those needing resources take their context from
 * BoosterApplication.getAppContext(), and most formatters switch between K and M ranges in steps
 * of 1024.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

import java.util.Locale;
import java.util.Random;

public class NetworkUtils {
    /**
     * 获取当前连接wifi名称
     *
     * @param context
     * @return
     */
    public static String getCurrentSsid(Context context) {
        // Returned when there is no connection info, when the SSID is empty, or when any exception
        // occurs. Otherwise the double quotes Android puts around UTF-8 SSIDs are removed, so a
        // quoted Home becomes Home.
        String currentSSID = "unknown_ssid";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null) {
                return currentSSID;
            }
            currentSSID = info.getSSID();

            if (TextUtils.isEmpty(currentSSID)) {
                return "unknown_ssid";
            }
            return currentSSID.replace("\"", "");
        } catch (Exception e) {
            return currentSSID;
        }

    }

    /**
     * Uses the input method service of the application context and does nothing when that service
     * is unavailable.
     */
    public static void showSoftInput(final View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public static boolean isValidSsid(String ssid) {
        return false;
    }

    /**
     * True when the user ticked "don't show again" in the free Wi-Fi notice for this SSID, which
     * stores it in WifiBoosterPrefs.getCheckedAllFreeWifi() as a ""SSID entry.
     */
    public static boolean canConnectWithoutPassword(String ssid) {
        // The stored string is split on two consecutive double-quote characters, and a piece must
        // equal the SSID exactly, case included.
        for (String checked : WifiBoosterPrefs.getInstance().getCheckedAllFreeWifi().split("\"\"")) {
            if (checked.equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every double quote, not only leading and trailing ones; null passes through
     * unchanged.
     */
    public static String stripQuotes(String str) {
        if (str != null) {
            str = str.replaceAll("\"", "");
        }
        return str;
    }
    /**
     * Checked in priority order. A PSK key-management bit gives 2 even if EAP bits are also set,
     * and EAP or 802.1X gives 3. Otherwise a non-null first WEP key gives 1, and none gives 0.
     */
    public static int getSecurityType(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 2;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 3;
        } else {
            return config.wepKeys[0] != null ? 1 : 0;
        }
    }

    /**
     * Any exception, including a missing connectivity service, counts as not connected, and the
     * Wi-Fi network must be both available and connected to count.
     */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetInfo != null && wifiNetInfo.isAvailable() && wifiNetInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Levels 1 to 4 map to fixed strings and level 0 shows the current SSID. Any other value, such
     * as a negative one, shows the no-connection text.
     */
    public static void showNetworkType(TextView txtInfo) {
        int type = NetworkUtils2.getNetworkTypeLevel(BoosterApplication.getAppContext());
        if (type == 1) {
            txtInfo.setText(R.string.mobile_data);
        } else if (type == 2) {
            txtInfo.setText(R.string.net_type_2G);
        } else if (type == 3) {
            txtInfo.setText(R.string.net_type_3G);
        } else if (type == 4) {
            txtInfo.setText(R.string.net_type_4G);
        } else if (type == 0) {
            String ssid = getCurrentSsid(BoosterApplication.getAppContext());
            txtInfo.setText(ssid);
        } else {
            txtInfo.setText(R.string.net_type_no_connection);
        }
    }

    /**
     * Input is bytes per second; multiplying by 8 and dividing by 1024 gives kilobits, so 128 B/s
     * gives 1.0, shown as "1.00". Exactly zero is printed with one decimal as "0.0" and anything
     * else with two, using the default locale's decimal separator.
     */
    public static String formatKilobits(double downloadSpeed) {
        double downloadSpeedKbps = downloadSpeed * 8.0 / 1024.0;
        String downloadSpeedKbpsStr = "";
        if (downloadSpeedKbps == 0) {
            downloadSpeedKbpsStr = String.format(Locale.getDefault(), "%.1f", downloadSpeedKbps);
        } else {
            downloadSpeedKbpsStr = String.format(Locale.getDefault(), "%.2f", downloadSpeedKbps);
        }
        return downloadSpeedKbpsStr;
    }

    /**
     * Below 1,048,576 bytes per second the KB label is chosen, and at or above it the MB label;
     * the initial "KB/s" is always replaced.
     */
    public static String getSpeedUnit(double downloadSpeed) {
        String unit = "KB/s";

        if (downloadSpeed < 1024 * 1024) {
            unit = BoosterApplication.getAppContext().getString(R.string.wifi_speed_kb);
        } else {
            unit = BoosterApplication.getAppContext().getString(R.string.wifi_speed_mb);
        }
        return unit;
    }

    /**
     * 131,072 B/s is 1,048,576 bits, which over 1024 twice gives 1.00, shown as "1.00". Results of
     * 1000 or more become the fixed string "999", so at most three integer digits are shown.
     */
    public static String formatMegabits(double downloadSpeed) {
        double downloadSpeedMbps = (downloadSpeed * 8.0) / 1024.0 / 1024.0;
        String downloadSpeedMbpsStr = "";
        if (downloadSpeedMbps == 0) {
            downloadSpeedMbpsStr = String.format(Locale.getDefault(), "%.1f", downloadSpeedMbps);
        } else if (downloadSpeedMbps < 1000) {
            downloadSpeedMbpsStr = String.format(Locale.getDefault(), "%.2f", downloadSpeedMbps);
        } else {
            downloadSpeedMbpsStr = "999";
        }
        return downloadSpeedMbpsStr;
    }

    /**
     * Converts with 1024 and then 1000, so 1,000,000 B/s becomes 7.8125 and falls in level 2.
     * Below 1.5 is level 0, 1.5 up to 5.5 is level 1, 5.5 and above is level 2, and a negative
     * speed leaves -1.
     */
    public static int getSpeedLevel(double downloadSpeed) {
        //Mbps
        double speedMbps = (downloadSpeed * 8.0) / 1024 / 1000;
        int level = -1;
        if (speedMbps >= 0 && speedMbps < 1.5) {
            level = 0;
        } else if (speedMbps >= 1.5 && speedMbps < 5.5) {
            level = 1;
        } else if (speedMbps >= 5.5) {
            level = 2;
        }

        return level;
    }

    /**
     * Maps the same converted speed to a band on a 0 to 100 scale and picks a random value in it,
     * so repeated calls with one speed can differ. For example 7.8125 gives 95 to 98, 8 or more is
     * fixed at 99, zero gives 0 and negative input stays -1. Neighbouring bands share their edge
     * values.
     */
    public static int getSpeedPercent(double downloadSpeed) {
        int percent = -1;
        double speedMbps = (downloadSpeed * 8.0) / 1024 / 1000;
        if (speedMbps == 0) {
            percent = 0;
        } else if (speedMbps > 0 && speedMbps < 0.3) {
            percent = randomInRange(1, 9);
        } else if (speedMbps >= 0.3 && speedMbps < 0.5) {
            percent = randomInRange(9, 18);
        } else if (speedMbps >= 0.5 && speedMbps < 1.0) {
            percent = randomInRange(18, 28);
        } else if (speedMbps >= 1.0 && speedMbps < 1.5) {
            percent = randomInRange(28, 34);
        } else if (speedMbps >= 1.5 && speedMbps < 2.0) {
            percent = randomInRange(34, 40);
        } else if (speedMbps >= 2.0 && speedMbps < 2.5) {
            percent = randomInRange(40, 45);
        } else if (speedMbps >= 2.5 && speedMbps < 3.0) {
            percent = randomInRange(45, 50);
        } else if (speedMbps >= 3.0 && speedMbps < 3.5) {
            percent = randomInRange(50, 55);
        } else if (speedMbps >= 3.5 && speedMbps < 4.0) {
            percent = randomInRange(55, 60);
        } else if (speedMbps >= 4.0 && speedMbps < 4.5) {
            percent = randomInRange(60, 65);
        } else if (speedMbps >= 4.5 && speedMbps < 5.0) {
            percent = randomInRange(65, 70);
        } else if (speedMbps >= 5.0 && speedMbps < 5.5) {
            percent = randomInRange(70, 75);
        } else if (speedMbps >= 5.5 && speedMbps < 6.0) {
            percent = randomInRange(75, 80);
        } else if (speedMbps >= 6.0 && speedMbps < 6.5) {
            percent = randomInRange(80, 85);
        } else if (speedMbps >= 6.5 && speedMbps < 7.0) {
            percent = randomInRange(85, 90);
        } else if (speedMbps >= 7.0 && speedMbps < 7.5) {
            percent = randomInRange(90, 95);
        } else if (speedMbps >= 7.5 && speedMbps < 8.0) {
            percent = randomInRange(95, 98);
        } else if (speedMbps >= 8.0) {
            percent = 99;
        }

        return percent;
    }

    /**
     * Returns an int from min to max inclusive, or -1 when min is not below max. For 9 and 18,
     * nextInt(18) gives 0 to 17, modulo 10 gives 0 to 9, and adding 9 gives 9 to 18. A new Random
     * is created on each call.
     */
    public static int randomInRange(int min, int max) {
        int result = -1;
        if (min < max) {
            Random random = new Random();
            result = random.nextInt(max) % (max - min + 1) + min;
        }

        return result;
    }

    /**
     * Values below 1 MiB are scaled to KiB and larger ones to MiB, then printed with about three
     * significant digits: 5,000,000 gives 4.768, shown as "4.77", and 50,000 gives 48.83, shown as
     * "48.8". A MiB value of 1000 or more is divided by 1024 again, so 2,000,000,000 gives 1907.3
     * and then "1.86". Zero or negative input gives "0".
     */
    public static String formatLeadingDigits(double dataSize) {
        AppLogger.trace("getHeadThree data = " + dataSize);
        String three2First = "0";
        //KB
        if (dataSize > 0) {

            if (dataSize < 1024.0 * 1024.0) {
                dataSize = dataSize / 1024.0;
            } else {
                dataSize = dataSize / 1024.0 / 1024.0;
            }


            if (dataSize < 10) {//x.xx
                three2First = String.format("%.2f", dataSize);
            } else if (dataSize < 100) {//xx.x
                three2First = String.format("%.1f", dataSize);
            } else if (dataSize < 1000) {//xxx
                three2First = String.valueOf(Math.round(dataSize));
            } else {//x.xx
                three2First = String.format("%.2f", dataSize / 1024f);
            }
        }

        return three2First;
    }

    /**
     * Chooses the label from raw byte thresholds: under 1024 the B label, under 1,048,576 the K
     * label, otherwise M.
     */
    public static String getDataUnit(double data) {
        String unit = "B";
        if (data < 1024) {
            unit = BoosterApplication.getAppContext().getString(R.string.app_used_data_B);
        } else if (data < 1024 * 1024) {
            unit = BoosterApplication.getAppContext().getString(R.string.app_used_data_K);
        } else {
            unit = BoosterApplication.getAppContext().getString(R.string.app_used_data_M);
        }
        return unit;
    }

    /**
     * 格式化流量数据
     *
     * @param data
     * @return
     */
    public static String formatDataSize(double data) {
        // Zero or negative gives "0". Below 1 MiB the value is shown in KiB, so 2048 gives "2.00",
        // and from 1 MiB on it is shown in MiB, both with two decimals in the default locale.
        String formatData = "0";
        if (data <= 0) {
            return formatData;
        } else if (data < 1024 * 1024) {
            formatData = String.format(Locale.getDefault(), "%.2f", data / 1024f);
        } else {
            formatData = String.format(Locale.getDefault(), "%.2f", data / 1024f / 1024f);
        }
        return formatData;
    }

    /**
     * Thresholds are 1024 and 1,048,576 on the given count: below 1024 it returns the K label,
     * below 1,048,576 the M label, and otherwise G.
     */
    public static String getDataUnitLong(long traffic) {
        if (traffic < 1024) {
            return BoosterApplication.getAppContext().getString(R.string.app_used_data_K);
        } else if (traffic < 1024 * 1024) {
            return BoosterApplication.getAppContext().getString(R.string.app_used_data_M);
        } else {
            return BoosterApplication.getAppContext().getString(R.string.app_used_data_G);
        }
    }

    /**
     * Under 1024 the raw count is shown with two decimals, so 512 gives "512.00"; then come KiB
     * and MiB. Zero or negative gives "0".
     */
    public static String formatBytes(final long bytes) {
        final String text;
        if (bytes > 0) {
            if (bytes < 1024) { // < 1K
                text = String.format(Locale.getDefault(), "%.2f", (bytes * 1.0));
            } else if (bytes < 1024 * 1024) { // >= 1K, < 1M
                text = String.format(Locale.getDefault(), "%.2f", (bytes * 1.0 / 1024));
            } else {
                text = String.format(Locale.getDefault(), "%.2f", (bytes * 1.0 / 1024 / 1024));
            }
        } else {
            text = "0";
        }
        return text;
    }

    /**
     * Same ranges as formatBytes but on a double, so fractional byte counts keep their decimals.
     */
    public static String formatDataAuto(double data) {
        String three2First = "0";
        if (data <= 0) {
            return three2First;
        }

        if (data < 1024) { //x.xx
            three2First = String.format(Locale.getDefault(), "%.2f", data);
        } else if (data < 1024 * 1024) {
            three2First = String.format(Locale.getDefault(), "%.2f", data / 1024.0);
        } else {
            three2First = String.format(Locale.getDefault(), "%.2f", data / 1024.0 / 1024);
        }
        return three2First;
    }
}
