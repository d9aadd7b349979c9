/*
 * Stand-in for the app's five back ends, which cannot be had here (issue 6). Written from the
 * app's own calls and parsers (notes/servers.md), JDK only. It keeps its users, favorites and
 * recordings in memory, reads retailers, categories and size charts from stubs/server/retailers.json
 * (or -Dstubserver.data=<file>), binds 127.0.0.1 only and logs one line per request on stderr.
 *
 * Path prefixes (point the app's base URLs here; PORT is the port given at start):
 *   /api/v1/    API server          MySizeIDConnector base   http://127.0.0.1:PORT/api/v1/
 *   /widget/    widget pages        getWidgetBaseUrl         http://127.0.0.1:PORT/widget/
 *   /datastore/ recordings store    MySizeIDDatastoreConnector http://127.0.0.1:PORT/datastore/
 *   /calc/      calculation server  calc base (no slash)     http://127.0.0.1:PORT/calc
 *                                   (or setCalculationServerBaseUrl("http://127.0.0.1:PORT/calc"))
 *   /calc-staging/ the same, for useStagingCalculationServerUrl
 *   /sdk-api/   SDK API server      ApiServerConnector base  http://127.0.0.1:PORT/sdk-api
 *   /logos/     retailer logos (solid squares), the URLs the "logo" fields carry
 *   /graph/     a stand-in for Facebook's Graph server (issue 18; GraphRoute sends
 *               https://graph.facebook.com here): see the Graph section below
 * Under every prefix but /api/v1/ a leading "api/v1/" or "v1/" is dropped, so bases that keep the
 * code's version segment work too (e.g. /calc/api/v1/meta, /widget/v1/redirect.html).
 *
 * Users are keyed by X-Auth-Token: the JWT "sub" claim when the token is a JWT (payload decoded,
 * signature not checked), else the token itself. An unknown token on users/me... is answered 401.
 * The SDK API keys its "external users" the same way by external_id, on the same users.
 *
 * The calculation server is NO body-measuring algorithm and does not pretend to be one: it decodes
 * the uploaded arrays (DoubleListEncoder: big-endian doubles, gzip, Base64), answers error code 7
 * ("redo measurement") when fewer than MIN_SAMPLES accelerometer samples show movement (their
 * magnitude departs from 1 g by more than MOVING_G: the phone was only held or turned), else code 0 with
 * the phone's plain travel: the accelerometer samples (g, minus their mean) integrated twice over
 * their timestamps, peak-to-peak in cm on the axis that moved most. That value is stored on the
 * user of the X-Auth-Token under the measurement type's name.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;

public final class StubServer {
    /** Fewer moving accelerometer samples than this in a calculation answer error code 7. */
    static final int MIN_SAMPLES = 10;
    /** An accelerometer sample whose magnitude departs from 1 g by more than this (in g) moves. */
    static final double MOVING_G = 0.1;
    /** The text FamilyAccountsDialog / HomeActivity compare with (MySizeIDConstants). */
    static final String CHILD_EXISTS = "User user name already exists for this account";
    /** SDKMeasurementType codes sent as "type" to the calculation server, and their names. */
    static final Map<String, String> TYPE_NAMES = Map.of("1", "chestb", "0", "chestd", "3", "hip", "103", "arm", "104", "foot");
    private static final String[] PREFIXES = {"/api/v1/", "/widget/", "/datastore/", "/calc/", "/calc-staging/", "/sdk-api/", "/logos/", "/graph/"};

    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, Object> data;
    private final List<Map<String, Object>> retailers = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private final List<Map<String, Object>> recordings = new ArrayList<>();
    /** Facebook users by id (id, name and e-mail or none), and the user id of each access token. */
    private final Map<String, Map<String, Object>> facebookUsers = new HashMap<>();
    private final Map<String, String> facebookTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private boolean stopped;

    /** One request: area is the matched prefix, path what follows it. */
    private static final class Req {
        String method, area, path, rawQuery, host;
        Map<String, List<String>> headers;
        String body;

        String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return null;
        }
    }

    private static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private StubServer(int port, Path dataFile) throws IOException {
        data = Json.object(Files.readString(dataFile, StandardCharsets.UTF_8));
        if (data.get("retailers") instanceof List)
            for (Object r : (List<?>) data.get("retailers")) retailers.add(map(r));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        System.err.println("stubserver listening on http://127.0.0.1:" + port() + "/ with " + retailers.size() + " retailers from " + dataFile);
    }

    public static StubServer start(int port) throws IOException {
        return start(port, findData());
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        return new StubServer(port, dataFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (stopped) return;
        stopped = true;
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * java stubserver.StubServer [port] [--until-killed]: serves until stdin closes (or, with
     * --until-killed, for a caller that leaves stdin at /dev/null, until the process is killed).
     * Prints the port on stdout, useful with port 0.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : 0;
        StubServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.port());
        System.out.flush();
        if (Arrays.asList(args).contains("--until-killed")) {
            new CountDownLatch(1).await();
        } else {
            while (System.in.read() >= 0) {
                // wait for the caller to close stdin
            }
        }
        s.stop();
    }

    /** -Dstubserver.data, else stubs/server/retailers.json above the working folder or the classes. */
    private static Path findData() {
        String p = System.getProperty("stubserver.data");
        if (p != null) return Paths.get(p);
        List<Path> roots = new ArrayList<>();
        roots.add(Paths.get("").toAbsolutePath());
        try {
            roots.add(Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working folder alone is searched
        }
        for (Path root : roots)
            for (Path d = root; d != null; d = d.getParent()) {
                Path f = d.resolve("stubs/server/retailers.json");
                if (Files.isRegularFile(f)) return f;
            }
        throw new IllegalStateException("stubs/server/retailers.json not found; give -Dstubserver.data=<file>");
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        long t0 = System.nanoTime();
        URI uri = ex.getRequestURI();
        Resp r;
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            q.rawQuery = uri.getRawQuery();
            q.headers = ex.getRequestHeaders();
            q.host = q.header("Host") != null ? q.header("Host") : "127.0.0.1:" + port();
            q.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r = route(q, uri.getPath());
        } catch (Exception e) {
            r = json(500, Map.of("message", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        }
        ex.close();
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        if (query.length() > 200) query = query.substring(0, 200) + "...";
        System.err.printf("stubserver %s %s%s -> %d (%d ms)%n", ex.getRequestMethod(), uri.getRawPath(), query,
                r.status, (System.nanoTime() - t0) / 1_000_000);
    }

    private synchronized Resp route(Req q, String path) {
        for (String prefix : PREFIXES) {
            if (!path.startsWith(prefix)) continue;
            q.area = prefix;
            String rest = path.substring(prefix.length());
            if (!prefix.equals("/api/v1/")) rest = rest.replaceFirst("^(api/)?v1/", "");
            q.path = rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest;
            switch (prefix) {
                case "/api/v1/": return api(q);
                case "/widget/": return widget(q);
                case "/datastore/": return datastore(q);
                case "/calc/": case "/calc-staging/": return calc(q);
                case "/sdk-api/": return sdk(q);
                case "/graph/": return graph(q);
                default: return logo(q);
            }
        }
        return notFound();
    }

    private static Resp json(int status, Object body) {
        return new Resp(status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp notFound() {
        return json(404, Map.of("message", "Not found"));
    }

    private static Resp message(int status, String text) {
        return json(status, Map.of("message", text));
    }

    // ---------------------------------------------------------------- queries and tokens

    /**
     * Percent-decoding without '+' as space: the app's OkHttp queries are not URL-encoded by the
     * app (OkHttp escapes only spaces, quotes and non-ASCII), so a '+' there is a plus.
     */
    static String pct(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '%' && k + 2 < s.length() + 0 && k + 2 <= s.length() - 1
                    && Character.digit(s.charAt(k + 1), 16) >= 0 && Character.digit(s.charAt(k + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
                k += 2;
            } else {
                b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    /** The app's OkHttp query as a map (first value wins), percent-decoded. */
    private static Map<String, Object> query(String raw) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) m.putIfAbsent(pct(part.substring(0, eq)), pct(part.substring(eq + 1)));
        }
        return m;
    }

    /**
     * Everything after "key=" to the end of the query. The app sends free text (child name, search
     * text, barcode, shop URL) unencoded and as the last parameter, so '&' in it must not split it.
     */
    static String tail(String raw, String key) {
        if (raw == null) return null;
        int from;
        if (raw.startsWith(key + "=")) from = key.length() + 1;
        else {
            int at = raw.indexOf("&" + key + "=");
            if (at < 0) return null;
            from = at + key.length() + 2;
        }
        return pct(raw.substring(from));
    }

    /** A form body or query as the SDK's HttpURLConnection sends it (URLEncoder), pairs in order. */
    private static List<String[]> form(String text) {
        List<String[]> l = new ArrayList<>();
        if (text == null || text.isEmpty()) return l;
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            l.add(new String[]{URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8)});
        }
        return l;
    }

    private static String first(List<String[]> form, String key) {
        for (String[] p : form) if (p[0].equals(key)) return p[1];
        return null;
    }

    /** The payload claims of a JWT; empty when the token is none. */
    static Map<String, Object> claims(String token) {
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) return new LinkedHashMap<>();
        try {
            return Json.object(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return new LinkedHashMap<>();
        }
    }

    static String keyOf(String token) {
        Object sub = claims(token).get("sub");
        return sub instanceof String && !((String) sub).isEmpty() ? (String) sub : token;
    }

    /** The known user of this token, which becomes the token the user's JSON returns; or null. */
    private User userFor(String token) {
        if (token == null || token.isEmpty()) return null;
        User u = users.get(keyOf(token));
        if (u != null) u.token = token;
        return u;
    }

    private User newUser(String key, String token) {
        User u = new User(nextId++, key, token);
        users.put(key, u);
        return u;
    }

    // ---------------------------------------------------------------- API server

    private Resp api(Req q) {
        String route = q.method + " " + q.path;
        if (route.equals("POST users")) return createUser(q);
        if (q.path.equals("retailers") || q.path.startsWith("retailers/")) return retailersApi(q);
        User u = userFor(q.header("X-Auth-Token"));
        if (u == null) return message(401, "Unknown or missing X-Auth-Token");
        switch (route) {
            case "GET users/me":
                return json(200, u.toJson());
            case "POST users/me": {
                Map<String, Object> f = query(q.rawQuery);
                String name = tail(q.rawQuery, "name");
                if (name != null) f.put("name", name);
                f.putAll(Json.object(q.body));
                u.update(f);
                return json(200, u.toJson());
            }
            case "POST users/me/children":
                return addChild(q, u);
            case "POST users/me/favorites": {
                Map<String, Object> r = retailer(query(q.rawQuery).get("retailer_profile_id"));
                if (r == null) return message(404, "No such retailer");
                long id = id(r);
                boolean now = !u.favorites.remove(id);
                if (now) u.favorites.add(id);
                return json(200, Map.of("retailer_profile_id", id, "is_favorite", now));
            }
            case "GET users/me/favorites": {
                List<Object> l = new ArrayList<>();
                for (long id : u.favorites) l.add(retailerJson(retailer(id), u, q));
                return json(200, l);
            }
            case "GET instore/users/me/garment_size":
                return instoreSize(q, u);
            default:
        }
        if (q.method.equals("DELETE") && q.path.matches("users/me/children/\\d+")) {
            long id = Long.parseLong(q.path.substring("users/me/children/".length()));
            for (User c : u.children) {
                if (c.id == id) {
                    u.children.remove(c);
                    users.remove(c.key);
                    return json(200, u.toJson());
                }
            }
            return message(404, "No such child user");
        }
        return notFound();
    }

    /** POST users: creates the user of the X-Auth-Token, or updates it when it exists already. */
    private Resp createUser(Req q) {
        String token = q.header("X-Auth-Token");
        if (token == null || token.isEmpty()) return message(401, "Missing X-Auth-Token");
        User u = userFor(token);
        boolean created = u == null;
        if (created) {
            u = newUser(keyOf(token), token);
            Object email = claims(token).get("email");
            if (email instanceof String) u.email = (String) email;
        }
        String provider = q.header("X-Provider-Token");
        if (provider != null) u.providerToken = provider;
        u.update(Json.object(q.body));
        return json(created ? 201 : 200, u.toJson());
    }

    /** A child is a user of its own, with its own token, listed in its parent's child_users. */
    private Resp addChild(Req q, User parent) {
        if (parent.parent != null) return message(403, "A family member cannot add members");
        String name = tail(q.rawQuery, "name");
        if (name == null || name.trim().isEmpty()) return message(400, "Name is required");
        for (User c : parent.children)
            // FamilyAccountsDialog reads "message" from the JSON error body and compares it with this text.
            if (name.equals(c.fullName)) return message(409, CHILD_EXISTS);
        byte[] secret = new byte[8];
        random.nextBytes(secret);
        String token = "child-" + nextId + "-" + String.format("%016x", ByteBuffer.wrap(secret).getLong());
        User c = newUser(token, token);
        c.parent = parent;
        c.fullName = name;
        c.measurementSystem = parent.measurementSystem;
        parent.children.add(c);
        return json(201, parent.toJson());
    }

    // ---------------------------------------------------------------- retailers and sizes

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static List<Map<String, Object>> list(Object o) {
        List<Map<String, Object>> l = new ArrayList<>();
        if (o instanceof List) for (Object e : (List<?>) o) l.add(map(e));
        return l;
    }

    private static long id(Map<String, Object> m) {
        Double d = Json.num(m.get("id"));
        return d == null ? -1 : d.longValue();
    }

    private static boolean flag(Map<String, Object> m, String key) {
        return Boolean.TRUE.equals(m.get(key));
    }

    private Map<String, Object> retailer(Object id) {
        Double d = Json.num(id);
        if (d != null) for (Map<String, Object> r : retailers) if (id(r) == d.longValue()) return r;
        return null;
    }

    /** A retailer as RetailerParser reads it; is_favorite for the asking user (false for none). */
    private Map<String, Object> retailerJson(Map<String, Object> r, User u, Req q) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", id(r));
        j.put("brand_name", r.get("brand_name"));
        j.put("logo", "http://" + q.host + "/logos/" + id(r) + ".png");
        j.put("website", r.get("website"));
        for (String f : new String[]{"is_fit_preference_supported", "is_web_only", "is_maintained_inhouse",
                "is_instore_enabled", "is_profile_barcode_enabled"})
            j.put(f, flag(r, f));
        j.put("is_favorite", u != null && u.favorites.contains(id(r)));
        return j;
    }

    private Resp retailersApi(Req q) {
        if (!q.method.equals("GET")) return notFound();
        User u = userFor(q.header("X-Auth-Token"));
        String[] s = q.path.split("/");
        if (s.length == 1) {
            Map<String, Object> params = query(q.rawQuery);
            String text = tail(q.rawQuery, "q");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> r : retailers) {
                String name = String.valueOf(r.get("brand_name")).toLowerCase(Locale.ROOT);
                if (text == null || name.contains(text.trim().toLowerCase(Locale.ROOT))) found.add(r);
            }
            if (params.containsKey("per_page") || params.containsKey("page")) {
                Double page = Json.num(params.get("page"));
                Double per = Json.num(params.get("per_page"));
                int size = per == null || per < 1 ? 10 : per.intValue();
                int from = (page == null || page < 1 ? 0 : page.intValue() - 1) * size;
                found = from >= found.size() ? List.of() : found.subList(from, Math.min(found.size(), from + size));
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : found) out.add(retailerJson(r, u, q));
            return json(200, out);
        }
        Map<String, Object> r = retailer(s[1]);
        if (r == null) return message(404, "No such retailer");
        if (s.length == 2) return json(200, retailerJson(r, u, q));
        if (s.length == 3 && s[2].equals("app_categories")) {
            // fitting_preference is taken and not used; sizes come along unless is_headers_only=true
            boolean withSizes = !"true".equals(query(q.rawQuery).get("is_headers_only")) && u != null;
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> cat : list(r.get("app_categories"))) {
                List<Object> charts = new ArrayList<>();
                for (Map<String, Object> ch : list(cat.get("app_size_charts"))) {
                    Map<String, Object> cj = new LinkedHashMap<>();
                    cj.put("id", id(ch));
                    cj.put("name", ch.get("name"));
                    cj.put("region", ch.get("region"));
                    if (withSizes) cj.put("size", sizeFor(ch, u));
                    charts.add(cj);
                }
                Map<String, Object> cj = new LinkedHashMap<>();
                cj.put("id", id(cat));
                cj.put("name", cat.get("name"));
                cj.put("app_size_charts", charts);
                out.add(cj);
            }
            return json(200, out);
        }
        if (s.length == 5 && s[2].equals("app_size_charts") && s[4].equals("garment_size")) {
            if (u == null) return message(401, "Unknown or missing X-Auth-Token");
            Map<String, Object> ch = chart(r, s[3]);
            return ch == null ? message(404, "No such size chart") : json(200, sizeFor(ch, u));
        }
        return notFound();
    }

    private static Map<String, Object> chart(Map<String, Object> retailer, Object chartId) {
        Double d = Json.num(chartId);
        for (Map<String, Object> cat : list(retailer.get("app_categories")))
            for (Map<String, Object> ch : list(cat.get("app_size_charts")))
                if (d != null && id(ch) == d.longValue()) return ch;
        return null;
    }

    /**
     * The plain size rule: the user's stored value for the chart's measurement (cm) against the
     * chart's rows in order; the first row whose max is at least the value is the size. Within 1 cm
     * under that max, with a larger row after it, the size is double (is_doublesize). No stored
     * value (0) or a value above every row gives an empty name, which the app shows as "-".
     */
    static Map<String, Object> sizeFor(Map<String, Object> chart, User u) {
        Map<String, Object> size = new LinkedHashMap<>();
        size.put("name", "");
        size.put("is_doublesize", false);
        double v = u.measurement(String.valueOf(chart.get("measurement")));
        List<Map<String, Object>> rows = list(chart.get("rows"));
        if (v <= 0) return size;
        for (int k = 0; k < rows.size(); k++) {
            Double max = Json.num(rows.get(k).get("max"));
            if (max != null && v <= max) {
                size.put("name", String.valueOf(rows.get(k).get("size")));
                size.put("is_doublesize", k + 1 < rows.size() && max - v < 1.0);
                return size;
            }
        }
        return size;
    }

    /**
     * In-store size by barcode: code 0 with the size (null when the user has none, which the app
     * shows as "no size"), else 404 with code 1 (unknown barcode) or 2.
     */
    private Resp instoreSize(Req q, User u) {
        Map<String, Object> r = retailer(query(q.rawQuery).get("retailer_id"));
        if (r == null || !flag(r, "is_instore_enabled"))
            return json(404, Map.of("code", 2, "message", "Retailer has no in-store sizes"));
        String barcode = tail(q.rawQuery, "barcode");
        for (Map<String, Object> p : list(r.get("products"))) {
            if (!String.valueOf(p.get("barcode")).equals(barcode)) continue;
            Map<String, Object> ch = chart(r, p.get("app_size_chart_id"));
            Map<String, Object> out = new LinkedHashMap<>();
            Object size = ch == null ? "" : sizeFor(ch, u).get("name");
            out.put("size", "".equals(size) ? null : size);
            out.put("product_url", p.get("product_url"));
            out.put("code", 0);
            return json(200, out);
        }
        return json(404, Map.of("code", 1, "message", "Unknown barcode"));
    }

    /** A solid square in the retailer's colour. */
    private Resp logo(Req q) {
        Map<String, Object> r = retailer(q.path.replaceFirst("\\.png$", ""));
        if (r == null || !q.method.equals("GET")) return notFound();
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(String.valueOf(r.getOrDefault("color", "#808080"))).getRGB();
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", b);
        } catch (IOException e) {
            return message(500, e.toString());
        }
        return new Resp(200, "image/png", b.toByteArray());
    }

    // ---------------------------------------------------------------- widget, datastore

    private Resp widget(Req q) {
        if (!q.path.equals("redirect.html")) return notFound();
        String shop = tail(q.rawQuery, "shop_url");
        if (shop == null) return message(400, "shop_url is required");
        String name = null;
        for (Map<String, Object> r : retailers) {
            String site = String.valueOf(r.get("website"));
            if (shop.equals(site) || shop.startsWith(site)) name = String.valueOf(r.get("brand_name"));
        }
        if (name == null) name = shop.replaceFirst("^[a-zA-Z]+://", "").replaceFirst("[/?#].*$", "");
        Object token = query(q.rawQuery).get("mysize_token");
        User u = token == null ? null : users.get(keyOf(String.valueOf(token)));
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(name) + "</title></head>\n"
                + "<body><h1>" + esc(name) + "</h1>\n<p>Redirect to <a id=\"shop\" href=\"" + esc(shop) + "\">" + esc(shop) + "</a>"
                + (u != null && u.fullName != null ? " for " + esc(u.fullName) : "") + "</p></body></html>\n";
        return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Resp datastore(Req q) {
        if (q.method.equals("POST") && q.path.equals("recordings")) {
            Object body;
            try {
                body = Json.parse(q.body);
            } catch (IllegalArgumentException e) {
                return message(400, e.getMessage());
            }
            if (!(body instanceof Map)) return message(400, "A JSON object is expected");
            recordings.add(map(body));
            return json(201, Map.of("id", recordings.size(), "count", recordings.size()));
        }
        if (q.method.equals("GET") && q.path.equals("recordings/count")) {
            // optional filters: any body key, e.g. ?user_email=a@b.test&type=1
            Map<String, Object> filter = query(q.rawQuery);
            int n = 0;
            for (Map<String, Object> rec : recordings) {
                boolean match = true;
                for (Map.Entry<String, Object> f : filter.entrySet())
                    match &= f.getValue().equals(String.valueOf(rec.get(f.getKey())));
                if (match) n++;
            }
            return json(200, Map.of("count", n));
        }
        return notFound();
    }

    // ---------------------------------------------------------------- calculation server

    private Resp calc(Req q) {
        if (q.method.equals("GET") && q.path.equals("meta"))
            return json(200, Map.of("alg_version", String.valueOf(data.get("alg_version"))));
        if (q.method.equals("GET") && q.path.equals("devices")) return device(q);
        if (!q.method.equals("POST") || !q.path.equals("calculations")) return notFound();
        List<String[]> f = form(q.body);
        double[] t = decode(first(f, "arr_t"));
        double[][] acc = {decode(first(f, "arr_x")), decode(first(f, "arr_y")), decode(first(f, "arr_z"))};
        int n = t.length;
        for (double[] a : acc) n = Math.min(n, a.length);
        int rot = decode(first(f, "arr_t_rot")).length;
        int moving = 0;
        for (int k = 0; k < n; k++)
            if (Math.abs(Math.sqrt(acc[0][k] * acc[0][k] + acc[1][k] * acc[1][k] + acc[2][k] * acc[2][k]) - 1) > MOVING_G) moving++;
        List<Object> out = new ArrayList<>();
        if (moving < MIN_SAMPLES) {
            out.addAll(List.of(0.0, 7, 0.0, 0, (long) n, (long) rot, 0.0, 0.0, 0.0));
            return json(200, out);
        }
        double[] travel = new double[3];
        int ordered = 0;
        for (int k = 1; k < n; k++) if (t[k] > t[k - 1]) ordered++;
        for (int a = 0; a < 3; a++) travel[a] = travelCm(acc[a], t, n);
        double result = Math.round(Math.max(travel[0], Math.max(travel[1], travel[2])) * 10) / 10.0;
        String type = TYPE_NAMES.get(first(f, "type"));
        User u = userFor(q.header("X-Auth-Token"));
        if (u != null && type != null) u.measurements.put(type, result);
        // [result, code, confidence (share of increasing timestamps), minor, samples, gyro samples, travel x/y/z]
        out.addAll(List.of(result, 0, ordered / (double) (n - 1), 0, (long) n, (long) rot, travel[0], travel[1], travel[2]));
        return json(200, out);
    }

    /** Peak-to-peak travel in cm of one accelerometer axis (g, mean removed), timestamps in ns. */
    static double travelCm(double[] a, double[] t, int n) {
        double mean = 0;
        for (int k = 0; k < n; k++) mean += a[k] / n;
        double v = 0, x = 0, min = 0, max = 0;
        for (int k = 1; k < n; k++) {
            double dt = (t[k] - t[k - 1]) / 1e9;
            if (dt <= 0) continue;
            v += (a[k] - mean) * 9.80665 * dt;
            x += v * dt;
            min = Math.min(min, x);
            max = Math.max(max, x);
        }
        return (max - min) * 100;
    }

    /** DoubleListEncoder's text back to doubles; an absent or undecodable array is empty. */
    static double[] decode(String s) {
        if (s == null || s.isEmpty()) return new double[0];
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(s)))) {
            ByteBuffer b = ByteBuffer.wrap(in.readAllBytes());
            double[] d = new double[b.remaining() / 8];
            for (int k = 0; k < d.length; k++) d[k] = b.getDouble();
            return d;
        } catch (IOException | IllegalArgumentException e) {
            return new double[0];
        }
    }

    /** devices?action=is_supported&name=: supported unless the name is blank or listed as unsupported. */
    private Resp device(Req q) {
        List<String[]> f = form(q.rawQuery);
        if (!"is_supported".equals(first(f, "action"))) return message(400, "Unknown action");
        String name = first(f, "name") == null ? "" : first(f, "name").trim();
        boolean supported = !name.isEmpty() && !(data.get("unsupported_devices") instanceof List
                && ((List<?>) data.get("unsupported_devices")).contains(name.toUpperCase(Locale.ROOT)));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("name", name);
        out.put("is_supported", supported);
        return json(200, out);
    }

    // ---------------------------------------------------------------- SDK API

    private Resp sdk(Req q) {
        if (q.method.equals("GET") && q.path.equals("devices")) return device(q);
        List<String[]> f = form(q.method.equals("GET") ? q.rawQuery : q.body);
        String ext = first(f, "external_id");
        User u = ext == null || ext.isEmpty() || ext.equals("null") ? null : users.get(keyOf(ext));
        switch (q.method + " " + q.path) {
            case "GET sdk/external_users/me":
                // the literal body null is how the SDK hears "no user"
                return u == null ? new Resp(200, "application/json", "null".getBytes(StandardCharsets.UTF_8)) : json(200, u.toJson());
            case "POST sdk/external_users/me": {
                if (ext == null || ext.isEmpty() || ext.equals("null")) return message(400, "external_id is required");
                if (u == null) u = newUser(keyOf(ext), ext);
                String type = null;
                Map<String, Object> profile = new LinkedHashMap<>();
                for (String[] p : f) {
                    if (p[0].equals("measurements[][measurement_type_name]")) type = p[1];
                    else if (p[0].equals("measurements[][value]") && type != null) {
                        Double v = Json.num(p[1]);
                        if (v != null) u.measurements.put(type, v);
                        type = null;
                    } else if (p[0].matches("measurement_system|gender|age|name|email")) profile.put(p[0], p[1]);
                }
                u.update(profile);
                return json(200, u.toJson());
            }
            case "GET sdk/external_users/me/measurements": {
                if (u == null) return message(404, "Invalid external_id");
                boolean imperial = "1".equals(first(f, "measurement_system"));
                Map<String, Object> ms = new LinkedHashMap<>();
                for (Map.Entry<String, Double> e : u.measurements.entrySet()) {
                    double v = e.getValue();
                    if (imperial) v = e.getKey().equals("weight") ? v * 2.20462 : v / 2.54;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("name", e.getKey());
                    m.put("value", Math.round(v * 10) / 10.0);
                    ms.put(e.getKey(), m);
                }
                return json(200, Map.of("measurements", ms));
            }
            case "GET sdk/external_users/me/garment_size": {
                // errors travel in a 200 body with error_code, as GarmentSizeApi reads them
                if (u == null) return json(200, Map.of("error_code", 1, "message", "Invalid external_id"));
                String code = first(f, "integration_code");
                for (Map<String, Object> r : retailers)
                    for (Map<String, Object> cat : list(r.get("app_categories")))
                        for (Map<String, Object> ch : list(cat.get("app_size_charts")))
                            if (String.valueOf(ch.get("integration_code")).equals(code)) return json(200, sizeFor(ch, u));
                return json(200, Map.of("error_code", 2, "message", "Unknown integration_code"));
            }
            default:
                return notFound();
        }
    }

    // ---------------------------------------------------------------- Facebook's Graph server

    /**
     * A plain stand-in for Facebook's Graph server, a sign-in service that is not rebuilt: it keeps
     * Facebook users and the access tokens it hands out, and answers the calls of the app, its
     * Facebook SDK and the Firebase Auth stand-in. A leading version segment (v16.0/) is dropped.
     *   POST <app-id>/accounts/test-users  name=[&email=] a new user with a token, as Facebook's
     *        login screen hands one over; uid=<id> a fresh token for that user
     *   GET  me?fields=id,name,email   the token's user with the fields asked for (id and name by default)
     *   DELETE me/permissions          {"success":true}
     * An unknown token is answered with Graph's OAuthException body (code 190), any other call
     * with Graph's error 100.
     */
    private Resp graph(Req q) {
        String path = q.path.replaceFirst("^v\\d+\\.\\d+/", "");
        List<String[]> f = form(q.rawQuery);
        f.addAll(form(q.body));
        if (q.method.equals("POST") && path.matches("[^/]+/accounts/test-users")) {
            String uid = first(f, "uid"), name = first(f, "name"), email = first(f, "email");
            Map<String, Object> user = facebookUsers.get(uid);
            if (user == null && uid != null) return graphError(100, "GraphMethodException", "Unknown test user");
            if (user == null) {
                user = new LinkedHashMap<>();
                user.put("id", String.valueOf(100000000000000L + facebookUsers.size() + 1));
                user.put("name", name == null ? "Test User" : name);
                if (email != null) user.put("email", email);
                facebookUsers.put((String) user.get("id"), user);
            }
            String token = "EAA" + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
            facebookTokens.put(token, (String) user.get("id"));
            Map<String, Object> out = new LinkedHashMap<>(user);
            out.put("access_token", token);
            return json(200, out);
        }
        Map<String, Object> user = facebookUsers.get(facebookTokens.get(first(f, "access_token")));
        String call = q.method + " " + path;
        if (!call.equals("GET me") && !call.equals("DELETE me/permissions")) return graphError(100, "GraphMethodException", "Unsupported request");
        if (user == null) return graphError(190, "OAuthException", "Invalid OAuth access token - Cannot parse access token");
        if (call.equals("DELETE me/permissions")) return json(200, Map.of("success", true));
        Map<String, Object> out = new LinkedHashMap<>();
        String fields = first(f, "fields");
        for (String field : (fields == null ? "id,name" : fields).split(","))
            if (user.containsKey(field.trim())) out.put(field.trim(), user.get(field.trim()));
        out.putIfAbsent("id", user.get("id"));
        return json(200, out);
    }

    private static Resp graphError(int code, String type, String text) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("message", text);
        error.put("type", type);
        error.put("code", code);
        return json(400, Map.of("error", error));
    }
}
