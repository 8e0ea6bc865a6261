/*
 * Starts one cloud configuration fetch and reports how it went through FetchCallback.
 * fetchCloudInfo hands the work to a CloudConfigFetcher whose result goes to a
 * CloudResponseHandler. That handler holds this object and calls back into its callback field and
 * reportState.
 */
package com.jalvavo.speedtest.netmaster.cloud;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.nodes.CloudConfigFetcher;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求cloud配置信息.
 */
public class CloudInfoFetcher {

    private final int maxRetries = 3;

    private Context context;

    /**
     * RequestType :
     * 1代表自动获取
     * 2代表因为之前获取失败的补偿操作
     */
    private int requestType;

    /**
     * 请求回调.
     */
    FetchCallback callback;

    public CloudInfoFetcher(Context context, int requestType, FetchCallback callback) {
        this.context = context;
        this.callback = callback;
        this.requestType = requestType;
    }

    public void fetchCloudInfo() {
        // A new fetcher and handler are made on every call, so repeated calls run independent
        // requests. requestType is passed as the fetcher's int constructor argument.
        CloudConfigFetcher fetcher = new CloudConfigFetcher(context, requestType, new CloudResponseHandler(this));
        fetcher.fetchConfig();
    }

    public void reportState(int state) {
        Map<String, String> map = new HashMap<>();
        // The state goes out as a string. CloudResponseHandler passes 1 after it has applied a
        // NetBoost section.
        map.put("state", "" + state);
        EventTracker.track("cloud", map);

    }


    /**
     * For a parsed response, onSuccess runs before any setting is stored and onFinish runs after.
     * onFailure runs alone when the result is null.
     */
    public interface FetchCallback {

        void onSuccess();

        void onFinish();

        void onFailure();

    }


}
