// Stand-in for the app's API server (which can't be had): a small in-memory HTTP server that answers the
// endpoints of com.fenvolin.feelike.net.AppDataService with JSON as the app's BaseResult and beans read it.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes "METHOD /path/{param}" to handlers. Every answer is {status, message, data} with status 0 for
 * success; a request that needs a login and carries no valid token gets HTTP 401.
 * Run alone: java apiserver.ApiServer [port] (default 8080, the app's default API address).
 */
public class ApiServer {

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A failed answer: the handler throws it and the client gets {status, message}. */
    public static class Fail extends RuntimeException {
        final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: path params, query and form fields, the JSON body and the logged-in user. */
    public static class Call {
        public final Map<String, String> params = new HashMap<>();
        public JsonElement body;
        public Store.User user;
        public String token;

        public String str(String name) {
            return params.get(name);
        }

        public String need(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                throw new Fail(1, "缺少参数 " + name);
            }
            return v;
        }

        public int num(String name, int def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        public <T> T body(Class<T> type) {
            return body == null ? null : GSON.fromJson(body, type);
        }
    }

    public interface Handler {
        Object handle(Call call);
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean login;
        final Handler handler;

        Route(String method, String path, boolean login, Handler handler) {
            this.method = method;
            this.login = login;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuffer re = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(re, "([^/]+)");
            }
            m.appendTail(re);
            pattern = Pattern.compile(re.toString());
        }
    }

    public final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    /** Requests being answered, and all requests so far: a test waits on them for the app's calls to end. */
    public final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    public final java.util.concurrent.atomic.AtomicInteger calls = new java.util.concurrent.atomic.AtomicInteger();

    public ApiServer() {
        UserApi.register(this);
        AccountApi.register(this);
        ProfileApi.register(this);
        SocialApi.register(this);
        UploadApi.register(this);
        CircleApi.register(this);
        ImApi.register(this);
    }

    /** A route open to anyone. */
    public void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    /** A route for a logged-in user (call.user is set). */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    /** Starts on the port (0: a free one) of this machine's loopback address; returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> counted(ex, () -> serve(ex)));
        server.createContext(UploadApi.PATH, ex -> counted(ex, () -> UploadApi.serve(store, ex)));
        server.start();
        return url();
    }

    private interface Exchange {
        void run() throws IOException;
    }

    private void counted(HttpExchange ex, Exchange exchange) throws IOException {
        calls.incrementAndGet();
        busy.incrementAndGet();
        try {
            exchange.run();
        } finally {
            busy.decrementAndGet();
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Route route = null;
            Matcher m = null;
            for (Route r : routes) {
                m = r.pattern.matcher(path);
                if (r.method.equals(ex.getRequestMethod()) && m.matches()) {
                    route = r;
                    break;
                }
            }
            if (route == null) {
                code = 404;
                answer.put("status", 404);
                answer.put("message", "no such endpoint: " + ex.getRequestMethod() + " " + path);
            } else {
                Call call = new Call();
                for (int i = 0; i < route.names.size(); i++) {
                    call.params.put(route.names.get(i), m.group(i + 1));
                }
                parseForm(ex.getRequestURI().getRawQuery(), call.params);
                String body = read(ex.getRequestBody());
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.contains("json") && !body.isEmpty()) {
                    call.body = JsonParser.parseString(body);
                } else {
                    parseForm(body, call.params);
                }
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                call.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
                call.user = store.userByToken(call.token);
                if (route.login && call.user == null) {
                    code = 401;
                    answer.put("status", 401);
                    answer.put("message", "登录已失效");
                } else {
                    Object data;
                    synchronized (store) {
                        data = route.handler.handle(call);
                    }
                    answer.put("status", 0);
                    answer.put("message", "ok");
                    answer.put("data", data);
                }
            }
        } catch (Fail f) {
            answer.put("status", f.status);
            answer.put("message", f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            answer.put("status", 500);
            answer.put("message", String.valueOf(e));
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer();
        System.out.println("API server stand-in at " + api.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
