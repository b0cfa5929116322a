/*
 * Stand-in for the app's backend (API, passport, m-host and help/static hosts). The app maps every
 * request's scheme and host onto baseUrl() and keeps the path; this server answers from an
 * in-memory Store seeded from stubs/server/seed.json. JDK HttpServer plus fastjson only.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServer {

    /** One endpoint: computes the reply's data (or a Raw body) from the request and the store. */
    public interface Api {
        Object call(Req r);
    }

    /** A reply sent as it is, without the envelope (static files, whole-body JSON). */
    static final class Raw {
        final String body;
        final String type;
        /** A file's bytes (patches), sent instead of body when set. */
        byte[] bytes;

        Raw(String body, String type) {
            this.body = body;
            this.type = type;
        }

        static Raw file(byte[] bytes, String type) {
            Raw r = new Raw("", type);
            r.bytes = bytes;
            return r;
        }

        static Raw json(Object o) {
            return new Raw(JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect), "application/json");
        }
    }

    /** An error reply: errorCode, errorMessage and optional data. */
    static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, String message) {
            this(code, message, null);
        }

        Fail(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private static final class Route {
        final boolean login;
        final Api api;

        Route(boolean login, Api api) {
            this.login = login;
            this.api = api;
        }
    }

    private final HttpServer server;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();
    private volatile String downtime;

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(null); // one dispatcher thread: requests run one at a time
        AccountApi.register(this);
        BidApi.register(this);
        HoldingApi.register(this);
        MoneyApi.register(this);
        InfoApi.register(this);
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port, Store.load());
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent for a purpose ("login" for voice codes, else securitysms' method), or null. */
    public String smsCode(String purpose) {
        String[] c = store.codes.get(purpose);
        return c == null ? null : c[0];
    }

    /** Maintenance: while a message is set, every request is answered with errorCode 699 and it. */
    public void setDowntime(String message) {
        downtime = message;
    }

    /** Shows a web login QR code, as the website's login page does, and returns its content. */
    public String webLoginCode() {
        String key = "https://passport.lendco.example/connect/barcode?key=" + Store.randomHex(8);
        store.obj("qrLogins").put(key, "shown");
        return key;
    }

    /** The id of the user who confirmed a web login code, or its state (shown, scanned). */
    public String webLoginState(String key) {
        return store.obj("qrLogins").getString(key);
    }

    /** Publishes an app release, which version/check then offers; forced when older apps must update. */
    public void release(String version, int versionCode, boolean forced) {
        JSONObject v = store.obj("version");
        v.put("version", version);
        v.put("versionCode", versionCode);
        v.put("minVersionCode", forced ? versionCode : v.getIntValue("minVersionCode"));
    }

    /**
     * Publishes a hot patch for an app version (and channel, "" for all, and API level): patch/search.do
     * lists it with its file's md5 and download address, patch/file/NAME serves the file.
     */
    public void publishPatch(String version, String channel, int level, String name, byte[] content) {
        store.arr("patches").add(Store.o("id", String.valueOf(store.nextId()), "name", name, "version", version,
                "channel", channel, "level", level, "status", 1, "order", store.arr("patches").size(),
                "md5", Store.md5Hex(content), "downloadUrl", "https://app.lender.example/app/patch/file/" + name));
        store.files.put(name, content);
    }

    /** Turns the advertisement that banner/advertise announces on or off. */
    public void showAdvertise(boolean show) {
        store.obj("advertise").put("show", show ? 1 : 0);
    }

    /** Whether the signed-in user has agreed to an agreement ("huli" or "huaxia"). */
    public boolean agreed(String agreementType) {
        return store.obj("agreements").getBooleanValue(agreementType);
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.baseUrl());
    }

    /** Registers a path (without the leading "/" or "/app/"); a path ending in "/" matches a prefix. */
    void on(String path, boolean login, Api api) {
        (path.endsWith("/") ? prefixRoutes : routes).put(path, new Route(login, api));
    }

    private Route find(String key) {
        Route r = routes.get(key);
        if (r != null) {
            return r;
        }
        for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
            if (key.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        String type = "application/json";
        byte[] file = null;
        int status = 200;
        try {
            String path = ex.getRequestURI().getRawPath();
            String key = path.replaceFirst("^/+", "");
            Route route = find(key);
            if (route == null && key.startsWith("app/")) {
                key = key.substring(4);
                route = find(key);
            }
            Req req = new Req(key, ex, store, readParams(ex));
            Object out;
            if (downtime != null) {
                out = new Fail(699, downtime);
            } else if (route == null) {
                status = 404;
                out = new Fail(404, "接口不存在: " + path);
            } else {
                try {
                    if (route.login) {
                        req.user();
                    }
                    out = route.api.call(req);
                } catch (Fail f) {
                    out = f;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    out = new Fail(1, "请求参数错误");
                }
            }
            if (req.session() != null) {
                ex.getResponseHeaders().set("x-auth-token", req.session());
            }
            if (out instanceof Raw) {
                body = ((Raw) out).body;
                type = ((Raw) out).type;
                file = ((Raw) out).bytes;
            } else {
                JSONObject env = new JSONObject(true);
                if (out instanceof Fail) {
                    Fail f = (Fail) out;
                    env.put("errorCode", f.code);
                    env.put("errorMessage", f.getMessage());
                    env.put("data", f.data);
                } else {
                    env.put("errorCode", 0);
                    env.put("errorMessage", "");
                    env.put("data", out);
                }
                body = JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = "{\"errorCode\":500,\"errorMessage\":\"server error\"}";
        }
        byte[] bytes = file != null ? file : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Query and form parameters merged; the form wins on a clash. */
    private static Map<String, String> readParams(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (buf.size() > 0 && (ct == null || !ct.contains("json"))) {
            parseForm(buf.toString(StandardCharsets.UTF_8), p);
        } else if (buf.size() > 0) {
            JSONObject o = JSON.parseObject(buf.toString(StandardCharsets.UTF_8));
            for (String k : o.keySet()) {
                p.put(k, o.getString(k));
            }
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
