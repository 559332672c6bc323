package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xy.utils.AES;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game backend at https://api.example, on a free loopback port. It answers the
 * login with the AES-encoded config of backend.json (beside this file; "${rooturl}" there becomes
 * this server's root), keeps every request it receives, and runs the goods and order calls of
 * AdReqUtils on an in-memory store. Pictures named in the config are served from this folder.
 */
public class BackendServer {
    public static final Path DIR = Paths.get("stubs", "server", "backend");

    /**
     * A request as received: method, path, decoded query, headers and body.
     */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public String body;

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    private final HttpServer server;
    private final String rootUrl;
    private final JSONObject login;
    private final JSONArray goods;
    private final Map<String, JSONObject> orders = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final AtomicInteger orderCount = new AtomicInteger();

    private BackendServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        rootUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(DIR.resolve("backend.json")), StandardCharsets.UTF_8);
        JSONObject data = new JSONObject(text.replace("${rooturl}", rootUrl));
        login = data.getJSONObject("login");
        goods = data.getJSONArray("goods");
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start() throws Exception {
        return new BackendServer();
    }

    public void stop() {
        server.stop(0);
    }

    public String rootUrl() {
        return rootUrl;
    }

    /**
     * The login answer before encoding; a caller may change it (code, gameDataVersion, config).
     */
    public JSONObject login() {
        return login;
    }

    /**
     * The requests received at this path, oldest first.
     */
    public List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    public JSONObject order(String orderSn) {
        return orders.get(orderSn);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                request.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(entry.getKey().toLowerCase(), entry.getValue().get(0));
        }
        request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(request);
        try {
            route(exchange, request);
        } catch (Exception e) {
            send(exchange, 500, e.toString());
        }
    }

    private void route(HttpExchange exchange, Request request) throws Exception {
        String path = request.path;
        if (path.equals("/app/login/login/v5")) {
            synchronized (login) {
                if (login.optJSONObject("data") != null) {
                    login.getJSONObject("data").put("timestamp", System.currentTimeMillis());
                }
                send(exchange, 200, AES.encode(login.toString()));
            }
        } else if (path.startsWith("/app/events/") || path.equals("/app/feedback/opinion")
                || path.equals("/app/login/platformCallBack") || path.equals("/paylog")) {
            send(exchange, 200, answer(200, null));
        } else if (path.equals("/api/goods/getGameGoodsByAId")) {
            JSONObject found = findGoods(request.query.get("actionId"));
            send(exchange, 200, found == null ? answer(404, null) : answer(200, found));
        } else if (path.equals("/app/payment/createLocalOrder")) {
            JSONObject body = new JSONObject(AES.decode(request.body));
            JSONObject found = findGoods(body.getString("actionId"));
            if (found == null) {
                send(exchange, 200, answer(404, null));
                return;
            }
            JSONObject order = new JSONObject();
            order.put("orderSn", "SN" + System.currentTimeMillis() + orderCount.incrementAndGet());
            order.put("actionId", body.getString("actionId"));
            order.put("count", body.getInt("count"));
            order.put("payType", body.optString("payType"));
            order.put("price", found.getInt("price") * body.getInt("count"));
            order.put("status", 0);
            orders.put(order.getString("orderSn"), order);
            send(exchange, 200, answer(200, order));
        } else if (path.equals("/app/payment/queryOrderInfo")) {
            JSONObject order = orders.get(request.query.get("orderSn"));
            send(exchange, 200, order == null ? answer(404, null) : answer(200, order));
        } else if (path.equals("/app/payment/bindThreeOrder") || path.equals("/app/payment/upAppOrderStatus")) {
            JSONObject body = new JSONObject(AES.decode(request.body));
            JSONObject order = orders.get(body.getString("orderSn"));
            if (order == null) {
                send(exchange, 200, answer(404, null));
                return;
            }
            if (body.has("threeId")) {
                order.put("threeId", body.getString("threeId"));
            } else {
                order.put("status", body.getInt("status"));
            }
            send(exchange, 200, answer(200, order));
        } else if (path.startsWith("/img/") && Files.isRegularFile(DIR.resolve(path.substring(5)))) {
            byte[] bytes = Files.readAllBytes(DIR.resolve(path.substring(5)));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else {
            send(exchange, 404, "not found");
        }
    }

    private JSONObject findGoods(String actionId) throws Exception {
        for (int i = 0; i < goods.length(); i++) {
            if (goods.getJSONObject(i).getString("actionId").equals(actionId)) {
                return goods.getJSONObject(i);
            }
        }
        return null;
    }

    private static String answer(int code, JSONObject data) throws Exception {
        JSONObject json = new JSONObject();
        json.put("code", code);
        if (data != null) {
            json.put("data", data);
        }
        return json.toString();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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
}
