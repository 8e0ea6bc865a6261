/*
 * Caches per-app details read from PackageManager in one process-wide LruCache, keyed by the app
 * label joined directly to the package name. getAppDetail checks the cache first. On a miss,
 * loadAppDetail reads the installed package and stores the result only when its label and package
 * rebuild the requested key. The instance lives in a holder class, so the cache is built on the
 * first getInstance call.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.LruCache;

import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.process.AppDetail;

public class AppDetailCache {

    private AppDetailCache(){
        initCache();
    }

    private static class AppDetailCacheHolder{
        private final static AppDetailCache instance = new AppDetailCache();
    }

    public static AppDetailCache getInstance(){
        return AppDetailCacheHolder.instance;
    }

    private LruCache<String, AppDetail> cache = null;

    /**
     * The size limit is one sixth of the heap ceiling from maxMemory, while AppDetailLruCache
     * weighs each entry by the length of its toString rather than in bytes.
     */
    private void initCache(){
        long maxMemory = Runtime.getRuntime().maxMemory();
        long usedMemory = maxMemory / 6;
        AppLogger.info("appDetail", "cache mem==" + usedMemory);
        if(cache == null){
            cache = new AppDetailLruCache(this, (int)usedMemory);
        }
    }

    /**
     * Never returns null. A miss that cannot be loaded gives a fresh empty AppDetail, which is not
     * cached, so the same key is looked up again on the next call. For example, "Notes" and
     * "org.example.notes" form the key "Notesorg.example.notes".
     */
    public AppDetail getAppDetail(Context context, String appName, String pkgName){
        AppDetail appDetail = cache.get(appName + pkgName);
        if(appDetail != null) {
            AppLogger.info("appDetail", "==" + appDetail.getVersionName());
        }else {
            appDetail = loadAppDetail(context, appName + pkgName, pkgName);
            if(appDetail != null){
                AppLogger.info("appDetail", "==" + appDetail.getVersionName());
            }else {
                appDetail = new AppDetail();
                AppLogger.info("appDetail", "==no");
            }
        }
        return appDetail;
    }

    /**
     * Any Throwable, such as the one thrown for a package that is not installed, is logged and
     * gives null.
     */
    private AppDetail loadAppDetail(Context context, String key, String pkgName){
        AppDetail appDetail = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            String pName = packageInfo.packageName;
            if((appName + pName).equals(key)){
                appDetail = new AppDetail();
                appDetail.setVersionName(packageInfo.versionName);
                appDetail.setFirstInstallTime(packageInfo.firstInstallTime);
                appDetail.setSourceDir(packageInfo.applicationInfo.sourceDir);
                if(appDetail != null) {
                    cache.put(appName + pName, appDetail);
                }
            }else {
                AppLogger.info("appDetail", "no equals");
                appDetail = null;
            }
        }catch (Throwable  e){
            e.printStackTrace();
            AppLogger.info("appDetail",  "get error==" + e.getLocalizedMessage());
        }
        return appDetail;
    }

    public void clearCache(){
        if(cache != null && cache.size() > 0){
            cache.evictAll();
        }
    }
}
