/*
 * Keeps, for each placement key, a list of loaded native ads (adBuffers) and at most one pending
 * request (adCache), both guarded by the adBuffers lock. requestNativeAd starts a request. When
 * the request is still the current one, RequestListener moves its result into the key's buffer,
 * preloads pictures and posts the key's AdLoadListener to the main thread. takeAd removes an ad
 * and, unless the scheduler reports background, queues a refill on the single worker thread;
 * AdCheckTask sweeps every registered key the same way. Interstitials are kept separately, one per
 * ad id, and are removed when shown or when loading fails.
 */
package com.jalvavo.speedtest.netmaster.adlibary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.g;
import com.facebook.ads.ac;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.hawk.android.adsdk.ads.HKNativeAd;
import com.hawk.android.adsdk.ads.HkAdListener;
import com.hawk.android.adsdk.ads.HkInterstitialAd;
import com.hawk.android.adsdk.ads.mediator.HkNativeAdListener;
import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's native-ad cache over the Hawk mediation SDK. Placement keys are registered by
 * preparePictures / loadAd; each key keeps a buffer of loaded ads that callers take with
 * loadAd / displayAd. Listener calls are made on the main thread. Never returns a null holder.
 */
public class AdManager {

    private static final String TAG = "adlibrary_AdManager";
    /** A pending request counts as timed out after this long. */
    private static final long REQUEST_TIMEOUT = 60 * 1000L;
    /**
     * 3,540,000 ms = 59 × 60 × 1000.
     */
    private static final long REFRESH_INTERVAL = 3540000L;
    /**
     * SDK error code that onNativeAdFailed sends to isTimedOut instead of onAdFailed.
     */
    private static final int ERROR_TIMEOUT = 10001;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile AdManager instance;

    final Context context;
    /**
     * Key of the most recent request. Each requestNativeAd call overwrites it.
     */
    String nativeAdId;
    final AdScheduler scheduler;
    /** Loaded ads per key; also the lock of the cache. */
    final Map<String, List<CachedNativeAd>> adBuffers = new HashMap<>();
    /** Pending requests per key. */
    final Map<String, CachedNativeAd> adCache = new HashMap<>();
    final Map<String, Integer> bufferSizes = new HashMap<>();
    final AdTracker eventController;

