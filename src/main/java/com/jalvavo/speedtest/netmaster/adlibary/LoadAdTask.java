/*
 * Decides, under the manager's adBuffers lock, whether one placement key needs a new native ad
 * request or already has enough ads buffered. It then either starts the request with a tracking
 * callback or tells the load listener that the key is ready.
 */
package com.jalvavo.speedtest.netmaster.adlibary;

import java.util.List;

class LoadAdTask implements Runnable {
    final String key;
    final AdManager.AdCheckTask session;
    final boolean force;

    LoadAdTask(AdManager.AdCheckTask session, boolean force, String key) {
        this.session = session;
        this.force = force;
        this.key = key;
    }

    @Override
    public void run() {
        synchronized (session.adManager.adBuffers) {
            session.adManager.cleanExpiredAds();
            // Expired ads are purged first so the counts below see only usable entries; unless
            // forced, no new request starts while adCache holds four or more keys.
            if (!force && session.adManager.adCache.size() >= 4) {
                DebugLog.d("adlibrary_adSdk", "requestAdExit because request queue is full:\t" + key + ", " + session.adManager.adCache.size());
                return;
            }

            if (session.adManager.adCache.containsKey(key)) {
                DebugLog.d("adlibrary_adSdk", "requestAdExit because request already in queue\t" + key);
                return;
            }

            List<CachedNativeAd> cachedAds = session.adManager.adBuffers.get(key);
            // A key with no configured buffer size needs one cached ad.
            int requiredSize = 1;
            if (session.adManager.bufferSizes.keySet().contains(key)) {
                requiredSize = session.adManager.bufferSizes.get(key);
            }

            if (cachedAds == null || cachedAds.size() < requiredSize) {
                session.adManager.requestNativeAd(session.adManager.context, session.adManager.eventController.createCallback(key), key);
            } else {
                session.adManager.notifyLoadListener(key, true);
                DebugLog.d("adlibrary_adSdk", "requestAdExit because adqueue is ready\t" + key);
            }
        }
    }
}
