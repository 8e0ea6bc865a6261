/*
 * Adapts the raw HTTP result for CloudConfigFetcher. Reply text is parsed and passed to the
 * fetcher's callback, and an error becomes a null result.
 */
package com.jalvavo.speedtest.netmaster.nodes;

import com.jalvavo.speedtest.netmaster.cloud.bean.CloudResponse;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class ResponseListener implements ResponseCallback {
    final CloudConfigFetcher owner;

    ResponseListener(CloudConfigFetcher owner) {

        this.owner = owner;
    }

    @Override
    public void onSuccess(Object obj) {

        // A null reply produces no callback at all.
        if (obj != null) {
            CloudResponse cloudResponse;

            //记录上次获取成功的时间
            WifiBoosterPrefs.getInstance().setAutoCheckNetinfoTime(System.currentTimeMillis());

            // The cast relies on CloudRequestTask passing a String. The fetch time above is
            // recorded before parsing, so an unparseable reply still delays the next twelve-hour
            // check.
            String responseString = (String) obj;
            AppLogger.debug("cloudengine", "responseJson==" + responseString);

            /**
             * 解析数据
             */
            cloudResponse = owner.parseResponse(responseString);
            owner.callback.onResult(cloudResponse);

        }
    }


    @Override
    public void onError(int errorCode, String errorMessage) {

        EventTracker.track("cloud", "state", Integer.valueOf(errorCode));
        // parseResponse(null) returns null, so the callback sees the same null as a parse failure.
        owner.callback.onResult(owner.parseResponse(null));
    }
}
