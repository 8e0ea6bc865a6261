/*
 * LruCache subclass used by AppDetailCache that routes the size and removal callbacks through
 * protected methods. It weighs each entry by the character length of its toString and hands
 * removals to the base LruCache behaviour.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.util.LruCache;

import com.jalvavo.speedtest.netmaster.model.process.AppDetail;

class AppDetailLruCache extends LruCache<String, AppDetail> {
    final AppDetailCache owner;

    AppDetailLruCache(AppDetailCache owner1, int maxSize) {
        super(maxSize);
        this.owner = owner1;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, AppDetail oldValue, AppDetail newValue) {
        this.notifyEntryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, AppDetail value) {
        return this.measureEntry(key, value);
    }

    protected int measureEntry(String key, AppDetail appDetail) {
        return appDetail.toString().length();
    }

    protected void notifyEntryRemoved(boolean evicted, String key, AppDetail oldValue, AppDetail newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }
}
