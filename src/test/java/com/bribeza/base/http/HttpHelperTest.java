/*
 * Fetches a file through HttpHelper from an HTTP server on the loopback address. The server
 * refuses a request with no Cookie header with a 403 that sets two cookies, and answers a request
 * that carries cookies with a one-byte body. The test checks that the final result is the 200 and
 * records the Cookie header of each request in order.
 */
package com.bribeza.base.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Files fetched the way downloads fetch them, from a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHelperTest {
    private HttpServer server;

    @After
    public void close() {
        // Only set once the test has created the server, so a test that fails earlier leaves
        // nothing to stop.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void aRefusalSettingTwoCookiesIsAskedAgainWithBoth() throws Exception {
        List<String> cookies = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back later from getAddress for the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            // String.valueOf turns a missing header into "null", so the first, cookieless request
            // shows up as that word.
            cookies.add(String.valueOf(cookie));
            if (cookie == null) {
                exchange.getResponseHeaders().add("Set-Cookie", "a=1; Path=/");
                exchange.getResponseHeaders().add("Set-Cookie", "b=2; Path=/");
                // A length of -1 sends the 403 with no body.
                exchange.sendResponseHeaders(403, -1);
            } else {
                exchange.sendResponseHeaders(200, 1);
                exchange.getResponseBody().write('x');
            }
            exchange.close();
        });
        server.start();

        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
        HttpResult result = HttpHelper.fetchWithRedirects(HttpHelper.openConnection(url), 0, 0, 0, null, null, "GET", null, null, 0);

        assertEquals(200, result.responseCode);
        // One cookieless request, then one retry with both cookies joined in a single header.
        assertEquals("[null, a=1; b=2;]", cookies.toString());
        result.connection.close();
    }
}
