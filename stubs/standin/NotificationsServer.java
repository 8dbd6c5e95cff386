// Stand-in for the push part's notifications server (APIClient's base URL): an HTTP server on localhost.
// GET <base>notifications/?package_id=P returns the list [{"id": ..., "data": ...}] stored for P;
// POST (the same JSON list as body) adds to it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class NotificationsServer {
    private final Map<String, JsonArray> stored = new HashMap<>();
    private HttpServer server;

    public NotificationsServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v0/notifications/", this::handle);
        server.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v0/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String packageId = "";
        for (String param : exchange.getRequestURI().getQuery().split("&")) {
            if (param.startsWith("package_id=")) {
                packageId = param.substring("package_id=".length());
            }
        }
        JsonArray list = stored.computeIfAbsent(packageId, k -> new JsonArray());
        if ("POST".equals(exchange.getRequestMethod())) {
            list.addAll(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonArray());
        }
        byte[] body = list.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
