/*
 * Stand-in for the map tile servers (outside servers are not reached): an HTTP server on
 * 127.0.0.1 with a free port that answers every request with a small PNG tile and counts them. A
 * caller can hold the answers back, or make them fail.
 */
package com.talmevan.xbird.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TileServer implements AutoCloseable {

    /** A 1x1 PNG. */
    private static final byte[] TILE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer server;
    public final AtomicInteger requests = new AtomicInteger();
    /** When set, every request is answered with an error. */
    public volatile boolean failing;
    private volatile CountDownLatch gate = new CountDownLatch(0);

    public TileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failing) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, TILE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(TILE);
            }
        });
        server.start();
    }

    /** Holds every answer back until release. */
    public void hold() {
        gate = new CountDownLatch(1);
    }

    public void release() {
        gate.countDown();
    }

    /** A URL pattern for the app's tile sources: layer, x, y and zoom. */
    public String pattern() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/vt/lyrs=%s&x=%d&y=%d&z=%d";
    }

    @Override
    public void close() {
        release();
        server.stop(0);
    }
}
