/*
 * Stands in for MiroLin's backend server, which can't be had. It is a small HTTP server on
 * 127.0.0.1 that does the backend's work, as the app calls it, on the data of catalog.json: TV
 * registration with push codes, the events long poll, push answers and install progress, code
 * lookup and use, the featured page, search by pinyin initials, update checks, trusted and blocked
 * devices, app icons and APK downloads (real APKs, packed by aapt and signed by apksig at start-up). It also offers the phone's side (a phone pushes an app to
 * a TV, or opens the push page), and records every POST so that it can be read back.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.android.apksig.ApkSigner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
    /** How long an events request is held open when nothing is queued. */
    public static long pollMillis = 25000L;

    private final HttpServer server;
    private final JSONObject catalog;
    private final Map<String, JSONObject> apps = new LinkedHashMap<>();
    private final Map<String, byte[]> apks = new LinkedHashMap<>();
    private final Map<String, Tv> tvs = new LinkedHashMap<>();
    private final Map<String, String[]> pushes = new LinkedHashMap<>();
    private final Map<String, JSONObject> pushEvents = new LinkedHashMap<>();
    private final Map<String, Integer> usesLeft = new LinkedHashMap<>();
    private final List<JSONObject> posts = new ArrayList<>();
    private final Random random = new Random();
    private final File dir;
    private final KeyStore.PrivateKeyEntry key;
    private Tv lastTv;

    /** A registered TV: its push code, its devices (id to name) and its queued events. */
    private static final class Tv {
        String name;
        String pushCode;
        long expiresAt;
        final Map<String, String> trusted = new LinkedHashMap<>();
        final Map<String, String> blocked = new LinkedHashMap<>();
        final List<JSONObject> events = new ArrayList<>();
    }

    private Backend(int port) throws Exception {
        catalog = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/catalog.json").toPath()), StandardCharsets.UTF_8));
        dir = Files.createTempDirectory("stub-apks").toFile();
        key = signingKey(dir);
        String signer = sha256(key.getCertificate().getEncoded());
        JSONArray list = catalog.getJSONArray("apps");
        for (int i = 0; i < list.length(); i++) {
            JSONObject app = new JSONObject(list.getJSONObject(i).toString());
            String id = app.getString("id");
            byte[] apk = buildApk(dir, app, app.getLong("versionCode"), app.getString("versionName"), key);
            apks.put(id, apk);
            app.put("size", apk.length).put("sha256", sha256(apk)).put("signer", signer)
                    .put("icon", "/icons/" + id + ".png").put("download", "/dl/" + id + ".apk");
            apps.put(id, app);
        }
        JSONArray temps = catalog.getJSONArray("temps");
        for (int i = 0; i < temps.length(); i++) {
            usesLeft.put(temps.getJSONObject(i).getString("code"), temps.getJSONObject(i).getInt("usesLeft"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the given port, or on a free one for 0. */
    public static Backend start(int port) throws Exception {
        return new Backend(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // A real APK of the app's package, version and name, packed by aapt and signed with the
    // stand-in's key by apksig, as a publisher would.
    private static byte[] buildApk(File dir, JSONObject app, long versionCode, String versionName, KeyStore.PrivateKeyEntry key) throws Exception {
        String id = app.getString("id") + "-" + versionCode;
        File manifest = new File(dir, id + "/AndroidManifest.xml");
        manifest.getParentFile().mkdirs();
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + app.getString("pkg") + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\""
                + versionName + "\"><uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\" />"
                + "<application android:label=\"" + app.getString("name") + "\" /></manifest>").getBytes(StandardCharsets.UTF_8));
        File unsigned = new File(dir, id + ".unsigned.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", unsigned.getPath())
                .redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt: " + output);
        }
        File signed = new File(dir, id + ".apk");
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("demo", key.getPrivateKey(),
                Arrays.asList((X509Certificate) key.getCertificate())).build();
        new ApkSigner.Builder(Arrays.asList(signer)).setInputApk(unsigned).setOutputApk(signed).setMinSdkVersion(21).build().sign();
        return Files.readAllBytes(signed.toPath());
    }

    // The publisher's signing key: a new RSA key with a self-signed certificate, made by keytool.
    private static KeyStore.PrivateKeyEntry signingKey(File dir) throws Exception {
        File store = new File(dir, "demo.p12");
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", "mirolin", "-alias", "demo", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=MiroLin Demo Publisher").redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = Files.newInputStream(store.toPath())) {
            keyStore.load(in, "mirolin".toCharArray());
        }
        return (KeyStore.PrivateKeyEntry) keyStore.getEntry("demo", new KeyStore.PasswordProtection("mirolin".toCharArray()));
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- the phone's side --------------------------------------------------------------------

    /**
     * A phone pushes an app of the catalogue to a TV (null: the last one registered). Returns the
     * push id, or null when the TV has blocked the phone.
     */
    public synchronized String push(String tvId, String deviceId, String deviceName, String appId) throws JSONException {
        Tv tv = tvId == null ? lastTv : tvs.get(tvId);
        if (tv.blocked.containsKey(deviceId)) {
            return null;
        }
        String id = "p" + (pushes.size() + 1);
        pushes.put(id, new String[]{tvKey(tv), deviceId, deviceName});
        JSONObject event = new JSONObject().put("id", id).put("trusted", tv.trusted.containsKey(deviceId))
                .put("from", new JSONObject().put("deviceId", deviceId).put("name", deviceName))
                .put("app", apps.get(appId));
        pushEvents.put(id, event);
        queue(tv, event);
        return id;
    }

    /** The phone's network sends a push once more, as a retry does. */
    public synchronized void resend(String pushId) {
        queue(tvs.get(pushes.get(pushId)[0]), pushEvents.get(pushId));
    }

    /** A phone opens the TV's push page. */
    public synchronized void connect(String tvId) throws JSONException {
        queue(tvId == null ? lastTv : tvs.get(tvId), new JSONObject().put("type", "connected"));
    }

    /** An APK of a catalogue app at another version, signed as the served one is. */
    public synchronized byte[] apk(String id, long versionCode, String versionName) throws Exception {
        return buildApk(dir, apps.get(id), versionCode, versionName, key);
    }

    /** A copy of an app of the catalogue, as the server sends it. */
    public synchronized JSONObject app(String id) throws JSONException {
        return new JSONObject(apps.get(id).toString());
    }

    /** The recorded POSTs whose path starts with the prefix, oldest first: {path, body}. */
    public synchronized List<JSONObject> posts(String prefix) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject post : posts) {
            if (post.optString("path").startsWith(prefix)) {
                found.add(post);
            }
        }
        return found;
    }

    /** The ids of the devices a TV trusts (trusted) or has blocked. */
    public synchronized List<String> devices(String tvId, boolean trusted) {
        Tv tv = tvs.get(tvId);
        return new ArrayList<>((trusted ? tv.trusted : tv.blocked).keySet());
    }

    private void queue(Tv tv, JSONObject event) {
        tv.events.add(event);
        notifyAll();
    }

    private String tvKey(Tv tv) {
        for (Map.Entry<String, Tv> entry : tvs.entrySet()) {
            if (entry.getValue() == tv) {
                return entry.getKey();
            }
        }
        return null;
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            JSONObject body = new JSONObject();
            if ("POST".equals(exchange.getRequestMethod())) {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = text.isEmpty() ? body : new JSONObject(text);
                if (path.startsWith("/api/")) {
                    synchronized (this) {
                        posts.add(new JSONObject().put("path", path).put("body", body));
                    }
                }
            }
            route(exchange, path, body);
        } catch (Exception e) {
            send(exchange, 500, "application/json; charset=utf-8", ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, JSONObject body) throws Exception {
        Matcher m;
        if (path.equals("/api/tv/register")) {
            reply(exchange, 200, register(body));
        } else if ((m = match("/api/tv/([^/]+)/events", path)) != null) {
            JSONArray events = poll(m.group(1));
            reply(exchange, events == null ? 404 : 200, events == null ? error("这台电视还没有登记") : new JSONObject().put("events", events));
        } else if ((m = match("/api/tv/([^/]+)/(trusted|blocked)", path)) != null) {
            reply(exchange, 200, devices(m.group(1), m.group(2), body));
        } else if ((m = match("/api/push/([^/]+)/respond", path)) != null) {
            reply(exchange, respond(m.group(1), body) ? 200 : 404, new JSONObject().put("ok", true));
        } else if ((m = match("/api/push/([^/]+)/progress", path)) != null) {
            reply(exchange, 200, new JSONObject().put("ok", true));
        } else if ((m = match("/api/code/([^/]+)/use", path)) != null) {
            use(m.group(1));
            reply(exchange, 200, new JSONObject().put("ok", true));
        } else if ((m = match("/api/code/([^/]+)", path)) != null) {
            lookup(exchange, m.group(1).toUpperCase());
        } else if (path.equals("/api/featured")) {
            reply(exchange, 200, featured());
        } else if (path.equals("/api/search")) {
            reply(exchange, 200, search(query(exchange, "q").toLowerCase()));
        } else if (path.equals("/api/updates")) {
            reply(exchange, 200, updates(body.optJSONObject("installed")));
        } else if ((m = match("/icons/([^/]+)\\.png", path)) != null && apps.containsKey(m.group(1))) {
            send(exchange, 200, "image/png", icon(apps.get(m.group(1))));
        } else if ((m = match("/dl/([^/]+)\\.apk", path)) != null && apks.containsKey(m.group(1))) {
            exchange.getResponseHeaders().set("Location", "/files/" + m.group(1) + ".apk");
            send(exchange, 302, "text/plain", new byte[0]);
        } else if ((m = match("/files/([^/]+)\\.apk", path)) != null && apks.containsKey(m.group(1))) {
            download(exchange, apks.get(m.group(1)));
        } else if (path.equals("/phone/push")) {
            JSONObject device = body.getJSONObject("device");
            String id = push(body.optString("tv", null), device.getString("deviceId"), device.getString("name"), body.getString("app"));
            reply(exchange, id == null ? 403 : 200, id == null ? error("这台电视已拒收你的推送") : new JSONObject().put("id", id));
        } else if (path.equals("/phone/connect")) {
            connect(body.optString("tv", null));
            reply(exchange, 200, new JSONObject().put("ok", true));
        } else if (path.equals("/phone/log")) {
            reply(exchange, 200, new JSONObject().put("posts", new JSONArray(posts(""))));
        } else {
            reply(exchange, 404, error("没有这个接口"));
        }
    }

    private static Matcher match(String pattern, String path) {
        Matcher m = Pattern.compile(pattern).matcher(path);
        return m.matches() ? m : null;
    }

    private static String query(HttpExchange exchange, String key) {
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", message);
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- the backend's work ------------------------------------------------------------------

    private synchronized JSONObject register(JSONObject body) throws JSONException {
        String tvId = body.getString("tvId");
        Tv tv = tvs.get(tvId);
        if (tv == null) {
            tv = new Tv();
            tvs.put(tvId, tv);
        }
        tv.name = body.optString("name");
        if (tv.pushCode == null || body.optBoolean("refresh") || tv.expiresAt < System.currentTimeMillis()) {
            tv.pushCode = String.format("%06d", random.nextInt(1000000));
            tv.expiresAt = System.currentTimeMillis() + 7 * 86400000L;
        }
        lastTv = tv;
        return new JSONObject().put("pushCode", tv.pushCode).put("pushUrl", url() + "/p/" + tv.pushCode)
                .put("expiresAt", tv.expiresAt).put("trusted", deviceList(tv.trusted)).put("blocked", deviceList(tv.blocked));
    }

    private static JSONArray deviceList(Map<String, String> devices) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> device : devices.entrySet()) {
            list.put(new JSONObject().put("deviceId", device.getKey()).put("name", device.getValue()));
        }
        return list;
    }

    // Holds the request until an event is queued for the TV or the poll time is up.
    private synchronized JSONArray poll(String tvId) throws InterruptedException {
        Tv tv = tvs.get(tvId);
        if (tv == null) {
            return null;
        }
        long end = System.currentTimeMillis() + pollMillis;
        while (tv.events.isEmpty() && System.currentTimeMillis() < end) {
            wait(end - System.currentTimeMillis());
        }
        JSONArray events = new JSONArray(tv.events);
        tv.events.clear();
        return events;
    }

    private synchronized JSONObject devices(String tvId, String which, JSONObject body) throws JSONException {
        Tv tv = tvs.get(tvId);
        if (which.equals("trusted")) {
            tv.trusted.remove(body.optString("remove"));
        } else {
            tv.blocked.remove(body.optString("unblock"));
        }
        return new JSONObject().put("ok", true);
    }

    // accept with trust adds the phone to the trusted devices, block to the blocked ones.
    private synchronized boolean respond(String pushId, JSONObject body) {
        String[] push = pushes.get(pushId);
        if (push == null) {
            return false;
        }
        Tv tv = tvs.get(push[0]);
        String action = body.optString("action");
        if (action.equals("accept") && body.optBoolean("trust")) {
            tv.trusted.put(push[1], push[2]);
        } else if (action.equals("block")) {
            tv.blocked.put(push[1], push[2]);
            tv.trusted.remove(push[1]);
        }
        return true;
    }

    private synchronized void use(String code) {
        Integer left = usesLeft.get(code);
        if (left != null && left > 0) {
            usesLeft.put(code, left - 1);
        }
    }

    private synchronized void lookup(HttpExchange exchange, String code) throws Exception {
        JSONObject found = codeEntry(code);
        if (found == null) {
            reply(exchange, 404, error("没有找到这个口令"));
        } else if (found.optString("type").equals("temp") && found.getInt("usesLeft") <= 0) {
            reply(exchange, 410, error("口令 " + code + " 已过期或次数已用完"));
        } else {
            reply(exchange, 200, found);
        }
    }

    // An app's own code, a collection, or a temporary code, as the app reads them.
    private JSONObject codeEntry(String code) throws JSONException {
        for (JSONObject app : apps.values()) {
            if (app.getString("code").equals(code)) {
                return new JSONObject().put("code", code).put("name", app.getString("name")).put("type", "")
                        .put("apps", new JSONArray().put(app));
            }
        }
        for (JSONObject collection : list("collections")) {
            if (collection.getString("code").equals(code)) {
                return collection(collection);
            }
        }
        for (JSONObject temp : list("temps")) {
            if (temp.getString("code").equals(code)) {
                return new JSONObject().put("code", code).put("name", temp.getString("name")).put("type", "temp")
                        .put("usesLeft", usesLeft.get(code)).put("apps", appList(temp.getJSONArray("apps")));
            }
        }
        return null;
    }

    private JSONObject collection(JSONObject collection) throws JSONException {
        return new JSONObject().put("code", collection.getString("code")).put("name", collection.getString("name"))
                .put("type", "collection").put("creator", collection.getString("creator"))
                .put("tagline", collection.getString("tagline")).put("apps", appList(collection.getJSONArray("apps")));
    }

    private List<JSONObject> list(String key) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = catalog.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private JSONArray appList(JSONArray ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            list.put(apps.get(ids.getString(i)));
        }
        return list;
    }

    private JSONObject featured() throws JSONException {
        JSONArray hot = new JSONArray();
        JSONArray hotCodes = catalog.getJSONArray("hot");
        for (int i = 0; i < hotCodes.length(); i++) {
            JSONObject entry = codeEntry(hotCodes.getString(i));
            hot.put(new JSONObject().put("code", entry.getString("code")).put("name", entry.getString("name"))
                    .put("kind", entry.getString("type").equals("collection") ? "collection" : "app")
                    .put("apps", entry.getJSONArray("apps")));
        }
        JSONArray collections = new JSONArray();
        for (JSONObject collection : list("collections")) {
            collections.put(collection(collection));
        }
        JSONArray rank = new JSONArray();
        JSONArray rankIds = catalog.getJSONArray("rank");
        for (int i = 0; i < rankIds.length(); i++) {
            rank.put(new JSONObject().put("apps", new JSONArray().put(apps.get(rankIds.getString(i)))));
        }
        JSONArray sections = new JSONArray();
        for (JSONObject section : list("sections")) {
            sections.put(new JSONObject().put("title", section.getString("title")).put("apps", appList(section.getJSONArray("apps"))));
        }
        return new JSONObject().put("hot", hot).put("hero", codeEntry(catalog.getString("hero"))).put("collections", collections)
                .put("rank", rank).put("sections", sections);
    }

    private static List<String> toList(JSONArray strings) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < strings.length(); i++) {
            list.add(strings.getString(i));
        }
        return list;
    }

    private static String initials(JSONArray tokens) throws JSONException {
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < tokens.length(); i++) {
            initials.append(tokens.getString(i).charAt(0));
        }
        return initials.toString();
    }

    // An app matches when the initials of its name's syllables, the syllables themselves, or the
    // initials of its category start with q;
    // a collection when its own initials do, else it is listed (unmatched) for holding a result.
    private JSONObject search(String q) throws JSONException {
        JSONArray results = new JSONArray();
        List<String> found = new ArrayList<>();
        JSONObject categories = catalog.getJSONObject("categories");
        for (JSONObject app : apps.values()) {
            JSONArray tokens = app.getJSONArray("tokens");
            if (!q.isEmpty() && (initials(tokens).startsWith(q) || String.join("", toList(tokens)).startsWith(q)
                    || categories.optString(app.getString("category")).startsWith(q))) {
                results.put(app);
                found.add(app.getString("id"));
            }
        }
        JSONArray matched = new JSONArray();
        JSONArray holding = new JSONArray();
        for (JSONObject collection : list("collections")) {
            JSONArray ids = collection.getJSONArray("apps");
            boolean hit = !q.isEmpty() && initials(collection.getJSONArray("tokens")).startsWith(q);
            boolean holds = false;
            for (int i = 0; i < ids.length(); i++) {
                holds |= found.contains(ids.getString(i));
            }
            JSONObject entry = new JSONObject().put("code", collection.getString("code")).put("name", collection.getString("name"))
                    .put("count", ids.length()).put("matched", hit);
            if (hit) {
                matched.put(entry);
            } else if (holds) {
                holding.put(entry);
            }
        }
        for (int i = 0; i < holding.length(); i++) {
            matched.put(holding.get(i));
        }
        return new JSONObject().put("results", results).put("collections", matched);
    }

    private JSONObject updates(JSONObject installed) throws JSONException {
        JSONArray updates = new JSONArray();
        Iterator<String> packages = installed == null ? new ArrayList<String>().iterator() : installed.keys();
        while (packages.hasNext()) {
            String pkg = packages.next();
            for (JSONObject app : apps.values()) {
                if (app.getString("pkg").equals(pkg) && app.getLong("versionCode") > installed.getLong(pkg)) {
                    updates.put(app);
                }
            }
        }
        return new JSONObject().put("updates", updates);
    }

    private static byte[] icon(JSONObject app) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(Color.decode(app.optString("color", "#888888")));
        graphics.fillRect(0, 0, 96, 96);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // The APK from the byte the Range header asks for (206), or whole (200).
    private static void download(HttpExchange exchange, byte[] apk) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Math.min(Integer.parseInt(range.substring(6, range.indexOf('-'))), apk.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        byte[] rest = java.util.Arrays.copyOfRange(apk, from, apk.length);
        send(exchange, range == null ? 200 : 206, "application/vnd.android.package-archive", rest);
    }

    /** Runs the stand-in on its own: java backend.Backend [port]. */
    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.url());
    }
}
