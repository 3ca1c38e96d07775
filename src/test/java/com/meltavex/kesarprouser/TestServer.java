/*
 * Runs a JDK HTTP server on a free local port and points VolleyApi at it through the server system
 * property, which stop clears again. Tests fill answers or files before a request is made. The
 * handler thread records each request's path and decoded form. count, last and waitFor read those
 * records from the test thread.
 */
package com.meltavex.kesarprouser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** A backend on 127.0.0.1 for the tests: answers each path as set in answers and records each form. */
public class TestServer {

    /**
     * Concurrent maps, because tests write them from the test thread while the handler thread
     * reads them.
     */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * paths and forms grow together under the paths lock, so index i in both belongs to one
     * request; last depends on that pairing.
     */
    public final List<String> paths = new ArrayList<>();
    public final List<Map<String, String>> forms = new ArrayList<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 makes the system pick a free port, which is read back below to build the
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getPath drops any query string, so requests are recorded and answered by path alone.
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = new HashMap<>();
            // An empty body splits to one empty string, and any pair without = is dropped. The
            // limit of 2 keeps later = signs in the value: a=b=c maps a to b=c.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
            }
            synchronized (paths) {
                paths.add(path);
                forms.add(form);
            }
            String answer = answers.get(path);
            boolean found = files.containsKey(path) || answer != null;
            // A file body wins over a text answer for the same path. A path with neither gets not
            // found with status 404, which VolleyApi reports as Server error 404.
            byte[] body = files.containsKey(path) ? files.get(path) : (found ? answer : "not found").getBytes(StandardCharsets.UTF_8);
            // HttpServer treats a length of 0 as a chunked reply, so an empty answer still goes
            // out with status 200.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public String url(String path) {
        return System.getProperty("server") + path;
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for open exchanges; clearing the property
        // sends later requests to the real urls again.
        server.stop(0);
        System.clearProperty("server");
    }

    /** How many requests reached path. */
    public int count(String path) {
        synchronized (paths) {
            return Collections.frequency(paths, path);
        }
    }

    /** The form of the last request to path, or null. */
    public Map<String, String> last(String path) {
        synchronized (paths) {
            int i = paths.lastIndexOf(path);
            // lastIndexOf picks the most recent request, such as the second login attempt in
            // HomeActivityTest.
            return i < 0 ? null : forms.get(i);
        }
    }

    /** Runs the main looper until condition holds (replies from Volley arrive there), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before the check so replies already queued are delivered first, and the
            // condition is tested once more before the deadline error.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The short sleep lets Volley's network threads make progress between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
