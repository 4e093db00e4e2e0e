package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the game's own server, which cannot be had here: a small HTTP server on this
 * machine, at the address that the app's "server_url" setting names. It keeps one record per user
 * (the X-User-Id header): each POST under /user/ stores its form fields in that record and answers
 * the whole record as JSON. It keeps every request it received.
 */
public class GameServer {
    public record Request(String path, String deviceId, String userId, Map<String, String> form) {
    }

    public final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    private final HttpServer server;

    public GameServer(String address) throws IOException {
        URI uri = URI.create(address);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/user/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] keyValue = pair.split("=", 2);
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        String userId = exchange.getRequestHeaders().getFirst("X-User-Id");
        received.add(new Request(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("X-Device-Id"), userId, form));
        int code = 400;
        String answer = "{\"error\":\"no user id\"}";
        if (userId != null) {
            Map<String, String> user = users.computeIfAbsent(userId, id -> new ConcurrentHashMap<>(Map.of("userId", id)));
            user.putAll(form);
            code = 200;
            answer = new JSONObject(user).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
