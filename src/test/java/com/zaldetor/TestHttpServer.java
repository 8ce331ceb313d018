/*
 * Loopback HTTP server for tests. It records each request line and body and answers every path
 * with status 200 and the current reply bytes. The handler runs on the server's threads, so the
 * shared lists are copy-on-write and the reply field is volatile. url() gives the base address,
 * await polls the recorded lines, and close stops the server.
 */
package com.zaldetor;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A small HTTP server on 127.0.0.1 that records each request and answers with a fixed body. */
public class TestHttpServer implements AutoCloseable {
    /**
     * Entries look like "GET /path?query". Copy-on-write lets a test thread iterate while the
     * handler adds entries.
     */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Each body is added after its request line.
     */
    public final List<byte[]> bodies = new CopyOnWriteArrayList<byte[]>();
    /**
     * Volatile so a reply set by the test thread is seen by the handler thread. It defaults to
     * "1".
     */
    public volatile byte[] reply = "1".getBytes();
    private final HttpServer server;

    public TestHttpServer() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every path.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                // The request body is read to the end before the response is sent.
                in.transferTo(body);
            }
            bodies.add(body.toByteArray());
            // With this server, a length of 0 means chunked encoding, so an empty reply is sent as
            // a chunked body with no data.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public String url() {
        // Reports the port the system actually assigned.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Waits up to 10 s for a request whose line contains the text. */
    public String await(String text) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s limit.
        for (int i = 0; i < 200; i++) {
            // Every recorded line is searched, so a request made before the call also matches.
            for (String r : requests) {
                if (r.contains(text)) {
                    return r;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request with " + text + " in " + requests);
    }

    @Override
    public void close() {
        // Stops without waiting for exchanges still in progress.
        server.stop(0);
    }
}
