package com.jalvavo.speedtest.netmaster.codec;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One request over HttpURLConnection. execute() sends it and returns the status code; the body
 * of a successful response is then read through a ChunkReader.
 */
public class HttpRequest {
    private static final int TIMEOUT_MILLIS = 15000;

    private final HttpURLConnection connection;
    private final byte[] body;

    HttpRequest(String url, String method, Map<String, String> headers, byte[] body) throws IOException {
        this.body = body;
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    int execute() throws IOException {
        if (body != null) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return connection.getResponseCode();
    }

    String getMessage() throws IOException {
        return connection.getResponseMessage();
    }

    ChunkReader getReader() throws IOException {
        return new ChunkReader(connection, connection.getInputStream());
    }

    void disconnect() {
        connection.disconnect();
    }

    /**
     * Reads the response body chunk by chunk; close() ends the connection.
     */
    public static class ChunkReader implements Closeable {
        private final HttpURLConnection connection;
        private final InputStream in;

        ChunkReader(HttpURLConnection connection, InputStream in) {
            this.connection = connection;
            this.in = in;
        }

        /**
         * Returns the number of bytes read into buffer, or -1 at the end of the body.
         */
        public int read(byte[] buffer) throws IOException {
            return in.read(buffer);
        }

        @Override
        public void close() {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connection.disconnect();
        }
    }
}
