/*
 * Holds one native ad with a load timestamp and a time to live, and answers whether the ad may
 * still be shown. A fresh entry uses the caller's ttl. The copy constructor re-wraps an existing
 * ad, picks the ttl from the wrapped ad's concrete type, and dates the entry one minute in the
 * past. expire and cancel end an entry early, and NullCachedAd represents a slot with no ad.
 */
package com.jalvavo.speedtest.netmaster.adlibary;

import com.duapps.ad.g;
import com.facebook.ads.ac;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.hawk.android.adsdk.ads.HKNativeAd;
import com.mopub.nativeads.NativeAd;

/**
 * Cache ad with expiration control.
 */
class CachedNativeAd {
    public final AdManager.NativeAdListener listener;
    public final long firstLoadedAt;
    HKNativeAd nativeAd;
    private long loadedAt;
    private final long ttl;

    public CachedNativeAd(HKNativeAd nativeAd, long ttl, AdManager.NativeAdListener listener) {
        this.nativeAd = nativeAd;
        this.loadedAt = System.currentTimeMillis();
        this.ttl = ttl;
        this.listener = listener;
        // -1 marks an entry that was not copied from an earlier one.
        this.firstLoadedAt = -1;
    }

    public CachedNativeAd(CachedNativeAd mediator) {
        this.nativeAd = mediator.nativeAd;
        this.firstLoadedAt = mediator.loadedAt;
        this.listener = mediator.listener;
        // Backdating by one minute means a 55-minute ttl leaves about 54 minutes of life at
        // creation.
        this.loadedAt = System.currentTimeMillis() - 60 * 1000;
        if(this.nativeAd.getAd() instanceof NativeAppInstallAd) {
            ttl = 55 * 60 * 1000;       // 55 mins
        }else if(this.nativeAd.getAd() instanceof NativeContentAd){      // Admob content ads implementation
            ttl = 55 * 60 * 1000;       // 55 mins
        }else if(this.nativeAd.getAd() instanceof ac){  //Facebook ads implementation
            ttl = 55 * 60 * 1000;
        }else if (this.nativeAd.getAd() instanceof NativeAd){ //MoPub ads implementation
            ttl = 55 * 60 * 1000;
        }else if (this.nativeAd.getAd() instanceof g){
            ttl = 55 * 60 * 1000;
        }else {
            // Debug builds throw on an unrecognised ad type; other builds give it a one-minute
            // ttl.
            if(DebugLog.DEBUG) {
                throw new IllegalArgumentException("Wrong Ad type, it is " + this.nativeAd.getAd().getClass().getName());
            }
            this.ttl = 60*1000;
        }
    }

    public long getRemainingTime() {
        long remaingTime =  (this.ttl - (System.currentTimeMillis() - this.loadedAt));
        // Clamped at 0, so an entry that has run out, or been expired by a call, never reports
        // negative time.
        return remaingTime >=0 ? remaingTime : 0;
    }

    public HKNativeAd getAdIfValid() {
        if (System.currentTimeMillis() - this.loadedAt < this.ttl) {
            return this.nativeAd;
        } else {
            return null;
        }
    }

    public void cancel() {
        listener.onNativeAdFailed(10001);
        this.nativeAd.setNativeAdListener(null);
    }

    public void expire() {
        // With loadedAt at 0 the elapsed time exceeds any ttl, so getAdIfValid returns null from
        // then on.
        this.loadedAt = 0;
    }

    /**
     * Empty entry that never holds an ad.
     */
    public static class NullCachedAd extends CachedNativeAd {
        public NullCachedAd() {
            super(null, 0, null);
        }

        @Override
        public void cancel() {
            //DO NOTHING
        }

        @Override
        public long getRemainingTime() {
            return 0;
        }

        @Override
        public HKNativeAd getAdIfValid() {
            return null;
        }
    }
}
