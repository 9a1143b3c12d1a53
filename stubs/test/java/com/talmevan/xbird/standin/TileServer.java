/*
 * Stand-in for the map tile servers (outside servers are not reached): an HTTP server on
 * 127.0.0.1 with a free port that answers every request with a small PNG tile and counts them.
 */
package com.talmevan.xbird.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

public class TileServer implements AutoCloseable {

    /** A 1x1 PNG. */
    private static final byte[] TILE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer server;
    public final AtomicInteger requests = new AtomicInteger();

    public TileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, TILE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(TILE);
            }
        });
        server.start();
    }

    /** A URL pattern for the app's tile sources: layer, x, y and zoom. */
    public String pattern() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/vt/lyrs=%s&x=%d&y=%d&z=%d";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
