/*
 * Runnable that, when run, reports a load failure for its key to the given load listener; the
 * manager reference is only stored.
 */
package com.jalvavo.speedtest.netmaster.adlibary;

class CacheHandlerTask implements Runnable {
    final String key;
    final AdManager cache;
    final AdManager.AdLoadListener handler;

    CacheHandlerTask(AdManager cache, AdManager.AdLoadListener handler, String key) {
        this.cache = cache;
        this.handler = handler;
        this.key = key;
    }

    @Override
    public void run() {
        handler.onAdFailed(key);
    }
}
