// Local replacement for the app's servers (cloud config, speed-test download, weather): a small HTTP
// server on this machine, started by the start command (AppStart) and by the tests that need it.
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class LocalServer {
    /** The port the app's server settings (res/xml/url.xml, the download and weather URLs) point at. */
    public static final int PORT = 18080;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/download/", new DownloadHandler());
        server.createContext("/cfg", new CloudConfigHandler());
        server.createContext("/weather/", new WeatherHandler());
        server.start();
    }
}
