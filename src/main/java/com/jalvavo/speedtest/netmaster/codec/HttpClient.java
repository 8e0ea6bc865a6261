package com.jalvavo.speedtest.netmaster.codec;

import android.content.Context;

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
     * The package-key query has no node in res/xml/url.xml, so it reports an error at once.
     */
    public static void request(Context context, String key, HttpCallback callback) {
        callback.onError(-1, "no node for the package-key query");
    }
}
