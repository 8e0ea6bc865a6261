package com.duapps.ad.banner;

/**
 * These callbacks run on the loader executor thread, at most one per loadAd.
 */
public interface BannerListener {
    /**
     * 加载成功
     */
    void onAdLoaded();

    /**
     * @param msg 错误信息
     */
    void onError(String msg);
}
