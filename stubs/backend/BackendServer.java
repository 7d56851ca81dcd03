/*
 * Stand-in for the app's backend server (its REST API and socket events), which can't be had here.
 * It runs on 127.0.0.1, keeps all state in memory, computes every answer from the requests it is
 * sent, and is seeded only with the catalogue in catalogue.json (countries, settings, cities ...).
 * REST: the JDK's HttpServer; socket events: netty-socketio (socket.io protocol v3).
 */
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class BackendServer {

    /** Error codes the server answers with; the app shows the string error_code_<code>. */
    public static final int ERROR_INVALID_TOKEN = 451;
    public static final int ERROR_NOT_FOUND = 404;
    public static final int ERROR_BAD_REQUEST = 400;

    /** One endpoint: computes the answer from the request. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** What a route gets: the JSON body, the query string, multipart text parts and files. */
    public static class Request {
        public final String path;
        public final JSONObject body = new JSONObject();
        public final Map<String, byte[]> files = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String get(String key) {
            return body.optString(key, null);
        }
    }

    /** An answer that is not a success: success=false with an error code. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code) {
            super("error " + code);
            this.code = code;
        }
    }

    final JSONObject catalogue;
    /** Registered riders by id. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /**
     * Trips by id, as JSON with the app's Trip keys plus user_id, provider_id, trip_service (the
     * city type's rates), total_waiting_time and path ([lat, lng] points); the trip routes fill it,
     * the history routes read it.
     */
    public final Map<String, JSONObject> trips = new LinkedHashMap<>();
    /** Every request the server answered, newest last, as "path body". */
    public final List<String> requests = new ArrayList<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final SocketIOServer socket;
    private final int socketPort;

    private BackendServer() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        AuthRoutes.register(this);
        BookingRoutes.register(this);
        ParcelRoutes.register(this);
        HistoryRoutes.register(this);
        PaymentRoutes.register(this);
        AccountRoutes.register(this);
        TripRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        try (ServerSocket free = new ServerSocket(0)) {
            socketPort = free.getLocalPort();
        }
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(socketPort);
        socket = new SocketIOServer(configuration);
        socket.start();
    }

    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort;
    }

    public void stop() {
        http.stop(0);
        socket.stop();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public Route route(String path) {
        return routes.get(path);
    }

    public JSONObject catalogue() {
        return catalogue;
    }

    /** Sends a socket event to every connected client. */
    public void emit(String event, JSONObject data) {
        socket.getBroadcastOperations().sendEvent(event, toMap(data));
    }

    /** Registers a rider as the register endpoint does; tests use it to begin signed in. */
    public JSONObject registerRider(String firstName, String lastName, String email, String phone,
                                    String countryPhoneCode, String password) throws Exception {
        Request request = new Request("user/register");
        request.body.put("first_name", firstName).put("last_name", lastName).put("email", email).put("phone", phone)
                .put("country_phone_code", countryPhoneCode).put("password", password).put("login_by", "manual");
        return users.get(((JSONObject) routes.get("user/register").handle(request)).getJSONObject("user").getString("_id"));
    }

    /** The rider a request is made for: its user_id and token must match a session. */
    public JSONObject rider(Request request) throws Failure {
        JSONObject user = users.get(request.get("user_id"));
        if (user == null || !user.optString("token").equals(request.get("token"))) {
            throw new Failure(ERROR_INVALID_TOKEN);
        }
        return user;
    }

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** The time now as the app reads the server's times: UTC, in milliseconds. */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Request request = new Request(path);
        byte[] answer;
        int status = 200;
        try {
            parse(exchange, request);
            Route route = routes.get(path);
            if (route == null) {
                status = 404;
                answer = new byte[0];
            } else {
                Object result;
                try {
                    synchronized (this) {
                        result = route.handle(request);
                    }
                } catch (Failure failure) {
                    result = new JSONObject().put("success", false).put("error_code", failure.code);
                }
                answer = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        synchronized (requests) {
            requests.add(path + " " + request.body);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Reads the query string, then a JSON body or the parts of a multipart body. */
    private static void parse(HttpExchange exchange, Request request) throws IOException, JSONException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                request.body.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        byte[] data = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String text = new String(data, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=")) {
                    request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    request.body.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (data.length > 0) {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                request.body.put(key, json.get(key));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** netty-socketio sends plain maps and lists as JSON. */
    static Object toMap(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject json = (JSONObject) value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toMap(json.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toMap(((JSONArray) value).opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
