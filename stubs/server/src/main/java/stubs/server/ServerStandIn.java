/*
 * Server stand-in (stubs/server, not part of the app): one small HTTP server on the JDK's own
 * com.sun.net.httpserver that replaces the app maker's servers, which cannot be reached here.
 * It serves the web API (/oauth, /v2/...), the content update (/q/update.php), the startup
 * message (/q/startup.php), the two web view pages (/webview/...) and, for every avatar and image,
 * the static placeholder stubs/server/placeholder.png. API state lives in memory (ApiState); content
 * comes from the data file stubs/server/data.json (ContentStore). The app's *.example hosts reach it through the hosts
 * file stubs/hosts given to the JVM as -Djdk.net.hosts.file, with this server on port 80.
 *
 * Port: main argument 1, else system property stubs.server.port, else 80. Data file: main
 * argument 2, else stubs/server/data.json from the working directory; the placeholder image lies
 * beside it. It binds 127.0.0.1 only.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerStandIn {

    public static final int DEFAULT_PORT = 80;
    public static final String PORT_PROPERTY = "stubs.server.port";
    private static final String DATA_PATH = "stubs/server/data.json";
    private static final String AVATAR_BASE_URL = "http://api.sampledev.example/avatar/";
    private static final int COMMENTS_PAGE_SIZE = 10;

    private final HttpServer server;
    private final ExecutorService executor;
    private final ContentStore content;
    private final ApiState api;
    private final byte[] placeholderPng;
    private final Gson gson = new Gson();

    private ServerStandIn(int port, File dataFile) throws IOException {
        content = ContentStore.load(dataFile);
        api = new ApiState(AVATAR_BASE_URL, 3600L, COMMENTS_PAGE_SIZE);
        placeholderPng = Files.readAllBytes(new File(dataFile.getParentFile(), "placeholder.png").toPath());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) with the default data file. */
    public static ServerStandIn start(int port) throws IOException {
        return start(port, new File(DATA_PATH));
    }

    public static ServerStandIn start(int port, File dataFile) throws IOException {
        return new ServerStandIn(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The suggestion texts received for the app id, oldest first (nothing reads them over HTTP). */
    public List<String> suggestions(String applicationId) {
        return api.suggestions(applicationId);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        File dataFile = args.length > 1 ? new File(args[1]) : new File(DATA_PATH);
        final ServerStandIn standIn = start(port, dataFile);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                standIn.stop();
            }
        });
        System.out.println("ServerStandIn listening on 127.0.0.1:" + standIn.getPort() + " with data " + dataFile.getAbsolutePath());
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/oauth")) {
                if (requirePost(exchange, method)) handleOauth(exchange);
            } else if (path.equals("/v2/user/profile")) {
                if (requirePost(exchange, method)) handleProfile(exchange);
            } else if (path.equals("/v2/comments/add")) {
                if (requirePost(exchange, method)) handleCommentAdd(exchange);
            } else if (path.equals("/v2/comments/list")) {
                if (requirePost(exchange, method)) handleCommentsList(exchange);
            } else if (path.equals("/v2/collection/suggest")) {
                if (requirePost(exchange, method)) handleSuggestion(exchange);
            } else if (path.equals("/q/update.php")) {
                handleUpdate(exchange);
            } else if (path.equals("/q/startup.php")) {
                handleStartup(exchange);
            } else if (path.equals("/webview/moreApplications.php")) {
                String app = query(exchange).get("app");
                sendHtml(exchange, appListPage("More applications", app == null ? "" : app));
            } else if (path.equals("/webview/index.php")) {
                sendHtml(exchange, appListPage("Applications", ""));
            } else if ((path.startsWith("/avatar/") || path.startsWith("/img/")) && path.endsWith(".png")) {
                send(exchange, 200, "image/png", placeholderPng);
            } else {
                sendError(exchange, 404, "not_found", "No such path: " + path);
            }
        } catch (RuntimeException e) {
            sendError(exchange, 500, "server_error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    // region web API

    private void handleOauth(HttpExchange exchange) throws IOException {
        JsonObject body = readJson(exchange);
        if (body == null) return;
        String grantType = ContentStore.str(body, "grant_type");
        ApiState.Grant grant;
        if ("password".equals(grantType)) {
            String username = ContentStore.str(body, "username");
            String password = ContentStore.str(body, "password");
            String provider = ContentStore.str(body, "provider");
            if (username.isEmpty() || password.isEmpty() || provider.isEmpty()) {
                sendError(exchange, 400, "invalid_request", "username, password and provider are required");
                return;
            }
            // The password is only checked for being non-empty and is not passed on to the login,
            // so any non-empty password gets tokens for that provider and username; an OAuth 2.0
            // password grant checks the credentials instead.
            grant = api.login(provider, username);
        } else if ("refresh_token".equals(grantType)) {
            grant = api.refresh(ContentStore.str(body, "refresh_token"));
            if (grant == null) {
                sendError(exchange, 400, "invalid_grant", "Unknown refresh token");
                return;
            }
        } else {
            sendError(exchange, 400, "unsupported_grant_type", "grant_type must be password or refresh_token");
            return;
        }
        JsonObject response = new JsonObject();
        response.addProperty("access_token", grant.accessToken);
        response.addProperty("token_type", "Bearer");
        response.addProperty("expires_in", grant.expiresIn);
        response.addProperty("refresh_token", grant.refreshToken);
        // The scope is a fixed string, whatever the request asked for.
        response.addProperty("scope", "profile comments suggestions");
        response.addProperty("user_id", grant.user.id);
        sendJson(exchange, 200, response);
    }

    private void handleProfile(HttpExchange exchange) throws IOException {
        ApiState.User caller = authorize(exchange);
        if (caller == null) return;
        JsonObject body = readJson(exchange);
        if (body == null) return;
        String id = ContentStore.str(body, "id");
        ApiState.User user = id.isEmpty() ? caller : api.userById(id);
        if (user == null) {
            sendError(exchange, 404, "not_found", "Unknown user " + id);
            return;
        }
        JsonObject response = new JsonObject();
        response.addProperty("id", user.id);
        response.addProperty("nick", user.nick);
        response.addProperty("pictureUrl", user.pictureUrl);
        sendJson(exchange, 200, response);
    }

    private void handleCommentAdd(HttpExchange exchange) throws IOException {
        ApiState.User user = authorize(exchange);
        if (user == null) return;
        JsonObject body = readJson(exchange);
        if (body == null) return;
        String postId = ContentStore.str(body, "postId");
        String text = ContentStore.str(body, "text");
        if (postId.isEmpty() || text.trim().isEmpty()) {
            sendError(exchange, 400, "invalid_request", "postId and text are required");
            return;
        }
        ApiState.Comment comment = api.addComment(user, content.appIdOfQuote(postId), postId, text);
        JsonObject response = new JsonObject();
        response.addProperty("returnValue", comment.id);
        sendJson(exchange, 200, response);
    }

    private void handleCommentsList(HttpExchange exchange) throws IOException {
        // Anyone may read the comments (the app lists them before login); a token that is sent must be valid.
        if (exchange.getRequestHeaders().containsKey("Authorization") && authorize(exchange) == null) return;
        JsonObject body = readJson(exchange);
        if (body == null) return;
        String postId = ContentStore.str(body, "postId");
        String pageText = ContentStore.str(body, "page");
        int page;
        try {
            page = pageText.isEmpty() ? 1 : Integer.parseInt(pageText.trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (postId.isEmpty() || page < 1) {
            sendError(exchange, 400, "invalid_request", "postId and a page from 1 are required");
            return;
        }
        ApiState.CommentsPage result = api.listComments(postId, page);
        JsonArray comments = new JsonArray();
        for (ApiState.Comment comment : result.comments) {
            JsonObject item = new JsonObject();
            item.addProperty("id", comment.id);
            item.addProperty("applicationId", comment.applicationId);
            item.addProperty("quoteId", comment.quoteId);
            item.addProperty("user", comment.user);
            item.addProperty("text", comment.text);
            item.addProperty("creationTime", comment.creationTime);
            item.addProperty("nick", comment.nick);
            item.addProperty("avatar", comment.avatar);
            comments.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("comments", comments);
        response.addProperty("totalPages", result.totalPages);
        response.addProperty("totalComments", result.totalComments);
        response.addProperty("pageSize", result.pageSize);
        sendJson(exchange, 200, response);
    }

    private void handleSuggestion(HttpExchange exchange) throws IOException {
        if (authorize(exchange) == null) return;
        JsonObject body = readJson(exchange);
        if (body == null) return;
        String applicationId = ContentStore.str(body, "applicationId");
        String text = ContentStore.str(body, "text");
        if (applicationId.isEmpty() || text.trim().isEmpty()) {
            sendError(exchange, 400, "invalid_request", "applicationId and text are required");
            return;
        }
        JsonObject response = new JsonObject();
        response.addProperty("returnValue", api.addSuggestion(applicationId, text));
        sendJson(exchange, 200, response);
    }

    /** The user of the request's Bearer token; answers 401 and returns null when there is none. */
    private ApiState.User authorize(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String prefix = "bearer ";
        ApiState.User user = null;
        if (header != null && header.length() > prefix.length()
                && header.substring(0, prefix.length()).equalsIgnoreCase(prefix)) {
            user = api.userForAccessToken(header.substring(prefix.length()).trim());
        }
        if (user == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            sendError(exchange, 401, "unauthorized", header == null ? "Missing Bearer token" : "Invalid or expired token");
        }
        return user;
    }

    // endregion

    // region content

    private void handleUpdate(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String app = query.get("app");
        String command = query.get("command");
        String since = query.get("updatesSince");
        if (app == null || app.isEmpty()) {
            sendError(exchange, 400, "invalid_request", "app is required");
            return;
        }
        if (!"Quotes50".equals(command)) {
            sendError(exchange, 400, "invalid_request", "Unknown command " + command);
            return;
        }
        long updatesSince = -1L;
        if (since != null && !since.isEmpty()) {
            try {
                updatesSince = Long.parseLong(since.trim());
            } catch (NumberFormatException e) {
                sendError(exchange, 400, "invalid_request", "updatesSince must be epoch seconds");
                return;
            }
        }
        sendJson(exchange, 200, content.buildUpdate(app, updatesSince));
    }

    private void handleStartup(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String app = query.get("app");
        String language = query.get("language");
        JsonObject message = app == null || language == null ? new JsonObject() : content.startupMessage(app, language);
        sendJson(exchange, 200, message);
    }

    /**
     * A small page listing the data file's apps except excludeAppId. Each link carries
     * blank=true so the app opens it outside its web view.
     */
    private String appListPage(String title, String excludeAppId) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(escapeHtml(title)).append("</title></head><body><h1>")
                .append(escapeHtml(title)).append("</h1><ul>");
        for (JsonObject app : content.applications()) {
            if (excludeAppId.equals(ContentStore.str(app, "applicationId"))) {
                continue;
            }
            String url = ContentStore.str(app, "canvasurl");
            String link = url + (url.contains("?") ? "&" : "?") + "blank=true";
            html.append("<li><a href=\"").append(escapeHtml(link)).append("\">")
                    .append(escapeHtml(ContentStore.str(app, "applicationTitle"))).append("</a></li>");
        }
        html.append("</ul></body></html>");
        return html.toString();
    }

    // endregion

    // region HTTP helpers

    private boolean requirePost(HttpExchange exchange, String method) throws IOException {
        if ("POST".equalsIgnoreCase(method)) {
            return true;
        }
        exchange.getResponseHeaders().set("Allow", "POST");
        sendError(exchange, 405, "method_not_allowed", "Use POST");
        return false;
    }

    /** The request body as a JSON object; answers 400 and returns null when it is not one. */
    private JsonObject readJson(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject json = null;
        try {
            json = gson.fromJson(body, JsonObject.class);
        } catch (JsonParseException e) {
            json = null;
        }
        if (json == null) {
            sendError(exchange, 400, "invalid_request", "Body must be a JSON object");
        }
        return json;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    private void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private void sendError(HttpExchange exchange, int status, String error, String description) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        sendJson(exchange, status, json);
    }

    private static void sendHtml(HttpExchange exchange, String html) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // endregion
}
