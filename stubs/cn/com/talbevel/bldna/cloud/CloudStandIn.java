/*
 * A stand-in for the vendor's cloud services that the app calls over HTTP itself, not the real ones:
 * the product catalogue (categories, product list, product detail and its introduction page), the
 * firmware versions per device type, and the on/off history of a device per day. It is a small local
 * server (JDK com.sun.net.httpserver, plain http on 127.0.0.1) answering from the data it holds in
 * memory. start() sets the system property "bldna.cloud" to its base URL, and BLApiUrls.cloudUrl then
 * sends the app's requests here in place of the hosts written in the code.
 */
package cn.com.talbevel.bldna.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class CloudStandIn {

    public static final String PROPERTY = "bldna.cloud";

    private static final String CATEGORY_LIST = "/ec4/v1/system/language/category/list";
    private static final String PRODUCT_LIST = "/ec4/v1/system/language/product/list";
    private static final String PRODUCT_DETAIL = "/ec4/v1/system/language/product/info";
    private static final String CONFIG_FILE = "/ec4/v1/system/configfile";
    private static final String FW_VERSION = "/getfwversion";
    private static final String HISTORY = "/spmini/history/status";
    /** What the app hashes with the timestamp for the history token (HistoryViewHandler.queryHistory). */
    private static final String TOKEN_SEED = "dna.broadlink.com.cn";
    private static final String TOKEN_SALT = "YOUR_TOKEN_SALT";

    /** The catalogue: one category of rank 2 under the primary category, holding the bundled products. */
    private static final String PRIMARY_CATEGORY = "00000001";
    private static final String CATEGORY = "00010001";
    private static final String[] PIDS = {"00000000000000000000000050750000",
            "0000000000000000000000004e750000", "0000000000000000000000004f750000"};
    /**
     * Firmware versions per device type, as date and version pairs, newest last. 10024 is what the app
     * asks for when it knows no type; 30030-30032 are the types in the bundled product ids.
     */
    private static final Map<String, String[]> FIRMWARE = new HashMap<>();

    static {
        FIRMWARE.put("10024", new String[]{"2019-06-12", "10036", "2020-03-02", "10041"});
        FIRMWARE.put("30032", new String[]{"2020-03-02", "10041"});
        FIRMWARE.put("30030", new String[]{"2020-03-02", "10041"});
        FIRMWARE.put("30031", new String[]{"2020-03-02", "10041"});
    }

    /** On/off records per device mac: time "yyyy-MM-dd HH:mm:ss" to task (1 on, 0 off). */
    private static final Map<String, TreeMap<String, Integer>> history = new HashMap<>();

    /** A status and message the category or product list answers with in place of its data. */
    private static final Map<String, Object[]> catalogueFailures = new ConcurrentHashMap<>();

    private static HttpServer server;
    private static String baseUrl;

    /**
     * Starts the server on a free port of 127.0.0.1 (once per class loader), sets the property and
     * returns the base URL, e.g. http://127.0.0.1:41234.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", CloudStandIn::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty(PROPERTY, baseUrl);
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty(PROPERTY);
        }
    }

    /**
     * Makes the catalogue's category list (CATEGORY_LIST) or product list (PRODUCT_LIST) answer with
     * this status and message and an empty list; status 0 makes it answer from its data again.
     */
    public static void failCatalogue(boolean categories, int status, String msg) {
        if (status == 0) {
            catalogueFailures.remove(categories ? CATEGORY_LIST : PRODUCT_LIST);
        } else {
            catalogueFailures.put(categories ? CATEGORY_LIST : PRODUCT_LIST, new Object[]{status, msg});
        }
    }

    /** Keeps one on/off record of a device: time "yyyy-MM-dd HH:mm:ss", task 1 on or 0 off. */
    public static void addHistory(String mac, String time, int task) {
        synchronized (history) {
            history.computeIfAbsent(mac.toLowerCase(), k -> new TreeMap<>()).put(time, task);
        }
    }

    private static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        try {
            if (path.equals(CATEGORY_LIST)) {
                JSONObject body = catalogueRequest(x, "UserId", "licenseid", "locate", "language");
                if (body == null || body.getString("pricategoryid") == null) {
                    reply(x, 400, fail("status", "bad request"));
                } else {
                    List<Object> list = new ArrayList<>();
                    Object[] failure = catalogueFailures.get(path);
                    if (failure == null && PRIMARY_CATEGORY.equals(body.getString("pricategoryid"))) {
                        list.add(item("categoryid", CATEGORY, "name", "Sockets", "rank", 2, "link", "/category/" + CATEGORY + ".png"));
                    }
                    reply(x, 200, item("status", failure == null ? 0 : failure[0], "msg", failure == null ? "ok" : failure[1],
                            "categorylist", list));
                }
            } else if (path.equals(PRODUCT_LIST)) {
                JSONObject body = catalogueRequest(x, "UserId", "licenseid", "language");
                if (body == null || body.getString("categoryid") == null) {
                    reply(x, 400, fail("status", "bad request"));
                } else {
                    List<Object> list = new ArrayList<>();
                    Object[] failure = catalogueFailures.get(path);
                    if (failure == null && CATEGORY.equals(body.getString("categoryid"))) {
                        for (String pid : PIDS) {
                            list.add(item("pid", pid, "name", name(pid), "model", model(pid), "brandname", "Power7",
                                    "shortcuticon", "/product/" + pid + ".png"));
                        }
                    }
                    reply(x, 200, item("status", failure == null ? 0 : failure[0], "msg", failure == null ? "ok" : failure[1],
                            "productlist", list));
                }
            } else if (path.equals(PRODUCT_DETAIL)) {
                JSONObject body = catalogueRequest(x, "UserId", "licenseid");
                String pid = body == null ? null : body.getString("pid");
                if (body == null) {
                    reply(x, 400, fail("status", "bad request"));
                } else if (!Arrays.asList(PIDS).contains(pid)) {
                    reply(x, 404, fail("status", "no such product"));
                } else {
                    List<Object> intro = new ArrayList<>();
                    intro.add(item("url", "/intro/" + pid + ".html"));
                    reply(x, 200, item("status", 0, "msg", "ok", "productinfo",
                            item("pid", pid, "name", name(pid), "model", model(pid), "introduction", intro)));
                }
            } else if (path.startsWith(CONFIG_FILE + "/intro/") && "GET".equals(x.getRequestMethod())) {
                String pid = path.substring((CONFIG_FILE + "/intro/").length()).replace(".html", "");
                if (!Arrays.asList(PIDS).contains(pid)) {
                    reply(x, 404, fail("status", "not found"));
                } else {
                    send(x, 200, "text/html; charset=utf-8", "<html><body><h3>" + name(pid) + " " + model(pid)
                            + "</h3><p>Plug the device in and hold its button for 5 seconds, until the light flashes"
                            + " quickly. Then enter your Wi-Fi password in the app.</p></body></html>");
                }
            } else if (path.equals(FW_VERSION) && "GET".equals(x.getRequestMethod())) {
                String query = x.getRequestURI().getQuery();
                String type = query != null && query.startsWith("devicetype=") ? query.substring("devicetype=".length()) : "";
                String[] fw = FIRMWARE.get(type);
                if (type.isEmpty()) {
                    reply(x, 400, fail("status", "devicetype is required"));
                } else {
                    List<Object> versions = new ArrayList<>();
                    for (int i = 0; fw != null && i < fw.length; i += 2) {
                        versions.add(item("date", fw[i], "version", fw[i + 1]));
                    }
                    reply(x, 200, item("versions", versions));
                }
            } else if (path.equals(HISTORY) && "GET".equals(x.getRequestMethod())) {
                history(x);
            } else {
                reply(x, 404, fail("status", "not found"));
            }
        } catch (RuntimeException e) {
            reply(x, 400, fail("status", "bad request: " + e.getMessage()));
        }
    }

    /** The JSON body of a catalogue POST when it has the headers named, a JSON content type and a full queryinfo; null otherwise. */
    private static JSONObject catalogueRequest(HttpExchange x, String... headers) throws IOException {
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(x.getRequestMethod()) || type == null || !type.startsWith("application/json")) {
            return null;
        }
        for (String header : headers) {
            if (x.getRequestHeaders().getFirst(header) == null) {
                return null;
            }
        }
        JSONObject body = JSON.parseObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject queryinfo = body == null ? null : body.getJSONObject("queryinfo");
        if (queryinfo == null) {
            return null;
        }
        for (String key : new String[]{"language", "licenseid", "locate", "system"}) {
            if (queryinfo.getString(key) == null) {
                return null;
            }
        }
        return body;
    }

    private static void history(HttpExchange x) throws IOException {
        String mac = x.getRequestHeaders().getFirst("mac");
        String start = x.getRequestHeaders().getFirst("timestart");
        String end = x.getRequestHeaders().getFirst("timeend");
        String timestamp = x.getRequestHeaders().getFirst("timestamp");
        String token = x.getRequestHeaders().getFirst("token");
        String time = "\\d{4}-\\d{2}-\\d{2}/\\d{2}:\\d{2}:\\d{2}";
        if (mac == null || timestamp == null || token == null || start == null || end == null
                || !start.matches(time) || !end.matches(time)) {
            reply(x, 400, fail("code", "mac, timestart, timeend, timestamp and token are required"));
            return;
        }
        if (!token.equals(sha1(TOKEN_SEED + timestamp + TOKEN_SALT))) {
            reply(x, 403, fail("code", "bad token"));
            return;
        }
        List<Object> list = new ArrayList<>();
        synchronized (history) {
            TreeMap<String, Integer> records = history.get(mac.toLowerCase());
            if (records != null) {
                for (Map.Entry<String, Integer> e : records.subMap(start.replace('/', ' '), true, end.replace('/', ' '), true).entrySet()) {
                    list.add(item("time", e.getKey(), "task", e.getValue(), "btype", 0));
                }
            }
        }
        reply(x, 200, item("code", 0, "msg", "ok", "list", list));
    }

    private static String name(String pid) {
        return "Power7 " + model(pid);
    }

    private static String model(String pid) {
        return "P7-" + pid.substring(24, 28).toUpperCase();
    }

    private static Map<String, Object> item(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> fail(String codeKey, String msg) {
        return item(codeKey, -1, "msg", msg);
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange x, int status, Object json) throws IOException {
        send(x, status, "application/json; charset=utf-8", JSON.toJSONString(json));
    }

    /** No cache headers: the history day is only in request headers, and the app caches by URL. */
    private static void send(HttpExchange x, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }
}
