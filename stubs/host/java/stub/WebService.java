/*
 * Each request's query and form body merge into one map, with body keys overriding the query, and
 * are handled inside a lock on the class that start and reset also take. Checks run in a fixed
 * order. The failing flag answers 500 to everything. Next, uploads/ bytes (404 when unknown) and
 * the HTML for page/ and article/ paths skip the apiKey. After that, a wrong apiKey gives 403 and
 * an unknown path 404. Feeds sort newest first, with ties going to the higher id, and page by ten:
 * page 1 of 23 articles gives items 10 to 19, and page 3 gives none. Missing or unparsable numbers
 * count as 0, so a request without a tag lists every article.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's webservice, which can't be had: a JDK HttpServer on 127.0.0.1:18089 that
 * answers MavenFlipService's calls under /v3/ from the data in webservice.json (a test resource) and
 * the request. Tests may change {@link #data} at run time; {@link #reset()} reloads the file.
 * The server is kept in the system properties, so that Robolectric sandboxes (each with its own
 * copy of this class) share the port: start() points it at the calling copy's data.
 */
public class WebService {
    public static final String BASE = "http://127.0.0.1:18089/v3/";
    private static final String KEY = "stub.WebService";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, byte[]> UPLOADS = new HashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    public static Data data;

    public static class Data {
        public String apiKey;
        public boolean failing;
        public Map<String, String> labels;
        public List<MenuItem> menu;
        public List<Article> articles;
        public List<Map<String, String>> radios;
        public List<Account> users;
    }

    public static class MenuItem {
        public int id;
        public String name, pageUrl, type, appVertical;
    }

    public static class Article {
        public int id, tag;
        public String title, description, image, date, bloqueioPaywall, video;
        public Double latitude, longitude;
    }

    public static class Account {
        public String username, password, name, email, token, type, avatar;
    }

    public static synchronized void start() {
        if (data == null) reset();
        try {
            HttpServer s = (HttpServer) System.getProperties().get(KEY);
            if (s == null) {
                s = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
                s.start();
                System.getProperties().put(KEY, s);
            }
            if (System.getProperties().get(KEY + ".owner") != WebService.class) {
                try { s.removeContext("/v3/"); } catch (IllegalArgumentException none) { }
                s.createContext("/v3/", WebService::handle);
                System.getProperties().put(KEY + ".owner", WebService.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        HttpServer s = (HttpServer) System.getProperties().remove(KEY);
        System.getProperties().remove(KEY + ".owner");
        if (s != null) s.stop(0);
    }

    /** Reloads webservice.json and forgets the uploads. */
    public static synchronized void reset() {
        data = GSON.fromJson(new InputStreamReader(WebService.class.getResourceAsStream("/webservice.json"),
                StandardCharsets.UTF_8), Data.class);
        UPLOADS.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        String type = "application/json; charset=utf-8";
        synchronized (WebService.class) {
            String path = ex.getRequestURI().getPath().substring(4);
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String p = path.contains("/") ? path.substring(path.indexOf('/') + 1) : "";
            if (data.failing) {
                code = 500;
                body = Map.of("message", "erro");
            } else if (path.startsWith("uploads/")) {
                body = UPLOADS.getOrDefault(p, new byte[0]);
                code = UPLOADS.containsKey(p) ? 200 : 404;
                type = "image/jpeg";
            } else if (path.startsWith("page/") || path.startsWith("article/")) {
                Article a = data.articles.stream().filter(x -> path.equals("article/" + x.id)).findFirst().orElse(null);
                body = ("<html><body><h1>" + (a != null ? a.title : p) + "</h1><p>"
                        + (a != null ? a.description : "Página " + p) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (!data.apiKey.equals(q.get("apiKey"))) {
                code = 403;
                body = Map.of("message", "apiKey inválida");
            } else {
                body = answer(path, q);
                if (body == null) {
                    code = 404;
                    body = Map.of("message", "não encontrado");
                }
            }
        }
        byte[] out = body instanceof byte[] ? (byte[]) body : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Object answer(String path, Map<String, String> q) {
        String text = q.getOrDefault("text", "").toLowerCase(Locale.ROOT);
        Predicate<Article> matches = a -> (a.title + " " + a.description).toLowerCase(Locale.ROOT).contains(text);
        switch (path) {
            case "labels":
                return data.labels.entrySet().stream()
                        .map(e -> Map.of("name", e.getKey(), "value", e.getValue())).collect(Collectors.toList());
            case "menu":
                return data.menu;
            case "radios":
                return data.radios;
            case "news":
                return page(ofTag(q), q);
            case "news/newer":
                return Map.of("count", ofTag(q).stream().filter(a -> a.date.compareTo(q.getOrDefault("date", "")) > 0).count());
            case "region":
                double lat = num(q, "lat"), lng = num(q, "lng"), range = num(q, "range");
                return page(sorted(a -> a.latitude != null && km(lat, lng, a.latitude, a.longitude) <= range), q);
            case "prediction":
                return Map.of("news", json(sorted(matches).stream().limit(5).collect(Collectors.toList())));
            case "search":
                // In the data's order: the app sorts the results itself.
                return Map.of("news", json(data.articles.stream().filter(matches).collect(Collectors.toList())));
            case "login":
                for (Account u : data.users) {
                    if (u.username.equals(q.get("username")) && u.password.equals(q.get("password"))) {
                        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
                        o.remove("username");
                        o.remove("password");
                        return o;
                    }
                }
                return Map.of("message", "Usuário ou senha inválidos");
            case "upload":
                for (Account u : data.users) {
                    if (u.token.equals(q.get("token"))) {
                        String name = SEQ.incrementAndGet() + "-" + q.getOrDefault("name", "image.jpg");
                        UPLOADS.put(name, Base64.getMimeDecoder().decode(q.getOrDefault("image", "")));
                        u.avatar = BASE + "uploads/" + name;
                        return Map.of("url", u.avatar);
                    }
                }
                return Map.of("message", "Token inválido");
            default:
                return null;
        }
    }

    private static List<Article> ofTag(Map<String, String> q) {
        int tag = (int) num(q, "tag");
        return sorted(a -> tag == 0 || a.tag == tag);
    }

    /** The matching articles, newest first (the order of the app's News). */
    private static List<Article> sorted(Predicate<Article> p) {
        return data.articles.stream().filter(p).sorted((a, b) -> a.date.equals(b.date)
                ? b.id - a.id : b.date.compareTo(a.date)).collect(Collectors.toList());
    }

    private static Map<String, Object> page(List<Article> list, Map<String, String> q) {
        int from = (int) num(q, "page") * 10;
        return Map.of("news", json(list.subList(Math.min(from, list.size()), Math.min(from + 10, list.size()))));
    }

    /** The articles as the app gets them: with the url of their page. */
    private static List<JsonObject> json(List<Article> list) {
        return list.stream().map(a -> {
            JsonObject o = GSON.toJsonTree(a).getAsJsonObject();
            o.addProperty("url", BASE + "article/" + a.id);
            return o;
        }).collect(Collectors.toList());
    }

    private static double num(Map<String, String> q, String name) {
        try {
            return Double.parseDouble(q.get(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Haversine distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
