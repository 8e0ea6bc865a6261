/*
 * Starts and stops the Wi-Fi hotspot and reads its state and configuration by calling hidden
 * WifiManager methods through reflection. One instance, created on the first getInstance call,
 * holds the WifiManager taken from the application context. Starting switches Wi-Fi off if it is
 * on and builds an open or pre-shared-key configuration. From API 23, starting and stopping both
 * need write-settings permission; without it they open that settings screen and report failure.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.common.WifiConstants;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

public class WifiApManager {

    private WifiManager wifiManager;

    private WifiApManager() {
        wifiManager = (WifiManager) BoosterApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiApManager instance;

    public static WifiApManager getInstance() {
        if (instance == null) {
            instance = new WifiApManager();
        }
        return instance;
    }

    /**
     * Reads build.prop from the system root directory and reports MIUI when any of the three MIUI
     * properties is present; a file that cannot be read gives false. The stream is closed in
     * finally even when load fails.
     */
    private boolean isMiui() {
        boolean bRet = true;

        try {
            Properties prop = new Properties();
            FileInputStream in = new FileInputStream(new File(Environment
                    .getRootDirectory(), "build.prop"));
            try {
                prop.load(in);
            } finally {
                in.close();
            }
            if (prop.getProperty("ro.miui.ui.version.code", null) == null
                    && prop.getProperty("ro.miui.ui.version.name", null) == null
                    && prop.getProperty("ro.miui.internal.storage", null) == null) {
                bRet = false;
            }
        } catch (final Exception e) {
            bRet = false;
        }

        return bRet;
    }

    /**
     * Result codes: 1 when setWifiApEnabled returns true, 0 when it returns false, -1 when
     * reflection or the call throws, -2 when write-settings permission is missing, and -3 when
     * Wi-Fi could not be switched off.
     */
    public int startWifiAp(String ssid, String pwd, boolean isEncryption, boolean isHidden) {
        int ret = 1;

        boolean enable = true;

        // enable stays true when Wi-Fi is already off; otherwise it takes the result of
        // setWifiEnabled(false), and false skips the reflective path.
        if (wifiManager.isWifiEnabled()) {
            enable = wifiManager.setWifiEnabled(false);
        }

        AppLogger.info("wifiAp", "" + enable);

        if (enable) {
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            wifiConfiguration.SSID = ssid;
            // The open configuration uses only NONE key management with an empty first WEP key;
            // the hidden flag is applied only in the encrypted branch.
            if (!isEncryption) {
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfiguration.wepKeys[0] = "";
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfiguration.wepTxKeyIndex = 0;
            } else {
                wifiConfiguration.preSharedKey = pwd;
                wifiConfiguration.hiddenSSID = isHidden;
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                // The key-management bit is 6 when isMiui reports true and 4 otherwise.
                wifiConfiguration.allowedKeyManagement.set(isMiui() ? 6 : 4);

                wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            }


            try {
                Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);

                boolean flag = true;

                // Without the permission, the hotspot call is skipped and the permission screen
                // for this package is opened with a toast. NEW_TASK is required because the
                // application context is not an activity.
                if (Build.VERSION.SDK_INT >= 23) {
                    boolean canWrite = Settings.System.canWrite(BoosterApplication.getAppContext().getApplicationContext());
                    if (!canWrite) {
                        flag = false;
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + BoosterApplication.getAppContext().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        try {
                            BoosterApplication.getAppContext().startActivity(intent);
                            Toast.makeText(BoosterApplication.getAppContext(), R.string.hot_permission, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (flag) {
                    boolean result = (boolean) method.invoke(wifiManager, wifiConfiguration, true);
                    ret = result ? 1 : 0;
                } else {
                    ret = -2;
                }

            } catch (Exception e) {
                e.getMessage();
                ret = -1;
            }
        } else {
            // The WifiApUtil.start fallback runs here, but the method returns -3 whatever the
            // fallback does.
            ret = -3;
            AppLogger.info("wifiAp", "start..." + Build.MANUFACTURER);
            try {
                WifiApUtil.start();
            } catch (Exception e) {
                AppLogger.info("wifiAp", "exception");
            }

        }
        AppLogger.info("wifiAp rt", "" + ret);
        return ret;
    }


    /**
     * Returns true at once when the state already equals WIFI_AP_STATE_DISABLED, while an
     * unreadable state of -1 goes on to the stop call. Without permission it opens the settings
     * screen and returns false. Otherwise it passes the current hotspot configuration with false;
     * since the invoke result is not read, true means only that nothing threw.
     */
    public boolean stopWifiAp() {
        boolean ret = true;

        int state = getWifiApState();
        if (state == WifiConstants.WIFI_AP_STATE_DISABLED) {
            return true;
        }

        try {
            Method method1 = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);

            boolean flag = true;

            if (Build.VERSION.SDK_INT >= 23) {
                boolean canWrite = Settings.System.canWrite(BoosterApplication.getAppContext().getApplicationContext());
                if (!canWrite) {
                    flag = false;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + BoosterApplication.getAppContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    try {
                        BoosterApplication.getAppContext().startActivity(intent);
                        Toast.makeText(BoosterApplication.getAppContext(), R.string.hot_close_permission, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ret = false;
                }
            }

            if (flag) {
                method1.invoke(wifiManager, getWifiApConfiguration(), false);

            }

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Reads the state of the WiFi Hotspot via reflection.
     *
     * @return the hotspot state, or -1 if it cannot be read.
     */
    public int getWifiApState() {
        // The hidden method's int is returned as is, for comparison with WifiConstants states; any
        // failure, including an absent method, gives -1.
        int result = -1;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            result = (int) method.invoke(wifiManager);
        } catch (Exception e) {
            e.getMessage();
            result = -1;
        }

        return result;
    }

    /**
     * setAccessible lets the call go ahead even if the method is not public. Only the three
     * checked reflection exceptions are caught, and each leaves the result null.
     */
    public WifiConfiguration getWifiApConfiguration() {
        WifiConfiguration wifiConfiguration = null;

        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            method.setAccessible(true);

            wifiConfiguration = (WifiConfiguration) method.invoke(wifiManager);
            // If the call returns null, no key is read and null is logged. Only whether a key
            // exists is logged, never the key.
            String pas = wifiConfiguration == null ? null : wifiConfiguration.preSharedKey;
            AppLogger.debug("wificonfig", "password:" + (pas == null ? "null" : "***"));

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }


        return wifiConfiguration;
    }
}
