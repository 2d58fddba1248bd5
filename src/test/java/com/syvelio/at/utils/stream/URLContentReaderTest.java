/*
 * Checks that URLContentReader.read fetches a URL whose path holds a space and returns the body
 * decoded as UTF-8, and that correctPersianChar percent-encodes Persian text.
 */
package com.syvelio.at.utils.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class URLContentReaderTest {

    @Test
    void readsContentOfAUrlWithSpaces() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The server echoes the raw request path, so the response shows how the space went
            // over the wire.
            byte[] body = ("path " + exchange.getRequestURI().getRawPath() + "\nسلام").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The space arrives as %20, and the trailing newline, which the body lacks, shows that
            // read ends every line with one.
            assertEquals("path /my%20page\nسلام\n",
                    URLContentReader.read("http://localhost:" + server.getAddress().getPort() + "/my page"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void encodesPersianTextForAUrl() throws Exception {
        // Each Persian letter becomes its two UTF-8 bytes in %XX form, and the space becomes %20
        // rather than +.
        assertEquals("%D8%B9%D9%84%DB%8C%20%D8%B1%D8%B6%D8%A7", URLContentReader.correctPersianChar("علی رضا"));
    }
}
