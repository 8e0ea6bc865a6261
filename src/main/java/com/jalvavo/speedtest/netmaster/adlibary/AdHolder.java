/*
 * Bundles a loaded native ad with the time it was loaded and, optionally, the listener to notify
 * about it; each field is set once by a constructor.
 */
package com.jalvavo.speedtest.netmaster.adlibary;

import com.hawk.android.adsdk.ads.HKNativeAd;

/**
 * The ad holder
 */
public class AdHolder {
    public final HKNativeAd nativeAd;
    public final long loadTime;
    AdManager.NativeAdListener listener;

    public AdHolder(HKNativeAd nativeAd, long loadTime) {
        this.loadTime = loadTime;
        this.nativeAd = nativeAd;
    }

    public AdHolder(HKNativeAd nativeAd, long loadTime, AdManager.NativeAdListener listener) {
        this.loadTime = loadTime;
        this.nativeAd = nativeAd;
        this.listener = listener;
    }

}
