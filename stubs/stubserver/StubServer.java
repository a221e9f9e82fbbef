/*
 * Stand-in for the app's servers, which can't be had here (see README): a small HTTP server on
 * 127.0.0.1 (JDK HttpServer). Each area of the app's servers is one handler, registered under the
 * path prefix it serves. The start command and the tests run it; the app finds it through the
 * system property "belveria.server" (its base URL), never through a fixed address.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

    public static final String PROPERTY = "belveria.server";

    private final HttpServer server;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stubserver");
                thread.setDaemon(true);
                return thread;
            }
        }));
    }

    /** Starts a server on the given port (0: any free one) and points the app at it. */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        PlatformApi.registerOn(stub);
        stub.register("/dtm/", new DtmHandler());
        stub.register("/geocoding/", new GeocodingHandler());
        stub.register("/sso/", new SsoHandler(stub));
        stub.register(TileHandler.PATH, new TileHandler());
        stub.server.start();
        System.setProperty(PROPERTY, stub.getUrl());
        return stub;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    void register(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }
}
