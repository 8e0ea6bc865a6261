/*
 * Process-wide map from MAC prefix to vendor info, created once through double-checked locking.
 */
package com.jalvavo.speedtest.netmaster.neighbor;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.model.neighbor.VendorInfo;

import java.util.HashMap;
import java.util.Map;

public class VendorCache {

    /**
     * volatile so the double-checked getInstance publishes a fully built object to other threads.
     */
    private static volatile VendorCache instance;
    private Map<String,VendorInfo> devices = new HashMap<String, VendorInfo>();
    private Context context;

    private VendorCache(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept; contexts passed later are ignored.
     */
    public static VendorCache getInstance(Context context) {
        if (instance == null) {
            synchronized (VendorCache.class) {
                if (instance == null) {
                    instance = new VendorCache(context);
                }
            }
        }
        return instance;
    }

    public VendorInfo findByMac(final String mac) {
        VendorInfo info = null;

        // Null or empty input yields null; keys are matched in upper case, so "aa:bb:cc" and
        // "AA:BB:CC" find the same entry.
        if (devices != null && mac != null && mac.length() > 0) {
            String key = mac.toUpperCase();
            info = devices.get(key);
        }

        return info;
    }
}