    private final AdCheckTask checkTask;
    /** Reschedules the check after a failed request. */
    private final HkNativeAdListener sessionListener;
    private final Set<String> keys = new HashSet<>();
    private final Map<String, PictureOptions> pictureOptions = new ConcurrentHashMap<>();
    private final Map<String, AdLoadListener> loadListeners = new ConcurrentHashMap<>();
    private final Set<Integer> clickedAds = Collections.synchronizedSet(new HashSet<Integer>());
    private final Map<String, HkInterstitialAd> interstitials = new ConcurrentHashMap<>();
    private final Map<String, HkAdListener> interstitialListeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so queued refills and key sweeps run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager(BoosterApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    public static AdManager checkNow() {
        return getInstance();
    }

    private AdManager(Context context) {
        this.context = context;
        this.eventController = new AdTracker() {
            @Override
            public void reportEvent(String event) {
                if (event != null) {
                    EventTracker.logEvent(event);
                }
            }

            @Override
            public void reportEventWithParams(String event, Map<String, String> params) {
                if (event != null) {
                    EventTracker.logEvent(event, params);
                }
            }
        };
        // checkTask is built first because sessionListener and the scheduler both take it. The
        // fully qualified name picks the package-level AdLoadListener class, which the nested
        // AdLoadListener interface would otherwise hide.
        this.checkTask = new AdCheckTask(this);
        this.sessionListener = new com.jalvavo.speedtest.netmaster.adlibary.AdLoadListener(checkTask);
        this.scheduler = new QuietHoursAdScheduler(checkTask);
    }

    // ---- native ads ----

    /**
     * Registers the key for preloading and requests its ads now and every 59 minutes. Once an ad
     * loads, picasso fetches its icon and/or big image ahead of time.
     */
    public void preparePictures(String key, Picasso picasso, boolean preloadIcon, boolean preloadImage) {
        pictureOptions.put(key, new PictureOptions(picasso, preloadIcon, preloadImage));
        synchronized (keys) {
            keys.add(key);
        }
        // A delay of 0 asks the scheduler for a check right away, so the new key starts filling
        // before the periodic refresh begins.
        scheduler.reschedule(0);
        scheduler.schedule(REFRESH_INTERVAL);
    }

    /**
     * Takes a loaded ad for the key and registers the listener for the key's next results. With
     * no ad, a request starts and the holder's nativeAd is null.
     */
    public AdHolder loadAd(String key, AdLoadListener listener) {
        // At most one listener is kept per key. A non-null listener replaces the earlier one, and
        // a null listener leaves it in place.
        if (listener != null) {
            loadListeners.put(key, listener);
        }
        synchronized (keys) {
            keys.add(key);
        }
        AdHolder holder = takeAd(key);
        // If the buffer was empty, background mode makes no request and only posts a
        // CacheHandlerTask for the listener to the main thread. In the foreground a request is
        // queued on the worker instead.
        if (holder.nativeAd == null) {
            if (scheduler.isInBackground()) {
                if (listener != null) {
                    mainHandler.post(new CacheHandlerTask(this, listener, key));
                }
            } else {
                worker.execute(new LoadAdTask(checkTask, true, key));
            }
        }
        return holder;
    }

    public AdHolder getAdHolder(String key, AdLoadListener listener) {
        return loadAd(key, listener);
    }

    /** Takes a loaded ad for the key without registering a listener. */
    public AdHolder displayAd(String key) {
        return takeAd(key);
    }

    public AdHolder getLoadedAd(String key) {
        return displayAd(key);
    }

    public boolean wasClicked(int adHash) {
        return clickedAds.contains(adHash);
    }

    public void clearClickRecords() {
        clickedAds.clear();
    }

    private AdHolder takeAd(String key) {
        CachedNativeAd taken = null;
        synchronized (adBuffers) {
            List<CachedNativeAd> cachedAds = adBuffers.get(key);
            if (cachedAds != null) {
                Iterator<CachedNativeAd> it = cachedAds.iterator();
                // Stops at the first ad that is still valid. Every ad passed over, and the one
                // taken, is removed, so the buffer only shrinks here. Example: a buffer of
                // [expired, valid A, valid B] leaves [valid B] and returns A.
                while (it.hasNext() && taken == null) {
                    CachedNativeAd cachedAd = it.next();
                    it.remove();
                    if (cachedAd.getAdIfValid() != null) {
                        taken = cachedAd;
                    }
                }
            }
        }
        // Callers never get null. An empty holder has a null nativeAd and a load time of 0.
        if (taken == null) {
            return new AdHolder(null, 0);
        }
        DebugLog.d(TAG, "ad taken:\t" + key);
        // The show is reported when the ad is taken, whether or not the caller goes on to display
        // it.
        taken.listener.onAdShown();
        if (!scheduler.isInBackground()) {
            // Every successful take queues a refill for the key unless the scheduler reports
            // background.
            worker.execute(new LoadAdTask(checkTask, false, key));
        }
        return new AdHolder(taken.nativeAd, taken.firstLoadedAt, taken.listener);
    }

    /** Drops buffered ads past their ttl and cancels requests pending too long. */
    void cleanExpiredAds() {
        // The lock is held for the whole sweep, so no RequestListener callback can move a request
        // into a buffer halfway through.
        synchronized (adBuffers) {
            List<CachedNativeAd> timedOut = new ArrayList<>();
            // Pending entries are built with REQUEST_TIMEOUT, so a null from getAdIfValid marks a
            // request older than 60 s. These are gathered first and cancelled only after the loop
            // over adCache ends.
            for (CachedNativeAd pending : adCache.values()) {
                if (pending.getAdIfValid() == null) {
                    timedOut.add(pending);
                }
            }
            for (CachedNativeAd pending : timedOut) {
                pending.cancel();
            }
            for (List<CachedNativeAd> cachedAds : adBuffers.values()) {
                Iterator<CachedNativeAd> it = cachedAds.iterator();
                while (it.hasNext()) {
                    if (it.next().getAdIfValid() == null) {
                        it.remove();
                    }
                }
            }
        }
    }

    void requestNativeAd(Context context, AdTracker.AdRequestCallback callback, String key) {
        DebugLog.d(TAG, "requestAd:\t" + key);
        HKNativeAd nativeAd = new HKNativeAd(context, key);
        RequestListener listener = new RequestListener(key, nativeAd, callback);
        synchronized (adBuffers) {
            // Storing the new entry replaces any earlier one for the key. A late result of the old
            // request then fails RequestListener's identity check and is dropped.
            adCache.put(key, new CachedNativeAd(nativeAd, REQUEST_TIMEOUT, listener));
        }
        nativeAdId = key;
        callback.onRequest();
        // The listener is attached before loadAd, so no result of this request can arrive unheard.
        nativeAd.setNativeAdListener(listener);
        nativeAd.loadAd();
    }

    /**
     * The listener is looked up when the result arrives, so one registered by a later loadAd also
     * hears results of earlier requests. If no listener is registered, nothing is posted.
     */
    void notifyLoadListener(final String key, final boolean loaded) {
        final AdLoadListener listener = loadListeners.get(key);
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    listener.onAdLoaded2(key);
                } else {
                    listener.onAdFailed(key);
                }
            }
        });
    }

    private void notifyTimedOut(final String key) {
        final AdLoadListener listener = loadListeners.get(key);
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.isTimedOut(key);
            }
        });
    }

    /**
     * Does nothing for keys never passed to preparePictures. Only the four ad classes below are
     * recognised, and any other type gets no preloading.
     */
    private void preloadPictures(String key, Object ad) {
        PictureOptions options = pictureOptions.get(key);
        if (options == null) {
            return;
        }
        if (ad instanceof NativeAppInstallAd) {
            NativeAppInstallAd installAd = (NativeAppInstallAd) ad;
            if (options.icon && installAd.getIcon() != null) {
                // Picasso's fetch downloads into its cache without a target, so a later load of
                // the same URI can be served from the cache.
                options.picasso.load(installAd.getIcon().getUri()).fetch();
            }
            if (options.image) {
                for (NativeAd.Image image : installAd.getImages()) {
                    options.picasso.load(image.getUri()).fetch();
                }
            }
        } else if (ad instanceof NativeContentAd) {
            NativeContentAd contentAd = (NativeContentAd) ad;
            if (options.icon && contentAd.getLogo() != null) {
                options.picasso.load(contentAd.getLogo().getUri()).fetch();
            }
            if (options.image) {
                for (NativeAd.Image image : contentAd.getImages()) {
                    options.picasso.load(image.getUri()).fetch();
                }
            }
        } else if (ad instanceof ac) {
            ac facebookAd = (ac) ad;
            if (options.icon && facebookAd.e() != null) {
                options.picasso.load(facebookAd.e().a()).fetch();
            }
            if (options.image && facebookAd.f() != null) {
                options.picasso.load(facebookAd.f().a()).fetch();
            }
        } else if (ad instanceof g) {
            g duAd = (g) ad;
            if (options.icon && duAd.j() != null) {
                options.picasso.load(duAd.j()).fetch();
            }
            if (options.image && duAd.k() != null) {
                options.picasso.load(duAd.k()).fetch();
            }
        }
    }

    // ---- interstitials ----

    public void loadInterstitial(Context context, final String adId) {
        HkInterstitialAd interstitial = interstitials.get(adId);
        // A loaded interstitial is kept as it is. One still loading reports isLoaded false and is
        // replaced by a new request.
        if (interstitial != null && interstitial.isLoaded()) {
            return;
        }
        // Held in the final variable loading so the failure callback removes the map entry only if
        // it is still this object, not a newer request for the same id.
        final HkInterstitialAd loading = new HkInterstitialAd(context.getApplicationContext(), adId);
        interstitial = loading;
        interstitial.setAdListener(new HkAdListener() {
            @Override
            public void onAdLoaded() {
                // Each callback looks up the listener when it fires, so showInterstitial can
                // attach one after loading has started.
                HkAdListener listener = interstitialListeners.get(adId);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedLoad(int errorCode) {
                if (interstitials.get(adId) == loading) {
                    interstitials.remove(adId);
                }
                HkAdListener listener = interstitialListeners.get(adId);
                if (listener != null) {
                    listener.onAdFailedLoad(errorCode);
                }
            }

            @Override
            public void onAdClicked() {
                HkAdListener listener = interstitialListeners.get(adId);
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                HkAdListener listener = interstitialListeners.get(adId);
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        interstitials.put(adId, interstitial);
        interstitial.loadAd();
    }

    public void loadInterstitialAd(Context context, String adId) {
        loadInterstitial(context, adId);
    }

    public boolean isInterstitialReady(String adId) {
        HkInterstitialAd interstitial = interstitials.get(adId);
        return interstitial != null && interstitial.isLoaded();
    }

    public boolean isAdReady(String adId) {
        return isInterstitialReady(adId);
    }

    /** Shows the interstitial if it is ready; a null listener keeps the one registered before. */
    public void showInterstitial(String adId, HkAdListener listener) {
        if (listener != null) {
            interstitialListeners.put(adId, listener);
        }
        if (isInterstitialReady(adId)) {
            // Removed before show, so the same object cannot be shown twice and the next
            // loadInterstitial starts a fresh request.
            interstitials.remove(adId).show();
        }
    }

    public void clearInterstitialListener(String adId) {
        interstitialListeners.remove(adId);
    }

    // ---- nested types ----

    interface AdScheduler {
        void schedule(long delay);

        void reschedule(long delay);

        boolean isInBackground();
    }

    interface AdTask extends Runnable {
        void checkNow();
    }

    /** Checks every registered key: requests ads where the buffer is short. */
    static class AdCheckTask implements AdTask {
        final AdManager adManager;

        AdCheckTask(AdManager adManager) {
            this.adManager = adManager;
        }

        @Override
        public void run() {
            List<String> keys;
            // Copies the keys under their lock, so the requests run without holding it while
            // preparePictures or loadAd add keys.
            synchronized (adManager.keys) {
                keys = new ArrayList<>(adManager.keys);
            }
            for (String key : keys) {
                // run is called directly, so the keys are handled one after another on the current
                // thread, which is the worker when started through checkNow.
                new LoadAdTask(this, false, key).run();
            }
        }

        @Override
        public void checkNow() {
            adManager.worker.execute(this);
        }
    }

    interface NativeAdListener extends HkNativeAdListener {
        /** The ad was handed to a caller for display. */
        void onAdShown();
    }

    /** Results of one native ad request for a key. */
    private class RequestListener implements NativeAdListener {
        private final String key;
        private final HKNativeAd nativeAd;
        private final AdTracker.AdRequestCallback callback;

        RequestListener(String key, HKNativeAd nativeAd, AdTracker.AdRequestCallback callback) {
            this.key = key;
            this.nativeAd = nativeAd;
            this.callback = callback;
        }

        @Override
        public void onNativeAdLoaded(Object ad) {
            synchronized (adBuffers) {
                CachedNativeAd pending = adCache.get(key);
                // Only the request currently pending for the key may enter the buffer. Results of
                // replaced or cancelled requests are ignored.
                if (pending == null || pending.nativeAd != nativeAd) {
                    return;
                }
                adCache.remove(key);
                List<CachedNativeAd> cachedAds = adBuffers.get(key);
                if (cachedAds == null) {
                    cachedAds = new ArrayList<>();
                    adBuffers.put(key, cachedAds);
                }
                cachedAds.add(new CachedNativeAd(pending));
            }
            // The callbacks and the listener notice run outside the lock, after the ad can already
            // be taken.
            callback.onNativeAdLoaded(ad);
            sessionListener.onNativeAdLoaded(ad);
            preloadPictures(key, ad);
            notifyLoadListener(key, true);
        }

        @Override
        public void onNativeAdFailed(int errorCode) {
            synchronized (adBuffers) {
                CachedNativeAd pending = adCache.get(key);
                // Same identity check as on success, so a stale request's failure does not drop a
                // newer pending one.
                if (pending != null && pending.nativeAd == nativeAd) {
                    adCache.remove(key);
                }
            }
            callback.onNativeAdFailed(errorCode);
            sessionListener.onNativeAdFailed(errorCode);
            // Either way the key's listener hears of it only if one is registered.
            if (errorCode == ERROR_TIMEOUT) {
                notifyTimedOut(key);
            } else {
                notifyLoadListener(key, false);
            }
        }

        @Override
        public void onAdClick() {
            if (nativeAd.getAd() != null) {
                // The click is recorded by the hash code of the SDK's current ad object and
                // skipped when getAd returns null.
                clickedAds.add(nativeAd.getAd().hashCode());
            }
            callback.onAdClick();
        }

        @Override
        public void onAdShown() {
            // getShowKey may return null, and the tracker then reports nothing.
            eventController.reportEvent(callback.getShowKey());
        }
    }

    /**
     * Callback with the old method names; the new names forward to them.
     */
    public interface AdLoadListener {
        void onAdLoaded2(String key);

        boolean isTimedOut(String key);

        void onAdFailed(String key);
    }

    /**
     * The same callback under the newer method names; implementations forward the old names to
     * them.
     */
    public interface AdLoadCallback extends AdLoadListener {
        void adLoadedSuccess(String key);

        boolean isTimeOut(String key);

        void adLoadedFailed(String key);
    }

    /**
     * Callback that only hears failures.
     */
    public abstract static class AdLoadCallBack implements AdLoadListener {
        /**
         * Loads are ignored and isTimedOut answers false, so subclasses hear only failures.
         */
        @Override
        public void onAdLoaded2(String key) {
        }

        @Override
        public boolean isTimedOut(String key) {
            return false;
        }

        @Override
        public void onAdFailed(String key) {
            // onLoadFailed receives the key string as its argument.
            onLoadFailed(key);
        }

        public abstract void onLoadFailed(String errorCode);
    }

    /**
     * Per-key preload choices from preparePictures. Preparing the same key again replaces them.
     */
    private static class PictureOptions {
        final Picasso picasso;
        final boolean icon;
        final boolean image;

        PictureOptions(Picasso picasso, boolean icon, boolean image) {
            this.picasso = picasso;
            this.icon = icon;
            this.image = image;
        }
    }
}
