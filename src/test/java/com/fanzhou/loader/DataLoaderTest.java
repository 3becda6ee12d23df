/*
 * Checks the request DataLoader builds from a Bundle against an in-process HTTP server on the
 * loopback address. A bundle with only a URL is expected to go out as a GET, and one that also
 * carries a fieldsMap as a form POST. Each test gets a fresh server from start() and loses it in
 * stop(), so base holds a new port every time. The failure test expects a missing URL and an HTTP
 * 500 to come back as results with status 0, not as exceptions or null.
 */
package com.fanzhou.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** The request that a loader's args describe: GET, form POST, and the failures it reports. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // The loop stops when read returns -1 or 0; the whole request body is collected so it
            // can be echoed back.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // The reply is a result-1 envelope whose data is the method, a space, then the raw
            // body, e.g. a GET with no body gives data "GET ", which the first test matches
            // including the closing quote.
            String reply = "{\"result\":1,\"data\":\"" + exchange.getRequestMethod() + " " + body.toString("UTF-8") + "\"}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.createContext("/fail", exchange -> {
            // A length of -1 sends no body, so the loader sees only the 500 status.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // The port is only known after the server is bound, so base is built from the live
        // address.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void fieldsMakeAFormPostAndNoFieldsAGet() throws Exception {
        Bundle get = new Bundle();
        get.putString("url", base + "/echo");
        // A URL alone must yield a GET with an empty body.
        assertTrue(DataLoader.load(get).contains("\"GET \""));

        Bundle post = new Bundle();
        post.putString(DataLoader.DATA_URL, base + "/echo");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("name", "a b");
        post.putSerializable("fieldsMap", fields);
        // The value "a b" is form-encoded, so only the "name=a" prefix is matched and the encoding
        // of the space is not pinned down.
        assertTrue(DataLoader.load(post).contains("POST name=a"));
    }

    @Test
    public void failuresBecomeAFailedResultNotNull() {
        Bundle noUrl = new Bundle();
        // With no URL at all, loadInBackground is expected to return a Result with status 0 rather
        // than throw.
        Result result = new DataLoader(RuntimeEnvironment.getApplication(), noUrl).loadInBackground();
        assertEquals(0, result.getStatus());

        Bundle serverError = new Bundle();
        serverError.putString("url", base + "/fail");
        TData<String> data = new DepDataLoader<>(RuntimeEnvironment.getApplication(), serverError, String.class).loadInBackground();
        assertEquals(0, data.getResult());
        // The error message for a failing status is expected to be "HTTP " followed by the code.
        assertEquals("HTTP 500", data.getErrorMsg());
    }
}
