/*
 * Receives the outcome of each fetch AutoCheckNetInfoReceiver starts and schedules retries after
 * failures.
 */
package com.jalvavo.speedtest.netmaster.cloud.receiver;

import com.jalvavo.speedtest.netmaster.cloud.CloudInfoFetcher;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

/**
 * Callback for recheck
 *
 */
class RecheckCallback implements CloudInfoFetcher.FetchCallback {
    final AutoCheckNetInfoReceiver owner;

    RecheckCallback(AutoCheckNetInfoReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        AppLogger.info(AutoCheckNetInfoReceiver.TAG, "AutoCheckNetInfoReciver.onSuccess");
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure() {
        owner.failCount++;
        AppLogger.info(AutoCheckNetInfoReceiver.TAG, "AutoCheckNetInfoReciver.onFailed..."
                + "failTimes==" + owner.failCount);
        // failCount 1 and 2 schedule a retry and 3 stops, so one cycle makes at most three
        // requests.
        if (owner.failCount <= 2) {
            /**
             * 失败情况,发消息，延迟后重新请求
             */
            owner.recheckHandler.sendEmptyMessageDelayed(1000, owner.delayMillis);
        }
    }

}
