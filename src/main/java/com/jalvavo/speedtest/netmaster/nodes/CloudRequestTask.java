/*
 * Runnable that POSTs one body to one URL and hands the reply text or an error to a
 * ResponseCallback. NetworkRequestManager runs it on its pool, so both callbacks fire on a worker
 * thread.
 */
package com.jalvavo.speedtest.netmaster.nodes;

import android.content.Context;

import com.jalvavo.speedtest.netmaster.codec.HttpClient;
import com.jalvavo.speedtest.netmaster.codec.HttpRequest;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils2;

/**
 * 网络请求的线程
 *
 */

public class CloudRequestTask implements Runnable {
    private Context context;
    private String url;
    private String body;
    private ResponseCallback callback;

    public CloudRequestTask(Context context, String url, String body, ResponseCallback callback) {
        this.context = context;
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpClient httpClient = HttpClient.getInstance(context);
        // With no client the task ends without calling either callback, so the caller never hears
        // back.
        if (httpClient == null)
            return;
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        HttpRequest.ChunkReader reader = httpClient.send(url, body.getBytes(),
                null, HttpClient.HttpMethod.POST);
        //返回为空表明请求失败
        if (reader == null) {
            HttpClient.HttpError error = httpClient.getLastError();
            // When the client recorded no error, the callback gets code -1 and a null message.
            int code = -1;
            String message = null;
            if (error != null) {
                code = error.code;
                message = error.message;
            }
            callback.onError(code, message);
            return;
        }
        String str = NetworkUtils2.readStreamToString(reader);
        AppLogger.info("cloud", "DoNotificationCheck response = " + str);
        // An empty string is passed along too; parseResponse later turns it into a null result.
        callback.onSuccess(str);
    }
}
