package com.jalvavo.speedtest.netmaster.codec;

import android.content.Context;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.nodes.NodeLoader;
import com.jalvavo.speedtest.netmaster.nodes.UrlData;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils2;

import java.io.IOException;
import java.util.Map;

/**
 * Sends requests over plain HttpURLConnection. A failed send returns null and leaves its reason
 * in getLastError() for the calling thread.
 */
public class HttpClient {

    public enum HttpMethod {
        GET, POST
    }

    /**
     * code is the HTTP status, or -1 when no response arrived.
     */
    public static class HttpError {
        public final int code;
        public final String message;

        public HttpError(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public interface HttpCallback {
        void onSuccess(String response);

        void onError(int errorCode, String errorMessage);
    }

    private static HttpClient instance;

    private final ThreadLocal<HttpError> lastError = new ThreadLocal<>();

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public HttpRequest.ChunkReader send(String url, byte[] body, Map<String, String> headers, HttpMethod method) {
        lastError.remove();
        try {
            HttpRequest request = new HttpRequest(url, method.name(), headers, body);
            int code = request.execute();
            if (code >= 200 && code < 300) {
                return request.getReader();
            }
            lastError.set(new HttpError(code, request.getMessage()));
            request.disconnect();
        } catch (IOException e) {
            lastError.set(new HttpError(-1, e.toString()));
        }
        return null;
    }

    public HttpError getLastError() {
        return lastError.get();
    }

    /**
     * Looks the key's node up in res/xml/url.xml and sends to it on a background thread, where the
     * callback is called. A key without a node reports -1 at once.
     */
    public static void request(final Context context, String key, final HttpCallback callback) {
        final UrlData node = NodeLoader.findNode(context, context.getPackageName(), key);
        if (node == null || TextUtils.isEmpty(node.getUrl())) {
            callback.onError(-1, "no node for " + key);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient client = getInstance(context);
                HttpRequest.ChunkReader reader = client.send(node.getUrl(), null, null, HttpMethod.GET);
                if (reader == null) {
                    HttpError error = client.getLastError();
                    callback.onError(error.code, error.message);
                    return;
                }
                callback.onSuccess(NetworkUtils2.readStreamToString(reader));
            }
        }).start();
    }
}
