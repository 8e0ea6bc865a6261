/*
 * Adapts the raw LruCache to String keys and Bitmap values, measuring each entry by its pixel
 * bytes so the owner's byte budget applies, and logs evictions.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

class BitmapLruCache extends LruCache {
    final BitmapCache owner;

    BitmapLruCache(BitmapCache bitmapCache, int paramInt) {
        super(paramInt);
        owner = bitmapCache;
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        onEntryRemoved(evicted, (String) key, (Bitmap) oldValue, (Bitmap) newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return sizeOfBitmap((String) key, (Bitmap) value);
    }

    protected int sizeOfBitmap(String key, Bitmap bitmap) {
        // A 48x48 ARGB_8888 bitmap has 192 row bytes, so it counts as 192 * 48 = 9216 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // Only removals made to free space are logged; explicit removes and replacements pass
        // evicted as false.
        if (evicted && oldValue != null) {
            AppLogger.log("ImageUtils", "recycle");
        }
    }
}
