/*
 * Caches the current Wi-Fi connection's IP address, BSSID, MAC address and SSID in static fields,
 * refreshed from WifiManager by refreshWifiInfo. getInstance lazily creates one shared instance.
 * Its signalLevel is read from NetworkUtils2 when that instance is constructed and changes only
 * through setSignalLevel. Only the SSID and the signal level have getters here.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class WifiUtils {
    public static WifiUtils instance;
    /**
     * Raw int address from the DHCP info, as WifiManager reports it.
     */
    private static int ipAddress;
    /**
     * Defaults that remain until refreshWifiInfo replaces them.
     */
    private static String bssid = "";
    private static String macAddress = "";
    private static String ssid = "unknown_ssid";
    //此时获取到的Level是接入时的Level，不是实时的Level
    private int signalLevel = NetworkUtils2.getNetworkTypeLevel(BoosterApplication.getAppContext());


    public static WifiUtils getInstance() {
        if (instance == null) {
            instance = new WifiUtils();
        }
        return instance;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * A null context or WifiManager changes nothing. Exceptions are printed and swallowed, so
     * fields not yet reached keep their earlier values.
     */
    public void refreshWifiInfo(final Context context) {
        try {
            if (context != null) {
                AppLogger.logVerbose("scan", "initWifi");
                WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (mWifiManager != null) {

                    //dhcpinfo 初始化网络
                    DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
                    if (dhcpInfo != null) {
                        ipAddress = dhcpInfo.ipAddress;
                    }
                    WifiInfo info = mWifiManager.getConnectionInfo();
                    if (info != null) {
                        String bssidValue = info.getBSSID();
                        if (bssidValue != null) {
                            // Dashes are turned into colons so the BSSID always uses the
                            // colon-separated form.
                            bssid = bssidValue.replace('-', ':');
                        }
                        // From Android M the MAC is read from the wlan0 interface instead of
                        // WifiInfo.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            macAddress = getWlanMacAddress();
                        } else {
                            //需要加权限 相当于强制判断代码  Manifest.permission.ACCESS_WIFI_STATE
                            macAddress = info.getMacAddress();
                        }
                        try {
                            ssid = info.getSSID();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ssid = "unknown_ssid";

                        }
                        // getSSID wraps UTF-8 names in double quotes, which are stripped here; a
                        // null or empty SSID becomes 'unknown_ssid'.
                        if (!TextUtils.isEmpty(ssid)) {
                            ssid = ssid.replace("\"", "");
                        } else {
                            ssid = "unknown_ssid";
                        }
                    }


                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Formats wlan0's hardware address as uppercase hex pairs joined by colons. For example, bytes
     * 0x0A and 0xAB give '0A:AB' once the trailing colon is removed. Returns '02:00:00:00:00:00'
     * when wlan0 is absent, has no address, or enumeration fails.
     */
    private String getWlanMacAddress() {
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface networkInterface = e.nextElement();
                if (networkInterface.getName().equals("wlan0")) {
                    byte[] by = networkInterface.getHardwareAddress();
                    if (by == null || by.length == 0) {
                        continue;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (byte b : by) {
                        builder.append(String.format("%02X:", b));
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    return builder.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }


}
