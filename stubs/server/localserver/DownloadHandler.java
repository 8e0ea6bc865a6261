package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The speed test's download (GET /download/...): a generated file of SIZE bytes sent with its
 * Content-Length at about RATE bytes per second, so the app measures the bytes that really arrive.
 * status other than 200 (-Ddownload.status=503 in the start command) answers with that code and
 * no file: the app's failed-download path.
 */
public class DownloadHandler implements HttpHandler {
    public static final int SIZE = 2 * 1024 * 1024;
    public static final int RATE = 2 * 1024 * 1024;
    public static volatile int status = Integer.getInteger("download.status", 200);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().close();
        if (status != 200) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, SIZE);
        byte[] chunk = new byte[16 * 1024];
        long start = System.nanoTime();
        try (OutputStream out = exchange.getResponseBody()) {
            for (int sent = 0; sent < SIZE; sent += chunk.length) {
                long due = start + sent * 1_000_000_000L / RATE;
                long wait = due - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                }
                out.write(chunk, 0, Math.min(chunk.length, SIZE - sent));
                out.flush();
            }
        } catch (InterruptedException | IOException e) {
            exchange.close();
        }
    }
}
