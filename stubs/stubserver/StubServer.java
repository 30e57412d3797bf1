// Stand-in for the SDK's server and the game's token server, which can't be had: a small HTTP server on
// 127.0.0.1 (com.sun.net.httpserver) keeping everything in memory. This core routes requests, checks the
// SqRequestBean sign of POSTs, answers {"state","msg","data"} JSON and keeps every request's params per path;
// LoginApi, PayApi and RoleApi register the other endpoints.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public interface Handler {
        Reply handle(Map<String, String> params) throws Exception;
    }

    public static class Reply {
        final int status;
        final String body;
        final String contentType;

        Reply(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    /** token -> uid, shared by the login and pay endpoints. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    private final int port;
    private final String appKey;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> signed = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(int port, String appKey) {
        this.port = port;
        this.appKey = appKey;
        post("/sdk/active", new Handler() {
            @Override
            public Reply handle(Map<String, String> p) {
                if (isEmpty(p.get("pid")) || isEmpty(p.get("gid"))) {
                    return fail(10002, "params error");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("dev", p.get("dev"));
                return ok(data);
            }
        });
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    public String getAppKey() {
        return appKey;
    }

    /** A form POST; its sign is checked before h runs. */
    public void post(String path, Handler h) {
        routes.put("POST " + path, h);
        signed.put("POST " + path, true);
    }

    /** A GET with query params; no sign. */
    public void get(String path, Handler h) {
        routes.put("GET " + path, h);
        signed.put("GET " + path, false);
    }

    public String issueToken(String uid) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        tokens.put(token, uid);
        return token;
    }

    /** Params of every request that reached path, oldest first. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = requests.get(path);
        if (list == null) {
            requests.putIfAbsent(path, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
            list = requests.get(path);
        }
        return list;
    }

    public static Reply ok(Map<String, Object> data) {
        return result(0, "success", data);
    }

    public static Reply fail(int state, String msg) {
        return result(state, msg, new LinkedHashMap<String, Object>());
    }

    public static Reply text(String body, String contentType) {
        return new Reply(200, body, contentType);
    }

    private static Reply result(int state, String msg, Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", state);
        m.put("msg", msg);
        m.put("data", data);
        return new Reply(200, json(m), "application/json; charset=utf-8");
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String key = ex.getRequestMethod() + " " + path;
        Handler h = routes.get(key);
        Reply reply;
        if (h == null) {
            reply = new Reply(404, "not found", "text/plain; charset=utf-8");
        } else {
            String form = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery() : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = parseForm(form);
            requests(path).add(params);
            if (signed.get(key) && !sign(params).equals(params.get("sign"))) {
                reply = fail(10001, "sign error");
            } else {
                try {
                    reply = h.handle(params);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = new Reply(500, String.valueOf(e), "text/plain; charset=utf-8");
                }
            }
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // SqRequestBean.generateSign: sorted "k=v" of all params but sign, joined by "&", then "&" + app key, md5
    private String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.append('&').append(appKey);
        try {
            return hex(MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return params;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** JSON text of a Map, List, String, Number, Boolean or null. */
    public static String json(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof Number || o instanceof Boolean) {
            return o.toString();
        }
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) o) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 18480,
                args.length > 1 ? args[1] : "YOUR_APP_KEY");
        LoginApi.register(s);
        PayApi.register(s);
        RoleApi.register(s);
        s.start();
        System.out.println("StubServer on http://127.0.0.1:" + s.getPort());
    }
}
