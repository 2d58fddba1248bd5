/*
 * Checks both watchers with one synchronous run call per check. The IP/port watcher passes its
 * object to the handler only once no one listens on the port. The URL watcher prints "Connected"
 * for a URL that answers 200, and for a 404 or a refused connection it passes its message to the
 * handler. Each handler is lost::add, so the list keeps the calls in order.
 */
package com.syvelio.at.utils.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.syvelio.at.utils.Output;
import com.syvelio.at.utils.StandIns;

class ConnectionWatcherTest {

    private final List<Object> lost = new ArrayList<>();

    @Test
    void ipPortWatcherCallsHandlerOnlyWhenNothingListens() throws Exception {
        ServerSocket listener = new ServerSocket(0);
        ConnectionWatcherIPPort watcher = new ConnectionWatcherIPPort("localhost", listener.getLocalPort(), "holder", lost::add);
        watcher.run();
        assertEquals(List.of(), lost);
        // Closing the listener frees the port, so the watcher's next connection attempt fails.
        listener.close();
        watcher.run();
        assertEquals(List.of("holder"), lost);
    }

    @Test
    void urlWatcherPrintsConnectedOrCallsHandler() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/ok", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        try (Output out = new Output()) {
            new ConnectionWatcherURL(base + "/ok", "Not Connected", lost::add).run();
            assertTrue(out.text().contains("Connected\n"));
            // A 404 comes back as a code rather than an exception, yet run still counts it as
            // lost.
            assertEquals(404, ConnectionWatcherURL.getResponseCode(base + "/missing"));
            new ConnectionWatcherURL(base + "/missing", "Not Connected", lost::add).run();
            assertEquals(List.of("Not Connected"), lost);
        } finally {
            server.stop(0);
        }
        // Nothing listens on a port handed out by freePort, so the connection is refused:
        // getResponseCode throws IOException and run calls the handler a second time.
        String nobody = "http://localhost:" + StandIns.freePort() + "/";
        assertThrows(IOException.class, () -> ConnectionWatcherURL.getResponseCode(nobody));
        new ConnectionWatcherURL(nobody, "Not Connected", lost::add).run();
        assertEquals(List.of("Not Connected", "Not Connected"), lost);
    }
}
