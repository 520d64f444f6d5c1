package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement for the app's servers, which can't be had here (tcm.example, medicine.example,
 * app.example, api.example, reader.example, img.example and the video-address service). It runs on
 * a loopback port; the app reaches it as an HTTP proxy (the JVM's http.proxyHost and http.proxyPort),
 * so every host the app names lands here with its full URL. Requests to /sgtcm are dispatched by
 * their "op" parameter, everything else by path prefix (longest first). Each area registers its
 * handlers in a class of this package (AccountOps, RecordOps, ToolOps, BookOps, MediaOps) with a
 * static register(StubServer); the state it keeps (accounts, cases, notes, ...) lives in memory
 * for the life of the server, and searchable content is read from the JSON files in stubs/server/data.
 */
public class StubServer {

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** One request as the app sent it: host, path, query and form parameters, body. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        public final byte[] body;

        Request(String method, String host, String path, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String value = params.get(name);
            return value == null ? def : value;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (Exception e) {
                return def;
            }
        }
    }

    /** An answer: a status, a content type and the bytes. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(JsonElement json) {
            return new Response(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(String contentType, String text) {
            return new Response(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }

        public static Response notFound() {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final Gson GSON = new Gson();
    private static final String[] AREAS = {"AccountOps", "RecordOps", "ToolOps", "BookOps", "MediaOps"};

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, Handler> ops = new TreeMap<String, Handler>();
    private final TreeMap<String, Handler> paths = new TreeMap<String, Handler>();
    private final Map<String, JsonElement> data = new TreeMap<String, JsonElement>();

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        for (String area : AREAS) {
            try {
                Class.forName("stubserver." + area).getMethod("register", StubServer.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                // an area without a handler class serves nothing
            } catch (Exception e) {
                throw new IOException("registering " + area, e);
            }
        }
    }

    /**
     * Starts the server on 127.0.0.1:port, with its data read from dataDir (stubs/server/data).
     */
    public static StubServer start(int port, File dataDir) throws IOException {
        StubServer stubServer = new StubServer(port, dataDir);
        stubServer.server.start();
        log("listening on 127.0.0.1:" + port);
        return stubServer;
    }

    public void stop() {
        server.stop(0);
    }

    public void op(String op, Handler handler) {
        ops.put(op, handler);
    }

    /**
     * Several areas may serve one prefix (the suggestion service, /tcm_sugg, answers each area's
     * reqtypes): each handler answers what it knows and returns null to pass the request on.
     */
    public void path(String prefix, final Handler handler) {
        final Handler before = paths.get(prefix);
        if (before == null) {
            paths.put(prefix, handler);
            return;
        }
        paths.put(prefix, new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                Response response = handler.handle(request);
                return response != null ? response : before.handle(request);
            }
        });
    }

    /** The parsed content of stubs/server/data/NAME.json, read once. */
    public synchronized JsonElement data(String name) {
        JsonElement element = data.get(name);
        if (element == null) {
            try {
                byte[] bytes = Files.readAllBytes(new File(dataDir, name + ".json").toPath());
                element = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("no data file " + name, e);
            }
            data.put(name, element);
        }
        return element;
    }

    public File dataDir() {
        return dataDir;
    }

    public static JsonObject ok() {
        JsonObject object = new JsonObject();
        object.addProperty("code", "ok");
        return object;
    }

    public static JsonObject error(int errno) {
        JsonObject object = new JsonObject();
        object.addProperty("code", "error");
        object.addProperty("errno", errno);
        return object;
    }

    public static void log(String message) {
        System.out.println("[stub-server] " + message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        String target = exchange.getRequestURI().toString();
        try {
            Request request = parse(exchange);
            response = dispatch(request);
        } catch (Exception e) {
            log("failed " + target + ": " + e);
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        log(exchange.getRequestMethod() + " " + target + " -> " + response.status);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(response.body);
        out.close();
    }

    private Request parse(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        Request request = new Request(exchange.getRequestMethod(), host, uri.getRawPath(), body.toByteArray());
        for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey(), header.getValue().get(0));
        }
        parseParams(uri.getRawQuery(), request.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    static void parseParams(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                params.put(key, value);
            }
        }
    }

    private Response dispatch(Request request) throws Exception {
        String op = request.param("op");
        if (op != null && request.path.startsWith("/sgtcm")) {
            Handler handler = ops.get(op);
            if (handler == null) {
                log("no handler for op " + op);
                return Response.json(error(0));
            }
            return handler.handle(request);
        }
        for (String prefix : paths.descendingKeySet()) {
            if (request.path.startsWith(prefix)) {
                Response response = paths.get(prefix).handle(request);
                if (response != null) {
                    return response;
                }
            }
        }
        String lower = request.path.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.contains("/thumb/")) {
            // every other image the app shows is the same plain placeholder
            return Response.bytes("image/png", Files.readAllBytes(new File(dataDir, "placeholder.png").toPath()));
        }
        return Response.notFound();
    }

    /** Starts the server alone: java stubserver.StubServer [port] [dataDir]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dir);
    }
}
