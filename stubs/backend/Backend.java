/*
 * Stand-in for the app's backend (the game's server, which can't be had here). It answers each
 * request path with a JSON file from the folder given at its start (/user/login/ -> FOLDER/user/login.json,
 * 404 when there is none) and prints each request with its form fields.
 *
 * Run: java stubs/backend/Backend.java FOLDER [PORT]   (PORT defaults to 8080, on 127.0.0.1)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class Backend {

    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
            }
            Path file = folder.resolve(path.replaceAll("^/+|/+$", "") + ".json").normalize();
            boolean found = file.startsWith(folder) && Files.isRegularFile(file);
            System.out.println(exchange.getRequestMethod() + " " + path + " " + form + (found ? "" : " -> 404"));
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + " answering from " + folder.toAbsolutePath());
    }
}
