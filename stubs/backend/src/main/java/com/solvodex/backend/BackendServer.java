/*
 * Backend replacement for the Solvodex client: one small HTTP server on 127.0.0.1 that stands in
 * for both servers the app talks to, the tour operator's backend (AppService, AuthService,
 * RawUrlService and CpAnalyticsService under /v1/<operator code>/, plus the chat mark-read call
 * under /v1/admin/) and the chat service (TwistService under /api/v3/). It does the real work on
 * an in-memory store loaded from backend-data.json (BackendStore); nothing is kept on disk.
 * It also stands in for Branch's link service (the session start, /v1/install and /v1/open), on
 * the TLS port (Branch's SDK takes only an https API address).
 *
 * The same endpoints are served over HTTPS on a second port (-Dbackend.tlsPort, 8788) with the
 * self-signed certificate for 127.0.0.1 in backend-tls.p12 (password "changeit"), which the app's
 * clients trust through javax.net.ssl.trustStore.
 *
 * Start:  mvn -q -pl stubs/backend compile exec:java [-Dbackend.port=8787] [-Dbackend.tlsPort=8788]   (from the project root)
 * Tests:  BackendServer server = BackendServer.start(BackendServer.DEFAULT_PORT); ... server.stop();
 */
package com.solvodex.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    public static final int DEFAULT_PORT = 8787;
    public static final int DEFAULT_TLS_PORT = 8788;

    private static final Pattern CLIENT_PATH = Pattern.compile("/v1/([^/]+)/client/(.*)");
    private static final Pattern NUMBER_PATH = Pattern.compile("(\\d+)");
    /** The image base of the settings: each image address under it answers a PNG. */
    private static final String IMAGES = "/files/images/";

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ExecutorService executor;
    private final BackendStore store;

    private BackendServer(int port, int tlsPort, BackendStore store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), tlsPort), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        tlsServer.setExecutor(executor);
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        store.resolveFileLinks(rootUrl());
    }

    /**
     * Starts on 127.0.0.1 with the bundled data; port 0 takes a free port. HTTPS listens on
     * -Dbackend.tlsPort (8788).
     */
    public static BackendServer start(int port) throws IOException {
        try (InputStream data = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            return new BackendServer(port, Integer.getInteger("backend.tlsPort", DEFAULT_TLS_PORT), new BackendStore(data));
        }
    }

    /** The default provider's TLS: under Robolectric that is Conscrypt, as for the app's clients. */
    private static SSLContext sslContext() throws IOException {
        char[] password = "changeit".toCharArray();
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-tls.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the host root: the chat base URL. */
    public String rootUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** "https://127.0.0.1:<TLS port>/", the link service's address for Branch.setAPIUrl. */
    public String tlsRootUrl() {
        return "https://127.0.0.1:" + tlsServer.getAddress().getPort() + "/";
    }

    /** "http://127.0.0.1:<port>/v1/", the backend base URL; the operator code follows it. */
    public String backendBaseUrl() {
        return rootUrl() + "v1/";
    }

    public String operatorCode() {
        return store.operatorCode();
    }

    /** The e-mails that would have been sent, oldest first, each "address link". */
    public List<String> outbox() {
        return store.outbox();
    }

    /** The analytics events uploaded so far, each with the uploading user. */
    public List<JsonObject> analyticsEvents() {
        return store.analyticsEvents();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", DEFAULT_PORT);
        BackendServer server = start(port);
        System.out.println("[backend] serving on " + server.rootUrl() + " and https://127.0.0.1:"
                + server.tlsServer.getAddress().getPort() + "/ (backend " + server.backendBaseUrl()
                + ", operator code " + server.operatorCode() + ", links " + server.tlsRootUrl() + "); Ctrl-C stops it");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Object answer = route(exchange);
            if (answer instanceof byte[]) {
                boolean image = exchange.getRequestURI().getPath().startsWith(IMAGES);
                send(exchange, 200, image ? "image/png" : "text/plain; charset=utf-8", (byte[]) answer);
            } else {
                send(exchange, 200, "application/json", gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (BackendStore.Failure failure) {
            send(exchange, failure.status, "application/json", gson.toJson(failure.body).getBytes(StandardCharsets.UTF_8));
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException
                 | NullPointerException | ClassCastException e) {
            // A body or parameter of the wrong shape.
            JsonObject error = BackendStore.message("detail", "Bad request: " + e.getMessage());
            send(exchange, 400, "application/json", gson.toJson(error).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private Object route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());

        if (method.equals("GET") && path.startsWith(IMAGES)) {
            byte[] png = store.image(path.substring(IMAGES.length()));
            if (png == null) throw notFound();
            return png;
        }
        if (method.equals("GET") && path.startsWith("/files/")) {
            String content = store.file(path.substring("/files/".length()));
            if (content == null) throw notFound();
            return content.getBytes(StandardCharsets.UTF_8);
        }
        if (path.startsWith("/api/v3/") && method.equals("POST")) {
            return twist(path.substring("/api/v3/".length()), exchange);
        }
        if (path.equals("/v1/admin/concierge/chat-message-mark-read") && method.equals("POST")) {
            JsonObject body = jsonObject(exchange);
            store.markReadForCpUser(body.get("twist_thread_id").getAsString(), body.get("cp_user_id").getAsString());
            return BackendStore.message("status", "ok");
        }
        // Branch's own API rejects a request whose branch_key is missing or unknown, but here the
        // body's branch_key is never read, so any key, or none, starts a session.
        if (method.equals("POST") && (path.equals("/v1/open") || path.equals("/v1/install"))) {
            return store.openSession(jsonObject(exchange), path.equals("/v1/install"));
        }
        Matcher client = CLIENT_PATH.matcher(path);
        if (!client.matches() || !client.group(1).equals(store.operatorCode())) throw notFound();
        String endpoint = client.group(2);
        String[] parts = endpoint.split("/");

        // Sign-in calls: no session yet.
        if (method.equals("POST") && endpoint.equals("auth/check/")) {
            return store.checkUser(jsonObject(exchange));
        }
        if (method.equals("POST") && endpoint.equals("auth/magic-link/")) {
            store.createMagicLink(jsonObject(exchange), "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
            return BackendStore.message("message", "We sent you a link to sign in.");
        }
        if (method.equals("POST") && parts.length == 3 && parts[0].equals("auth") && parts[1].equals("magic-link")) {
            return store.verifyMagicCode(parts[2]);
        }
        if (method.equals("POST") && parts.length == 3 && parts[0].equals("auth") && parts[1].equals("code")) {
            return store.loginByCode(parts[2]);
        }
        if (method.equals("GET") && endpoint.equals("snapshot/")) {
            return store.snapshot();
        }

        int userId = store.userByToken(token(exchange, "Token "));
        if (method.equals("GET") && endpoint.equals("sync/")) {
            if (!query.containsKey("after")) throw new BackendStore.Failure(400, BackendStore.message("detail", "after is required"));
            return store.sync(userId, Long.parseLong(query.get("after")),
                    query.containsKey("before") ? Long.valueOf(query.get("before")) : null,
                    query.get("type"),
                    query.containsKey("limit") ? Integer.valueOf(query.get("limit")) : null,
                    query.containsKey("notifications_status") ? Integer.valueOf(query.get("notifications_status")) : null,
                    query.get("location_status"));
        }
        if (method.equals("POST") && endpoint.equals("auth/profile/")) {
            store.updateProfile(userId, jsonObject(exchange));
            return new JsonObject();
        }
        if (method.equals("GET") && endpoint.equals("auth/twilio/")) {
            return store.twilioToken(userId);
        }
        if (method.equals("POST") && endpoint.equals("auth/report-location/")) {
            return store.reportLocation(userId, jsonObject(exchange));
        }
        if (method.equals("GET") && endpoint.equals("itinerary/search")) {
            return store.searchItineraries(query.getOrDefault("q", ""));
        }
        if (method.equals("POST") && endpoint.equals("tour/search/booking/")) {
            return store.searchBooking(userId, query.getOrDefault("query", ""));
        }
        if (method.equals("POST") && endpoint.equals("tour/create/from-booking/")) {
            JsonObject body = jsonObject(exchange);
            return store.createFromBooking(userId, body.get("booking_number").getAsInt(), body.get("leading_tour").getAsInt());
        }
        if (method.equals("POST") && endpoint.equals("analytics/events/")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("stored", store.storeAnalytics(userId, json(exchange).getAsJsonArray()));
            return answer;
        }
        if (parts.length == 3 && parts[0].equals("tour") && NUMBER_PATH.matcher(parts[1]).matches()) {
            int tourId = Integer.parseInt(parts[1]);
            if (method.equals("GET") && parts[2].equals("updates")) return store.tourUpdates(userId, tourId);
            if (method.equals("POST") && parts[2].equals("update")) {
                store.updateTourSelections(userId, tourId, jsonObject(exchange));
                return new JsonObject();
            }
            if (method.equals("POST") && parts[2].equals("pre-trip-items")) {
                store.checkPreTripItems(userId, tourId, jsonObject(exchange));
                return new JsonObject();
            }
        }
        throw notFound();
    }

    private Object twist(String endpoint, HttpExchange exchange) throws IOException {
        int twistUserId = store.twistUserByKey(token(exchange, "Bearer "));
        JsonObject body = jsonObject(exchange);
        switch (endpoint) {
            case "workspaces/get_users":
                return store.twistUsers(twistUserId, body.get("id").getAsInt());
            case "channels/get":
                return store.twistChannels(twistUserId, body.get("workspace_id").getAsInt());
            case "threads/get":
                return store.twistThreads(twistUserId, body.get("channel_id").getAsInt(), limit(body));
            case "comments/get":
                return store.twistComments(twistUserId, body.get("thread_id").getAsInt(), limit(body));
            case "comments/add":
                return store.addComment(twistUserId, body.get("thread_id").getAsInt(),
                        BackendStore.string(body, "recipients"), BackendStore.string(body, "content"));
            case "threads/mark_read":
                store.markRead(twistUserId, body.get("id").getAsInt(), body.get("obj_index").getAsInt());
                return new JsonObject();
            case "threads/get_unread":
                return store.unreadThreads(twistUserId, body.get("workspace_id").getAsInt());
            default:
                throw new BackendStore.Failure(404, BackendStore.twistError(404, "Unknown method"));
        }
    }

    private static int limit(JsonObject body) {
        return body.has("limit") ? body.get("limit").getAsInt() : 100;
    }

    private static BackendStore.Failure notFound() {
        return new BackendStore.Failure(404, BackendStore.message("detail", "Not found."));
    }

    /** The credential after the scheme word of the Authorization header, or null. */
    private static String token(HttpExchange exchange, String scheme) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith(scheme) ? header.substring(scheme.length()).trim() : null;
    }

    private JsonElement json(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        JsonElement element = gson.fromJson(new String(bytes, StandardCharsets.UTF_8), JsonElement.class);
        if (element == null) throw new JsonParseException("empty body");
        return element;
    }

    private JsonObject jsonObject(HttpExchange exchange) throws IOException {
        return json(exchange).getAsJsonObject();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
        return params;
    }
}
