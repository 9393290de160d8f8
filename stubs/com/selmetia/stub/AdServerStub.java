package com.selmetia.stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the Selmetia ad service (not the real server): serves the design sheet's wire
 * protocol from a JSON data file, draws its own images, makes its own apk bytes, keeps a points
 * ledger and records the events it receives.
 */
public class AdServerStub {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final JsonObject data;
    private final Set<String> platforms = new HashSet<>(), files = new HashSet<>();
    private final Set<String> clients = ConcurrentHashMap.newKeySet();
    private final Map<String, int[]> ledger = new HashMap<>(); // key -> {total, used}; opening totals from "balances"
    private final Set<String> credited = new HashSet<>();
    private final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private AdServerStub(File dataFile, int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), UTF8)).getAsJsonObject();
        for (JsonElement p : data.getAsJsonArray("platforms")) platforms.add(p.getAsString());
        JsonObject f = data.getAsJsonObject("files");
        for (JsonElement n : f.getAsJsonArray("img")) files.add("/img/" + n.getAsString() + ".png");
        for (JsonElement n : f.getAsJsonArray("apk")) files.add("/apk/" + n.getAsString() + ".apk");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static AdServerStub start(File dataFile) throws IOException {
        return new AdServerStub(dataFile, 0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Received events (event_type, ad_token, extras, client_id), oldest first. */
    public List<Map<String, Object>> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) throws IOException {
        AdServerStub s = new AdServerStub(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("/".equals(path) && "POST".equals(ex.getRequestMethod())) {
                Map<String, Object> r;
                try {
                    JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF8));
                    Headers h = ex.getRequestHeaders();
                    r = api(h.getFirst("X-Command"), h.getFirst("X-Client-Id"), h.getFirst("X-Platform-Id"),
                            body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
                } catch (RuntimeException e) { // bad JSON or command
                    r = r(4000, null);
                }
                send(ex, 200, "application/json", GSON.toJson(r).getBytes(UTF8));
            } else if ("GET".equals(ex.getRequestMethod()) && files.contains(path)) {
                String name = path.substring(5, path.length() - 4);
                send(ex, 200, path.startsWith("/img/") ? "image/png" : "application/vnd.android.package-archive",
                        path.startsWith("/img/") ? png(name) : apk(name));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private static final Map<Integer, String> STATUS = new HashMap<>();
    static {
        String[] s = "0 SUCCESS 1001 INVALID_CLIENT_ID 1002 INVALID_PUBLIC_KEY 1003 INVALID_SECRET_KEY 1005 INVALID_PLATFORM_ID 2001 NO_AD 2002 POINT_NOT_ENOUGH 4000 INVALID_PARAMS".split(" ");
        for (int i = 0; i < s.length; i += 2) STATUS.put(Integer.valueOf(s[i]), s[i + 1]);
    }

    private Map<String, Object> api(String command, String clientId, String platformId, JsonObject b) {
        if (!platforms.contains(platformId)) return r(1005, null);
        int cmd = Integer.parseInt(command);
        if (cmd == 101) return register(b);
        if (cmd == 102) {
            List<JsonObject> ads = ads(0, num(b, "count", 3));
            if (ads.isEmpty()) return r(2001, null);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("ads", ads);
            d.put("popup_view_flag", data.get("popup_view_flag").getAsInt());
            return r(0, d);
        }
        if (cmd < 103 || cmd > 107) return r(4000, null);
        if (clientId == null || !clients.contains(clientId)) return r(1001, null);
        String uid = str(b, "uid"), key = uid == null || uid.isEmpty() ? clientId : uid;
        switch (cmd) {
            case 103:
                int size = num(b, "page_size", 10);
                return r(0, map("ad_list", ads(num(b, "page_index", 0) * size, size)));
            case 104:
                return points(key, 0, 0, str(b, "remark"));
            case 105:
                return points(key, 0, num(b, "amount", 0), str(b, "remark"));
            case 106:
                JsonArray list = b.has("events") ? b.getAsJsonArray("events") : new JsonArray();
                for (JsonElement e : list) {
                    JsonObject o = e.getAsJsonObject();
                    Map<String, Object> ev = new LinkedHashMap<>();
                    ev.put("event_type", num(o, "event_type", 0));
                    ev.put("ad_token", str(o, "ad_token"));
                    ev.put("extras", o.has("extras") ? GSON.fromJson(o.get("extras"), Map.class) : new HashMap<>());
                    ev.put("client_id", clientId);
                    events.add(ev);
                }
                return r(0, map("accepted", list.size()));
            default:
                for (JsonElement e : data.getAsJsonArray("ads")) {
                    JsonObject ad = e.getAsJsonObject();
                    if (!ad.get("ad_token").getAsString().equals(str(b, "ad_token"))) continue;
                    synchronized (this) {
                        boolean first = credited.add(key + "|" + str(b, "ad_token"));
                        return points(key, first ? num(ad, "points", 0) : 0, 0, str(b, "remark"));
                    }
                }
                return r(4000, null);
        }
    }

    private Map<String, Object> register(JsonObject b) {
        String pub = data.get("public_key").getAsString();
        if (!pub.equals(str(b, "public_key"))) return r(1002, map("public_key", pub));
        JsonObject req;
        try {
            String[] keys = str(b, "keys").split(":");
            Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(keys[0]), "DESede"),
                    new IvParameterSpec(Base64.getDecoder().decode(keys[1])));
            byte[] plain = c.doFinal(Base64.getDecoder().decode(str(b, "body")));
            req = JsonParser.parseString(new String(plain, UTF8)).getAsJsonObject();
        } catch (Exception e) {
            return r(1003, null);
        }
        if (!platforms.contains(str(req, "platform_id"))) return r(1005, null);
        String id = "c" + UUID.randomUUID().toString().replace("-", "").substring(0, 15);
        clients.add(id);
        return r(0, map("client_id", id));
    }

    /** Credits {@code credit}, then spends {@code spend} if the balance allows; the ledger answer. */
    private synchronized Map<String, Object> points(String key, int credit, int spend, String remark) {
        int[] l = ledger.computeIfAbsent(key, k -> new int[] {num(data.getAsJsonObject("balances"), k, 0), 0});
        if (spend < 0) return r(4000, null);
        if (spend > l[0] - l[1]) return r(2002, null);
        l[0] += credit;
        l[1] += spend;
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("total", l[0]);
        p.put("amount", credit + spend);
        p.put("used", l[1]);
        p.put("balance", l[0] - l[1]);
        p.put("remark", remark == null ? "" : remark);
        return r(0, p);
    }

    /** The data file's ads [from, from+count), without "points" and with absolute URLs. */
    private List<JsonObject> ads(int from, int count) {
        JsonArray all = data.getAsJsonArray("ads");
        List<JsonObject> out = new ArrayList<>();
        for (int i = Math.max(from, 0); i < all.size() && i < from + count; i++) {
            JsonObject ad = all.get(i).getAsJsonObject().deepCopy();
            ad.remove("points");
            for (String k : new ArrayList<>(ad.keySet())) {
                if (ad.get(k).isJsonPrimitive() && ad.get(k).getAsString().startsWith("/")) {
                    ad.addProperty(k, getBaseUrl() + ad.get(k).getAsString().substring(1));
                }
            }
            out.add(ad);
        }
        return out;
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 200, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A zip (as an apk is) of 32 KB of bytes seeded by the name. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] payload = new byte[32 * 1024];
            new Random(name.hashCode()).nextBytes(payload);
            zip.write(payload);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The reply envelope. */
    private static Map<String, Object> r(int status, Object data) {
        Map<String, Object> m = map("status", status);
        m.put("message", STATUS.get(status));
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> map(String k, Object v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k, v);
        return m;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static int num(JsonObject o, String k, int def) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : def;
    }
}
