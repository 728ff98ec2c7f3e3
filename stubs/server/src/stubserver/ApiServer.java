/*
 * Stand-in for the club's API server, which can't be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver) whose state is seeded from data/seed.json and kept in memory. Each route
 * does the work of the real endpoint from the request and that state, answering in the JSON
 * shapes that the app's models read. Tests start it in-process; `main` starts it on its own.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    /** What a route is handed: the path parameters, the query, the headers and the body. */
    public static class Call {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        /** The query as sent, for parameters that repeat (e.g. child_guests_ages[]). */
        public String rawQuery;
        public Headers headers;
        public JsonElement body;

        public String param(String name) {
            return params.get(name);
        }
    }

    /** A route's answer: a status and a JSON body. */
    public static class Reply {
        final int status;
        final JsonElement body;
        /** A body sent as is instead of JSON (files), with its content type. */
        final byte[] raw;
        final String contentType;

        public Reply(int status, JsonElement body) {
            this(status, body, null, null);
        }

        Reply(int status, JsonElement body, byte[] raw, String contentType) {
            this.status = status;
            this.body = body;
            this.raw = raw;
            this.contentType = contentType;
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    /** The state, seeded from data/seed.json. */
    final JsonObject db;
    /** Member tokens issued at login, each with its member's user id. */
    final Map<String, String> sessions = new HashMap<>();
    /** The text messages sent to phones, each {phone, text}, oldest first. */
    public final List<String[]> sms = new ArrayList<>();
    /** The headers of the last request, as the server received them. */
    volatile Headers lastHeaders;

    public ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        Catalog.register(this);
        Accounts.register(this);
        Home.register(this);
        Checkouts.register(this);
        Memberships.register(this);
        Payments.register(this);
        Search.register(this);
        Support.register(this);
        FirstAccess.register(this);
        Profile.register(this);
        Bookings.register(this);
        Booking.register(this);
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Thrown by a route to answer with an error. */
    static class Refusal extends Exception {
        final Reply reply;

        Refusal(int status, String message, String category) {
            super(message);
            this.reply = error(status, message, category);
        }
    }

    /** The pre-login token the app holds (native-lib reads the same setting). */
    static String interfaceToken() {
        String token = System.getProperty("candeias.interface.token", System.getenv("CANDEIAS_INTERFACE_TOKEN"));
        return token != null ? token : "interface-local";
    }

    /** The bearer token of the request's "token" header, or null. */
    static String bearer(Call call) {
        String header = call.headers.getFirst("token");
        String prefix = "Authorization: Bearer ";
        return header != null && header.startsWith(prefix) ? header.substring(prefix.length()) : null;
    }

    /** Refuses a call that carries neither the pre-login token nor a member's token. */
    void requireToken(Call call) throws Refusal {
        String token = bearer(call);
        if (token == null || !(token.equals(interfaceToken()) || sessions.containsKey(token))) {
            throw new Refusal(401, "Token inválido.", null);
        }
    }

    /** The user id of the member whose token the call carries; refuses a call without one. */
    String requireMember(Call call) throws Refusal {
        String token = bearer(call);
        if (token == null || token.equals(interfaceToken())) {
            throw new Refusal(401, "Entre com sua conta para continuar.", null);
        }
        String userId = sessions.get(token);
        if (userId == null) {
            throw new Refusal(401, "Sua sessão foi encerrada neste dispositivo. Entre novamente.", "INVALID_DEVICE");
        }
        return userId;
    }

    /** Like requireMember, and refuses a member acting on another user's id (from the path). */
    String requireSelf(Call call, String userId) throws Refusal {
        String member = requireMember(call);
        if (!member.equals(userId)) {
            throw new Refusal(403, "Acesso não permitido para este usuário.", null);
        }
        return member;
    }

    /** The live state, for tests that stand in for what happens outside the server (a payment made). */
    public JsonObject state() {
        return db;
    }

    public Headers lastHeaders() {
        return lastHeaders;
    }

    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, body);
    }

    /** A reply whose body is the bytes given, e.g. an image file. */
    static Reply file(int status, String contentType, byte[] bytes) {
        return new Reply(status, null, bytes, contentType);
    }

    static Reply error(int status, String message, String category) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        if (category != null) {
            body.addProperty("category", category);
        }
        return new Reply(status, body);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            lastHeaders = exchange.getRequestHeaders();
            reply = dispatch(exchange);
        } catch (Exception e) {
            reply = error(500, "Erro interno: " + e, null);
        }
        byte[] bytes = reply.raw != null ? reply.raw : new Gson().toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.raw != null ? reply.contentType : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Reply dispatch(HttpExchange exchange) throws Exception {
        URI uri = exchange.getRequestURI();
        String version = exchange.getRequestHeaders().getFirst("versao");
        if (version != null && db.has("minimum_app_version") && Integer.parseInt(version) < db.get("minimum_app_version").getAsInt()) {
            return error(410, "Esta versão do app não é mais aceita. Atualize o app para continuar.", null);
        }
        String[] path = uri.getPath().split("/");
        for (Route route : routes) {
            if (!route.method.equals(exchange.getRequestMethod()) || route.segments.length != path.length) {
                continue;
            }
            Call call = new Call();
            boolean matches = true;
            for (int i = 0; i < path.length && matches; i++) {
                String segment = route.segments[i];
                if (segment.startsWith(":")) {
                    call.params.put(segment, URLDecoder.decode(path[i], StandardCharsets.UTF_8));
                } else {
                    matches = segment.equals(path[i]);
                }
            }
            if (!matches) {
                continue;
            }
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    call.query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            call.rawQuery = uri.getRawQuery();
            call.headers = exchange.getRequestHeaders();
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            call.body = text.isEmpty() ? null : JsonParser.parseString(text);
            try {
                return route.handler.handle(call);
            } catch (Refusal refusal) {
                return refusal.reply;
            }
        }
        return error(404, "Rota desconhecida: " + exchange.getRequestMethod() + " " + uri.getPath(), null);
    }

    /** Starts the server on the port given (default 8080) until the process ends. */
    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Servidor de apoio em " + server.baseUrl());
    }
}
