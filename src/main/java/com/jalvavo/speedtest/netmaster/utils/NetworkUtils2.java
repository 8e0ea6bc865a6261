/*
 * Network helpers for the UI: they sort the active connection into a coarse level, format a KB/s
 * speed with its unit and read an HTTP body fully into text. formatTrafficWithUnit builds on
 * formatTrafficNumber and uses the same 1000 threshold, so the number and the unit agree.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.codec.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NetworkUtils2 {

    /**
     * The connection in use: 0 Wi-Fi, 1 another kind, 2 2G, 3 3G, 4 4G, 99 none.
     */
    public static int getNetworkTypeLevel(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and an absent or unconnected active network both end in 99.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 99;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 0;
        }
        // Any connection that is neither Wi-Fi nor mobile, such as Ethernet, counts as 1.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            // Any mobile subtype not listed above, unknown included, gives 1 rather than a
            // generation.
            default:
                return 1;
        }
    }

    /**
     * A speed in KB/s as shown beside its unit: below 1000 in KB/s with fewer decimals as it grows
     * (3.14, 56.8, 512), from 1000 up in MB/s (2048 gives 2.00).
     */
    public static String formatTrafficNumber(float kbps) {
        // Thresholds apply to the KB/s value: 3.14159 gives "3.14", 56.78 gives "56.8" and 512.4
        // gives "512".
        if (kbps < 10f) {
            return String.format("%.2f", kbps);
        } else if (kbps < 100f) {
            return String.format("%.1f", kbps);
        } else if (kbps < 1000f) {
            return String.valueOf(Math.round(kbps));
        }
        // From 1000 KB/s up the value is divided by 1024, so exactly 1000 gives "0.98"; %.2f uses
        // the default locale's decimal mark.
        return String.format("%.2f", kbps / 1024f);
    }

    public static String formatTrafficWithUnit(float kbps) {
        Context context = BoosterApplication.getAppContext();
        // The same 1000 threshold picks the unit string, so "512 KB/s"-style text switches to MB/s
        // exactly where the number does.
        return formatTrafficNumber(kbps) + " "
                + context.getString(kbps < 1000f ? R.string.wifi_speed_kb : R.string.wifi_speed_mb);
    }

    /**
     * The whole body as UTF-8 text, or null if reading fails. The reader is closed either way.
     */
    public static String readStreamToString(HttpRequest.ChunkReader reader) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The body is copied in 4096-byte chunks until read returns -1.
        byte[] buffer = new byte[4096];
        try {
            int count;
            while ((count = reader.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding runs once over all the bytes, so a multi-byte UTF-8 character split across
            // two chunks still decodes whole.
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // close runs after both the successful return and the failure path.
            reader.close();
        }
    }
}
