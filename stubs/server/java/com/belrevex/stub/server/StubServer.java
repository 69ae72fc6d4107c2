/*
 * Stand-in for the SDK's own backend, which cannot be had here: a small in-memory server on the JDK's
 * com.sun.net.httpserver with only the endpoints the SDK calls. GlobalApi and OverseaApi put them in the
 * routing table; their answers are computed from the request, the settings file and the Store.
 * Runs on its own with the port as its argument (README), or inside tests through start(port).
 */
package com.belrevex.stub.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public final class StubServer {
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Function<Request, Object>> routes = new LinkedHashMap<>();
    private volatile Settings settings = Settings.load();
    private volatile Store store = new Store();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("stub server listening on port " + args[0]);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        GlobalApi.register(server);
        OverseaApi.register(server);
        server.route("GET", "/pay/{orderId}", r -> server.store().purchasePage(r.path("orderId")));
        server.http.start();
        return server;
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public void stop() {
        http.stop(0);
    }

    /** Reloads the settings file and empties the store, as a fresh start does. */
    public void reset() {
        settings = Settings.load();
        store = new Store();
    }

    public Settings settings() {
        return settings;
    }

    public Store store() {
        return store;
    }

    /**
     * Adds an endpoint; a {name} segment of the path, or its start before a fixed ending, matches any one
     * segment (or its start). An answer that is a String is sent as an HTML page, any other as JSON.
     */
    void route(String method, String path, Function<Request, Object> answer) {
        routes.put(method + " " + path, answer);
    }

    /** The answer of ok, or of refused with the reason when the request is malformed or names an unknown channel. */
    static Object either(Supplier<Object> ok, Function<String, Object> refused) {
        try {
            return ok.get();
        } catch (RuntimeException e) {
            return refused.apply(String.valueOf(e.getMessage()));
        }
    }

    /** A JSON object from keys and values in turn. */
    static JsonObject json(Object... keysAndValues) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return GSON.toJsonTree(map).getAsJsonObject();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            Object answer = null;
            for (Map.Entry<String, Function<Request, Object>> route : routes.entrySet()) {
                Map<String, String> vars = match(route.getKey(), request);
                if (vars != null) {
                    answer = route.getValue().apply(new Request(exchange, vars));
                    break;
                }
            }
            boolean page = answer instanceof String;
            byte[] body = (page ? (String) answer : GSON.toJson(answer == null ? json("msg", "no endpoint " + request) : answer)).getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> match(String pattern, String request) {
        String[] want = pattern.split("/", -1);
        String[] got = request.split("/", -1);
        if (want.length != got.length) {
            return null;
        }
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < want.length; i++) {
            int end = want[i].indexOf('}');
            if (want[i].startsWith("{") && got[i].endsWith(want[i].substring(end + 1))) {
                vars.put(want[i].substring(1, end), got[i].substring(0, got[i].length() - want[i].length() + end + 1));
            } else if (!want[i].equals(got[i])) {
                return null;
            }
        }
        return vars;
    }

    /** One request as the endpoints read it: path variables, query parameters, headers, client address. */
    static final class Request {
        private final HttpExchange exchange;
        private final Map<String, String> vars;
        private final Map<String, String> query = new HashMap<>();

        Request(HttpExchange exchange, Map<String, String> vars) {
            this.exchange = exchange;
            this.vars = vars;
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }

        String path(String name) {
            return vars.get(name);
        }

        String query(String name) {
            return query.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String clientIp() {
            return exchange.getRemoteAddress().getAddress().getHostAddress();
        }
    }
}
