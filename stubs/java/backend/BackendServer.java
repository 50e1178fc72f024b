// Stand-in for the app's REST backend (the CAS ticket service, the user/persona API and the other
// REST hosts the app's URL builder names): a small HTTP server on loopback that keeps its state in
// memory. Tests start it in-process; `java -cp target/classes:<deps> backend.BackendServer [port]`
// starts it on its own (port 8080 by default). The app reaches it through the system property
// gartabex.backend.url (ServiceUrlBuilder.backendUrl), set to baseUrl().
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every base URL of the app may point at {@link #baseUrl()}: the paths of the different hosts do
 * not clash. Routes are matched by method and a regular expression on the path (without the
 * leading "/"); groups of the expression are handed to the handler.
 */
public final class BackendServer {

    /** The endpoint groups; a part adds its own class here. */
    public static final List<Class<? extends Endpoints>> MODULES = List.of(
            // first: its balances route answers before the account group's placeholder one
            backend.store.StoreEndpoints.class,
            AccountEndpoints.class,
            MediaEndpoints.class,
            backend.messaging.MessagingEndpoints.class,
            backend.contacts.ContactEndpoints.class,
            backend.calls.CallEndpoints.class,
            backend.communities.CommunityEndpoints.class,
            TptnEndpoints.class,
            MvnoEndpoints.class,
            OlderAppEndpoints.class);

    /** The service folders of the app's backend URL setting, taken off before routing. */
    public static final String SERVICE_FOLDERS = "^(md|cas|ums|rps|mns|mhs|vhs|mvno|bs/v1|api)/";

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A handler answers one request. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** One incoming request. */
    public static final class Call {
        public final String method;
        public final String path;
        public final String[] groups;
        public final Map<String, List<String>> query;
        public final Map<String, String> headers;
        public final String body;
        /** The body as sent, for binary uploads. */
        public final byte[] raw;

        Call(String method, String path, String[] groups, Map<String, List<String>> query, Map<String, String> headers, byte[] raw) {
            this.method = method;
            this.path = path;
            this.groups = groups;
            this.query = query;
            this.headers = headers;
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
        }

        public String group(int i) {
            return groups[i - 1];
        }

        public String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> params(String name) {
            List<String> values = query.get(name);
            return values == null ? new ArrayList<>() : values;
        }

        /** Header lookup ignoring case. */
        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public JsonObject json() {
            if (body == null || body.trim().isEmpty()) {
                return new JsonObject();
            }
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        public String string(String member) {
            JsonObject json = json();
            return json.has(member) && !json.get(member).isJsonNull() ? json.get(member).getAsString() : null;
        }
    }

    /** An answer: status, JSON (or plain, or binary) body and extra headers. */
    public static final class Reply {
        public final int status;
        public final String body;
        public final byte[] bytes;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
            this.bytes = body.getBytes(StandardCharsets.UTF_8);
        }

        public Reply(int status, byte[] bytes, String contentType) {
            this.status = status;
            this.body = "";
            this.bytes = bytes;
            headers.put("Content-Type", contentType);
        }

        public static Reply json(int status, Object body) {
            return new Reply(status, body == null ? "" : (body instanceof String ? (String) body : GSON.toJson(body)));
        }

        public static Reply ok(Object body) {
            return json(200, body);
        }

        public static Reply status(int status) {
            return new Reply(status, "");
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<Class<?>, Endpoints> modules = new HashMap<>();
    private final Map<String, Object> shared = new ConcurrentHashMap<>();
    private final List<String> log = new ArrayList<>();
    private HttpServer server;
    /** How far the server's clock (each answer's Date) runs ahead of the host's: time passed in a test. */
    private volatile long passedMillis;

    public BackendServer() {
        for (Class<? extends Endpoints> type : MODULES) {
            try {
                Endpoints endpoints = type.getDeclaredConstructor().newInstance();
                modules.put(type, endpoints);
                endpoints.register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot build " + type, e);
            }
        }
    }

    /** The running instance of an endpoint group, e.g. to read or seed its state in a test. */
    public <T extends Endpoints> T module(Class<T> type) {
        return type.cast(modules.get(type));
    }

    /** State several groups share (e.g. the accounts), by name. */
    @SuppressWarnings("unchecked")
    public <T> T shared(String name, java.util.function.Supplier<T> create) {
        return (T) shared.computeIfAbsent(name, k -> create.get());
    }

    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    public synchronized BackendServer start(int port) throws IOException {
        // a new server keeps no purchases or balances of an earlier one's users (their ids repeat)
        backend.store.StoreLedger.reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public BackendServer start() throws IOException {
        return start(0);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL ending in "/", as the app's URL builder joins its paths to it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Time passes at the server: the time its answers carry moves on by the duration, as the phone's clock does in the test. */
    public void passTime(java.time.Duration duration) {
        passedMillis += duration.toMillis();
    }

    /** "METHOD path" of every request served, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
            // The app's URL setting puts each service under its own folder (cas/, ums/, api/...).
            path = path.replaceFirst(SERVICE_FOLDERS, "");
            synchronized (this) {
                log.add(method + " " + path);
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            byte[] body = read(exchange.getRequestBody());
            reply = Reply.status(404);
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!m.matches()) {
                    continue;
                }
                pathKnown = true;
                if (!route.method.equals(method)) {
                    continue;
                }
                String[] groups = new String[m.groupCount()];
                for (int i = 0; i < groups.length; i++) {
                    groups[i] = m.group(i + 1) == null ? null : URLDecoder.decode(m.group(i + 1), "UTF-8");
                }
                reply = route.handler.handle(new Call(method, path, groups, query(exchange.getRequestURI().getRawQuery()), headers, body));
                pathKnown = false;
                break;
            }
            if (pathKnown) {
                reply = Reply.status(405);
            }
        } catch (Exception e) {
            reply = Reply.json(500, "{\"error\":\"" + e + "\"}");
        }
        byte[] bytes = reply.bytes;
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.getResponseHeaders().set("Date", new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US) {{
            setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        }}.format(new java.util.Date(System.currentTimeMillis() + passedMillis)));
        for (Map.Entry<String, String> e : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, List<String>> query(String raw) throws IOException {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend replacement listening on " + server.baseUrl());
    }
}
