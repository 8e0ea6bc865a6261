package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The cloud-config node of res/xml/url.xml (POST /cfg, and /cfg/test in debug builds): keeps the
 * device JSON the app posts in lastRequest and answers with stubs/server/cloud-config.json.
 * status other than 200 (-Dcloud.status=500 in the start command) answers with that code alone.
 */
public class CloudConfigHandler implements HttpHandler {
    static final String CONFIG = "stubs/server/cloud-config.json";
    public static volatile String lastRequest;
    public static volatile int status = Integer.getInteger("cloud.status", 200);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        lastRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (status != 200) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] answer = Files.readAllBytes(Paths.get(CONFIG));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
