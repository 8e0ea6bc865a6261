/*
 * Runs the periodic cloud fetch. Each ReceiverRegistry dispatch calls onTrigger, which fetches
 * only when the signal level is known and over twelve hours have passed since the stored fetch
 * time. When a fetch fails, RecheckCallback increments failCount and posts a delayed message to
 * RecheckHandler. The handler then issues a type 2 request. failCount and delayMillis are state
 * shared by these three classes.
 */
package com.jalvavo.speedtest.netmaster.cloud.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.cloud.CloudInfoFetcher;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

import java.lang.ref.WeakReference;

/**
 * 自动定期获取云控数据Receiver
 */
public class AutoCheckNetInfoReceiver extends BaseTclReceiver {

    static final String TAG = AutoCheckNetInfoReceiver.class.getName();
    /**
     * Reset only when a new twelve-hour cycle starts, so failures within one cycle add up.
     */
    int failCount = 0;
    RecheckHandler recheckHandler;
    /**
     * Retry delay, refreshed on each trigger: 900000 ms (15 minutes) normally, 120000 ms (2
     * minutes) with debug logging.
     */
    long delayMillis;
    //间隔
    private long normalIntervalMillis = 900000L;
    private long debugIntervalMillis = 60 * 2 * 1000L;

    public AutoCheckNetInfoReceiver() {

        // Handler's default constructor binds to the Looper of the thread building this receiver,
        // so that thread must have one.
        recheckHandler = new RecheckHandler(this);


    }

    @Override
    public void onTrigger() {

        if (AppLogger.debugEnabled) {
            delayMillis = debugIntervalMillis;
        } else {
            delayMillis = normalIntervalMillis;
        }

        int signal = WifiUtils.getInstance().getSignalLevel();
        // 99: 信号未知时不获取
        if (signal != 99) {
            long cloudinfoDate = WifiBoosterPrefs.getInstance().getAutoCheckNetinfoTime();
            long diffTime = System.currentTimeMillis() - cloudinfoDate;

            // 距上次获取超过12小时
            if (diffTime > 43200000L) {
                // A fresh cycle clears earlier failures, so two retries are allowed again.
                failCount = 0;
                AppLogger.info(TAG, "=====距上次获取云控信息已到一天，执行获取操作");
                requestCloudInfo(BoosterApplication.getAppContext(), 1);
            } else {
                AppLogger.info(TAG, "=====距上次获取云控信息不到一天");
            }

        }
    }

    static class RecheckHandler extends Handler {


        /**
         * Weak, so pending delayed messages do not keep the receiver reachable. If it has been
         * collected, the message is dropped.
         */
        private WeakReference<AutoCheckNetInfoReceiver> ownerRef;

        private RecheckHandler(AutoCheckNetInfoReceiver receiver) {

            this.ownerRef = new WeakReference<>(receiver);
        }

        @Override
        public void handleMessage(Message msg) {

            AutoCheckNetInfoReceiver owner = ownerRef == null ? null : ownerRef.get();
            if (owner == null) {
                return;
            }

            switch (msg.what) {

                // 重新请求
                case 1000:
                    AppLogger.info(TAG, "AutoCheckNetInfoReciver.RECheck==");

                    // A retry that fails goes through the same RecheckCallback and counts one more
                    // failure.
                    owner.requestCloudInfo(BoosterApplication.getAppContext(), 2);
                    break;
            }
        }

    }

    private void requestCloudInfo(Context context, int requestType) {

        CloudInfoFetcher fetcher = new CloudInfoFetcher(context, requestType, new RecheckCallback(this));
        fetcher.fetchCloudInfo();
    }

}
