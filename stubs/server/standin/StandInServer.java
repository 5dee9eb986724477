package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's two servers: ApiConfig.BASE_URL and the "domin" host. A small HTTP
 * server on a loopback port that serves every endpoint the app's jobs call, working on its own
 * state, which starts from stubs/server/seed.json. Answers use the app's BaseResponse envelope
 * (code 10000 is success); "{server}" in any answer becomes this server's address.
 * Routes are registered by the *Routes classes beside it, one per area.
 */
public class StandInServer {
    public static final int OK = 10000;

    /** One endpoint: returns the answer's data, a Raw answer, or throws Fail. */
    public interface Route {
        Object handle(Req req) throws Fail;
    }

    /** A refused request: the code and message of the envelope. */
    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer that is not JSON: a file, or with a failure status a refused fetch. */
    public static class Raw {
        final byte[] bytes;
        final String type;
        final int status;

        public Raw(byte[] bytes, String type) {
            this(bytes, type, 200);
        }

        public Raw(byte[] bytes, String type, int status) {
            this.bytes = bytes;
            this.type = type;
            this.status = status;
        }
    }

    /** A request: its path, query, headers and body (JSON or form). */
    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final JsonObject json;
        public final byte[] body;
        final HttpExchange exchange;

        Req(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.body = body;
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String text = new String(body, StandardCharsets.UTF_8);
            this.form = type != null && type.startsWith("application/x-www-form-urlencoded") ? parseForm(text) : new HashMap<>();
            JsonObject parsed = null;
            if (type != null && type.startsWith("application/json") && !text.isEmpty()) {
                parsed = JsonParser.parseString(text).getAsJsonObject();
            }
            this.json = parsed;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A parameter from the JSON body, the form or the query, in that order. */
        public String param(String name) {
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement e = json.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            if (form.containsKey(name)) {
                return form.get(name);
            }
            return query.get(name);
        }

        public int intParam(String name, int def) {
            String v = param(name);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        private static Map<String, String> parseForm(String raw) {
            Map<String, String> map = new HashMap<>();
            if (raw == null || raw.isEmpty()) {
                return map;
            }
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return map;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer mHttp;
    private final Map<String, Route> mRoutes = new LinkedHashMap<>();
    private final Map<String, Route> mPrefixRoutes = new LinkedHashMap<>();
    /** The server's whole state, a copy of the seed file that the routes change. */
    public JsonObject data;
    /** Login tokens and the user id each stands for. */
    public final Map<String, String> tokens = new HashMap<>();

    public StandInServer(int port) throws IOException {
        reset();
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.setExecutor(Executors.newFixedThreadPool(4));
        mHttp.createContext("/", this::serve);
        ConfigRoutes.register(this);
        UserRoutes.register(this);
        ContentRoutes.register(this);
        FileRoutes.register(this);
        WebRoutes.register(this);
        AlbumRoutes.register(this);
        LiveRoutes.register(this);
        PayRoutes.register(this);
        MyRoutes.register(this);
        MessageRoutes.register(this);
    }

    /** Back to the seed: every change made by requests is dropped. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(seedFile()), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens.clear();
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.has("token")) {
                tokens.put(user.get("token").getAsString(), user.get("userId").getAsString());
            }
        }
    }

    static Path seedFile() {
        Path here = Paths.get("stubs/server/seed.json");
        return Files.exists(here) ? here : Paths.get(System.getProperty("standin.seed", "seed.json"));
    }

    public StandInServer start() {
        mHttp.start();
        return this;
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** The address the app is pointed at, e.g. http://127.0.0.1:8123 */
    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public void route(String method, String path, Route route) {
        mRoutes.put(method + " " + path, route);
    }

    /** A route for every path under the prefix. */
    public void routePrefix(String method, String prefix, Route route) {
        mPrefixRoutes.put(method + " " + prefix, route);
    }

    // ---- state helpers shared by the routes ----

    public JsonArray array(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public JsonObject find(String arrayName, String key, String value) {
        for (JsonElement e : array(arrayName)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The user of the request's Authorization token, or null. */
    public JsonObject user(Req req) {
        String token = req.header("Authorization");
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : find("users", "userId", userId);
    }

    /** The user of the request, or a refusal when the token is missing or unknown. */
    public JsonObject requireUser(Req req) throws Fail {
        JsonObject user = user(req);
        if (user == null) {
            throw new Fail(10003, "登录已失效，请重新登录");
        }
        return user;
    }

    public String login(JsonObject user) {
        String token = "tk-" + user.get("userId").getAsString() + "-" + Long.toHexString(System.nanoTime());
        tokens.put(token, user.get("userId").getAsString());
        return token;
    }

    /** One page of a list: {data, pageCount}, pages counted from 1. */
    public static JsonObject page(JsonArray all, int page, int pageSize) {
        JsonArray items = new JsonArray();
        int from = Math.max(0, (page - 1) * pageSize);
        for (int i = from; i < Math.min(all.size(), from + pageSize); i++) {
            items.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("data", items);
        result.addProperty("pageCount", Math.max(1, (all.size() + pageSize - 1) / pageSize));
        return result;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Route route = mRoutes.get(key);
        if (route == null) {
            for (Map.Entry<String, Route> e : mPrefixRoutes.entrySet()) {
                if (key.startsWith(e.getKey())) {
                    route = e.getValue();
                }
            }
        }
        System.out.println("[stand-in] " + key);
        if (route == null) {
            send(exchange, 404, "text/plain", ("no route " + key).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject envelope = new JsonObject();
        try {
            Object result;
            synchronized (this) {
                result = route.handle(new Req(exchange, body));
            }
            if (result instanceof Raw) {
                send(exchange, ((Raw) result).status, ((Raw) result).type, ((Raw) result).bytes);
                return;
            }
            envelope.addProperty("code", OK);
            envelope.addProperty("message", "success");
            envelope.add("data", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        } catch (Fail fail) {
            envelope.addProperty("code", fail.code);
            envelope.addProperty("message", fail.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope.addProperty("code", 500);
            envelope.addProperty("message", String.valueOf(e));
        }
        String text = GSON.toJson(envelope).replace("{server}", url());
        send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in server on its own: java standin.StandInServer [port] */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("stand-in server at " + server.url());
    }
}
