/*
 * Keeps app icons as bitmaps in a process-wide LRU cache keyed by app label plus package name,
 * sized in bytes to one sixth of the heap limit. getBitmap2 checks the cache, then loads the icon
 * from PackageManager and converts any drawable to a bitmap, and falls back to a bundled system
 * icon. The single instance is created lazily through a holder class, so the cache is built on the
 * first getInstance call.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
    private LruCache<String, Bitmap> memoryCache = null;
    private Map<String, Bitmap> bitmapMap = new HashMap<>();

    private BitmapCache() {
        initCache();
    }

    public static BitmapCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initCache() {
        long l = Runtime.getRuntime().maxMemory();
        // The budget is in bytes because BitmapLruCache sizes entries by pixel data; a 192 MB heap
        // limit gives a 32 MB cache.
        long l1 = l / 6;
        if (memoryCache == null) {
            AppLogger.log("cpuTag", "maxMemory = " + l1);
            memoryCache = new BitmapLruCache(this, (int) l1);
        }
    }

    public Bitmap getBitmap2(Context context, String name, String pkg) {
        // The key is name and pkg joined with no separator.
        Bitmap bitmap = memoryCache.get(name + pkg);
        if (bitmap == null) {
            bitmap = loadAppBitmap(context, name + pkg, pkg);
            if (bitmap == null) {
                // The fallback icon is returned but not cached, so each later call for the same
                // key repeats the package lookup.
                bitmap = ((BitmapDrawable) BoosterApplication.getAppContext().getResources()
                        .getDrawable(R.drawable.ic_cpu_info_system)).getBitmap();
            }
        }
        return bitmap;
    }

    // Loads the icon of the given package and caches it when its label plus package name match the key.
    private Bitmap loadAppBitmap(Context context, String cacheKey, String info) {
        Bitmap appBitmap = null;
        try {
            AppLogger.log("ImageUtils", "get bitmap");
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(info, 0);
            String appName = pi.applicationInfo.loadLabel(pm).toString();
            String pkgName = pi.packageName;

            // The icon is loaded and cached only when the caller's name equals the installed app's
            // current label; otherwise null comes back and the caller uses the fallback.
            if ((appName + pkgName).equals(cacheKey)) {

                Drawable appIcon = pi.applicationInfo.loadIcon(pm);
                appBitmap = drawableToBitmap(appIcon);
                if (appBitmap != null) {
                    memoryCache.put(appName + pkgName, appBitmap);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            AppLogger.log("ImageUtils", "get bitmap e = " + e.getLocalizedMessage());
        }

        return appBitmap;
    }

    public void clear() {
        if (memoryCache != null) {
            if (memoryCache.size() > 0) {
                memoryCache.evictAll();
            }
        }
    }


    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // Drawables that are not bitmaps are drawn onto a new ARGB_8888 bitmap at their
                // intrinsic size; a drawable with no intrinsic size makes createBitmap throw,
                // which is caught and gives null.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    private static class InstanceHolder {
        private static final BitmapCache INSTANCE = new BitmapCache();
    }
}
