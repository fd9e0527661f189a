/*
 * STAND-IN for the app's servers, which can't be had here. One HTTP server on 127.0.0.1:80
 * answers for videos.example, contents.example, lecture-api.example, server.example and the
 * thumbnail hosts (the test hosts file points those names here); an HTTPS server on 127.0.0.1:443
 * answers the connectivity check of clients3.google.com with 204. The lectures and categories come
 * from stubs/server/lectures.json and live in memory; the counters change with each request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static HttpServer http;
    private static HttpsServer https;
    private static JSONArray lectures, categories;
    private static final String[] NUMERIC = {"b_no", "b_order", "favor_num", "play_num", "cate_no"};
    /** How many thumbnails have been served. */
    public static final AtomicInteger imageRequests = new AtomicInteger();

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/lectures.json")), StandardCharsets.UTF_8));
        lectures = data.getJSONArray("lectures");
        categories = data.getJSONArray("categories");

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        route("/bpps/get_lecture_contents", exchange -> send(exchange, 200, listLectures(query(exchange))));
        route("/api/get_contents", exchange -> send(exchange, 200, listLectures(query(exchange))));
        route("/bpps/get_lecture_categories", exchange -> send(exchange, 200, categories.toString()));
        route("/bpps/add_favor_num", exchange -> count(exchange, "favor_num", "update success"));
        route("/bpps/hwang_add_favor_num", exchange -> count(exchange, "favor_num", "update success"));
        route("/bpps/add_play_num", exchange -> count(exchange, "play_num", "play update success!!"));
        route("/vi/", StubServer::image);
        route("/video/", StubServer::image);
        http.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/tls/server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Only the HTTPS server answers this path here, whereas the public generate_204 endpoint
        // also answers 204 over plain HTTP.
        https.createContext("/generate_204", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        https.start();
    }

    private interface Route {
        void handle(HttpExchange exchange) throws Exception;
    }

    // A request that fails in the stand-in itself is answered 500.
    private static void route(String path, Route route) {
        http.createContext(path, exchange -> {
            try {
                route.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e));
            }
        });
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
        }
    }

    /** The lecture of that b_no, as the server holds it now, or null. */
    public static synchronized JSONObject lecture(String bNo) {
        for (int i = 0; i < lectures.length(); i++) {
            if (lectures.optJSONObject(i).optString("b_no").equals(bNo)) {
                return lectures.optJSONObject(i);
            }
        }
        return null;
    }

    // orderby=COL&start=N[&category_no=C] or search=KW&start=N: 10 lectures from offset N.
    private static synchronized String listLectures(Map<String, String> q) {
        List<JSONObject> rows = new ArrayList<>();
        String showAllNo = null;
        for (int i = 0; i < categories.length(); i++) {
            if ("Show All".equals(categories.optJSONObject(i).optString("category"))) {
                showAllNo = categories.optJSONObject(i).optString("no");
            }
        }
        String category = q.get("category_no");
        String keyword = q.get("search");
        for (int i = 0; i < lectures.length(); i++) {
            JSONObject row = lectures.optJSONObject(i);
            if (category != null && !category.equals(showAllNo) && !category.equals(row.optString("cate_no"))) {
                continue;
            }
            if (keyword != null && !(row.optString("title") + " " + row.optString("detail")).toLowerCase().contains(keyword.toLowerCase())) {
                continue;
            }
            rows.add(row);
        }
        final String column = q.get("orderby");
        if (column != null) {
            final boolean numeric = java.util.Arrays.asList(NUMERIC).contains(column);
            Comparator<JSONObject> order = numeric
                    ? Comparator.comparingLong(row -> row.optLong(column))
                    : Comparator.comparing(row -> row.optString(column));
            rows.sort(order.reversed());
        }
        int start = Integer.parseInt(q.getOrDefault("start", "0"));
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(start + 10, rows.size()); i++) {
            page.put(rows.get(i));
        }
        return page.toString();
    }

    // ?b_no=N: that lecture's counter +1; an unknown b_no is 404.
    private static void count(HttpExchange exchange, String column, String reply) throws Exception {
        synchronized (StubServer.class) {
            JSONObject row = lecture(query(exchange).get("b_no"));
            if (row == null) {
                send(exchange, 404, "no such lecture");
                return;
            }
            row.put(column, row.optInt(column) + 1);
        }
        send(exchange, 200, reply);
    }

    // A small PNG in a colour of its own for each path.
    private static void image(HttpExchange exchange) throws java.io.IOException {
        imageRequests.incrementAndGet();
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((exchange.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 36; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, out.size());
        try (OutputStream body = exchange.getResponseBody()) {
            out.writeTo(body);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
