// Stands in for the app's own servers (API, file library host, billing gateway, ad config gateway, analytics) and the outside web services on loopback.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

public class StubServer {

    public static final int ERR_TOO_FREQUENT = -6;
    static final long FORGET_PWD_INTERVAL_MS = 60_000;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final File dataDir;
    final File stateDir;
    final HttpServer http;
    final String baseUrl;
    final WebStubs web;
    private final java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool();
    private final State state;

    static class State {
        long nextUserId = 10001;
        long nextFeedbackId = 1;
        Map<String, Long> users = new LinkedHashMap<>();
        Map<String, Folder> folders = new LinkedHashMap<>();
        Map<String, Order> orders = new LinkedHashMap<>();
    }

    static class Folder {
        String userId = "", passWord = "", email = "";
        long lastForgetPwd;
        Map<String, JsonObject> files = new LinkedHashMap<>();
    }

    static class Order {
        String developerPayload, userId, deviceId, productId, receipt = "", state = "created";
        int appType;
        long createTime, deliverTime;
    }

    static class Req {
        HttpExchange ex;
        String method, path;
        Map<String, String> query = new LinkedHashMap<>();
        byte[] body;

        String q(String k) { String v = query.get(k); return v == null ? "" : v; }
        String header(String k) { String v = ex.getRequestHeaders().getFirst(k); return v == null ? "" : v; }
        String text() { return new String(body, StandardCharsets.UTF_8); }
        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(text());
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }
    }

    StubServer(int port, File dataDir, File stateDir) throws IOException {
        this.dataDir = dataDir;
        this.stateDir = stateDir;
        stateDir.mkdirs();
        File saved = new File(stateDir, "state.json");
        state = saved.exists() ? GSON.fromJson(read(saved), State.class) : new State();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        web = new WebStubs(this);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on the given port (0 = a free one) with the data files of stubs/server/data and a fresh state directory. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, defaultDataDir(), Files.createTempDirectory("stubserver").toFile());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File stateDir = new File(args.length > 1 ? args[1] : "target/stubserver-state");
        StubServer s = new StubServer(port, defaultDataDir(), stateDir);
        System.out.println(s.baseUrl);
    }

    static File defaultDataDir() {
        return new File(System.getProperty("stubserver.data", "stubs/server/data"));
    }

    public String baseUrl() { return baseUrl; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The billing RSA public key (X.509, Base64) whose private half decrypts the "bd" of billing requests. */
    public String billingPublicKey() throws IOException {
        return dataJson("billing_rsa.json").getAsJsonObject().get("publicKey").getAsString();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/vu/", "/");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (kv.isEmpty()) continue;
                    r.query.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            }
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            r.body = in.readAllBytes();
            route(r);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(Req r) throws Exception {
        String p = r.path;
        switch (p) {
            case "/common/config": json(r, commonConfig(r)); return;
            case "/subscribe/list": json(r, ok(dataJson("subscribe_info.json").getAsJsonObject().get("products"))); return;
            case "/user/register": json(r, register(r)); return;
            case "/user/feedback": json(r, feedback(r)); return;
            case "/config/client": json(r, adConfig(r)); return;
        }
        if (p.startsWith("/privateFolder/")) { json(r, privateFolder(p.substring(15), r)); return; }
        if (p.startsWith("/dtpay/subscription/v2/")) { json(r, billing(p.substring(23), r)); return; }
        if (p.endsWith("/report/log") || p.equals("/report/log")) { json(r, report(r)); return; }
        web.handle(r);
    }

    // ---- API host ----

    private JsonObject commonConfig(Req r) throws IOException {
        switch (r.q("configType")) {
            case "1": return ok(dataJson("app_config.json"));
            case "3": return ok(dataJson("version.json"));
            case "4": {
                JsonObject texts = dataJson("text.json").getAsJsonObject();
                String lang = r.q("lang");
                return ok(texts.has(lang) ? texts.get(lang) : texts.get("en"));
            }
            case "5": return ok(dataJson("subscribe_info.json"));
            case "2": return ok(dataJson("site_center.json"));
            default: return err(-2, "unknown configType " + r.q("configType"));
        }
    }

    private JsonObject register(Req r) {
        JsonObject b = r.json();
        String deviceId = str(b, "deviceId");
        if (deviceId.isEmpty()) deviceId = r.header("deviceId");
        if (deviceId.isEmpty()) return err(-2, "deviceId missing");
        long userId;
        synchronized (state) {
            Long known = state.users.get(deviceId);
            userId = known != null ? known : state.nextUserId++;
            state.users.put(deviceId, userId);
            save();
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("deviceId", deviceId);
        return ok(user);
    }

    private JsonObject feedback(Req r) throws IOException {
        JsonObject b = r.json();
        if (str(b, "content").trim().isEmpty()) return err(-2, "content empty");
        long id;
        synchronized (state) {
            id = state.nextFeedbackId++;
            save();
        }
        b.addProperty("id", id);
        b.addProperty("deviceId", r.header("deviceId"));
        b.addProperty("time", System.currentTimeMillis());
        append("feedback.jsonl", GSON.toJson(b));
        return ok(new com.google.gson.JsonPrimitive(String.valueOf(id)));
    }

    // ---- file library host: private folder ----

    private JsonObject privateFolder(String op, Req r) {
        JsonObject b = r.json();
        String deviceId = r.method.equals("GET") ? r.q("deviceId") : str(b, "deviceId");
        if (deviceId.isEmpty()) return err(-2, "deviceId missing");
        synchronized (state) {
            Folder f = state.folders.get(deviceId);
            switch (op) {
                case "info": {
                    if (f == null || f.passWord.isEmpty()) return err(-4, "no private folder");
                    JsonObject info = new JsonObject();
                    info.addProperty("password", f.passWord);
                    info.addProperty("email", f.email);
                    return ok(info);
                }
                case "create": {
                    if (f != null && !f.passWord.isEmpty()) return err(-5, "private folder exists");
                    if (str(b, "passWord").isEmpty() || str(b, "email").isEmpty()) return err(-2, "passWord and email required");
                    if (f == null) state.folders.put(deviceId, f = new Folder());
                    f.passWord = str(b, "passWord");
                    f.email = str(b, "email");
                    f.userId = str(b, "userId");
                    save();
                    return ok(null);
                }
                case "forgetPwd": {
                    long now = System.currentTimeMillis();
                    if (f == null || f.passWord.isEmpty()) return err(-4, "no private folder");
                    if (now - f.lastForgetPwd < FORGET_PWD_INTERVAL_MS) return err(ERR_TOO_FREQUENT, "operate too frequently");
                    f.lastForgetPwd = now;
                    save();
                    if (!f.email.equalsIgnoreCase(str(b, "email").trim())) return err(-7, "email does not match");
                    return ok(new com.google.gson.JsonPrimitive(f.passWord));
                }
                case "modifyPwd": {
                    if (f == null || f.passWord.isEmpty()) return err(-4, "no private folder");
                    if (!f.passWord.equals(str(b, "oldPwd"))) return err(-3, "wrong password");
                    if (str(b, "newPwd").isEmpty()) return err(-2, "newPwd required");
                    f.passWord = str(b, "newPwd");
                    save();
                    return ok(null);
                }
                case "syncFileList": {
                    if (f == null) state.folders.put(deviceId, f = new Folder());
                    if (b.has("delFileList")) for (JsonElement e : b.getAsJsonArray("delFileList")) f.files.remove(e.getAsString());
                    if (b.has("addFileList")) for (JsonElement e : b.getAsJsonArray("addFileList")) {
                        JsonObject file = e.getAsJsonObject();
                        f.files.put(str(file, "filePathName"), file);
                    }
                    save();
                    return ok(null);
                }
                case "getFileList": {
                    JsonArray list = new JsonArray();
                    if (f != null) for (JsonObject file : f.files.values()) {
                        JsonObject copy = file.deepCopy();
                        copy.addProperty("needSync", 0);
                        list.add(copy);
                    }
                    return ok(list);
                }
                default: return err(-2, "unknown operation " + op);
            }
        }
    }

    // ---- billing gateway ----

    private JsonObject billing(String op, Req r) throws IOException {
        JsonObject b = r.json();
        JsonObject bd = decryptBd(str(b, "bd"));
        if (bd == null) return err(-2, "bd cannot be read");
        for (Map.Entry<String, JsonElement> e : b.entrySet()) if (!e.getKey().equals("bd") && !bd.has(e.getKey())) bd.add(e.getKey(), e.getValue());
        String userId = str(bd, "userId");
        if (userId.isEmpty()) return err(-2, "userId missing");
        synchronized (state) {
            switch (op) {
                case "create": {
                    String productId = str(bd, "productId");
                    if (!knownProduct(productId)) return err(-3, "unknown product " + productId);
                    Order o = new Order();
                    o.developerPayload = "dp_" + UUID.randomUUID().toString().replace("-", "");
                    o.userId = userId;
                    o.deviceId = str(bd, "deviceId");
                    o.productId = productId;
                    o.appType = bd.has("appType") && !bd.get("appType").isJsonNull() ? bd.get("appType").getAsInt() : 0;
                    o.createTime = System.currentTimeMillis();
                    state.orders.put(o.developerPayload, o);
                    save();
                    JsonObject d = new JsonObject();
                    d.addProperty("developerPayload", o.developerPayload);
                    return ok(d);
                }
                case "deliver": {
                    Order o = state.orders.get(str(bd, "developerPayload"));
                    JsonObject d = new JsonObject();
                    if (o == null || !o.userId.equals(userId)) {
                        d.addProperty("orderStatus", 7);
                        JsonObject e = err(-3, "unknown order");
                        e.add("data", d);
                        return e;
                    }
                    if (str(bd, "receipt").isEmpty()) return err(-2, "receipt missing");
                    if (o.state.equals("delivered") && !o.receipt.equals(str(bd, "receipt"))) return err(-4, "order already delivered with another receipt");
                    o.receipt = str(bd, "receipt");
                    o.state = "delivered";
                    o.deliverTime = System.currentTimeMillis();
                    save();
                    d.addProperty("orderStatus", 8);
                    return ok(d);
                }
                case "restore": {
                    String productId = str(bd, "productId"), receipt = str(bd, "receipt");
                    List<String> success = new ArrayList<>();
                    for (Order o : state.orders.values()) {
                        if (!o.state.equals("delivered") || !o.userId.equals(userId)) continue;
                        if (!productId.isEmpty() && !productId.equals(o.productId)) continue;
                        if (!receipt.isEmpty() && !receipt.equals(o.receipt)) continue;
                        if (!success.contains(o.productId)) success.add(o.productId);
                    }
                    JsonObject d = new JsonObject();
                    d.add("success", GSON.toJsonTree(success));
                    JsonArray fail = new JsonArray();
                    if (success.isEmpty() && !productId.isEmpty()) {
                        JsonObject f = new JsonObject();
                        f.addProperty("productId", productId);
                        f.addProperty("error", "no delivered order");
                        fail.add(f);
                    }
                    d.add("fail", fail);
                    return ok(d);
                }
                default: return err(-2, "unknown operation " + op);
            }
        }
    }

    private boolean knownProduct(String productId) throws IOException {
        for (JsonElement p : dataJson("subscribe_info.json").getAsJsonObject().getAsJsonArray("products"))
            if (str(p.getAsJsonObject(), "productId").equals(productId) && !productId.isEmpty()) return true;
        return false;
    }

    /** RSA (PKCS#1 v1.5, one block per modulus length) with the private key of billing_rsa.json, over Base64; plain Base64 JSON is also taken. */
    private JsonObject decryptBd(String bd) {
        byte[] raw;
        try {
            raw = Base64.getMimeDecoder().decode(bd.replace('-', '+').replace('_', '/'));
        } catch (Exception e) {
            return null;
        }
        try {
            String key = dataJson("billing_rsa.json").getAsJsonObject().get("privateKey").getAsString();
            PrivateKey pk = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
            int block = (((RSAKey) pk).getModulus().bitLength() + 7) / 8;
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, pk);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < raw.length; i += block) out.write(c.doFinal(raw, i, Math.min(block, raw.length - i)));
            return JsonParser.parseString(out.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            try {
                return JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e2) {
                return null;
            }
        }
    }

    // ---- ad config gateway, analytics ----

    private JsonObject adConfig(Req r) throws IOException {
        JsonObject all = dataJson("ad_config.json").getAsJsonObject();
        String cc = r.q("cc");
        JsonObject d = new JsonObject();
        d.add("config", all.has(cc) ? all.get(cc) : all.get("default"));
        d.addProperty("cc", cc);
        d.addProperty("appType", r.q("appType"));
        d.addProperty("group", r.q("group"));
        return ok(d);
    }

    private JsonObject report(Req r) throws IOException {
        String line = r.text().replace("\r", "").replace("\n", " ");
        append("analytics.log", System.currentTimeMillis() + " " + r.path + (r.query.isEmpty() ? "" : " " + r.query) + " " + line);
        return ok(null);
    }

    // ---- helpers ----

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", 1);
        o.addProperty("ErrCode", 0);
        o.addProperty("Reason", "");
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject err(int code, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", 0);
        o.addProperty("ErrCode", code);
        o.addProperty("Reason", reason);
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    JsonElement dataJson(String name) throws IOException {
        return JsonParser.parseString(read(new File(dataDir, name)).replace("{{base}}", baseUrl));
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private synchronized void append(String name, String line) throws IOException {
        Files.write(new File(stateDir, name).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private void save() {
        try {
            Files.write(new File(stateDir, "state.json").toPath(), GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void json(Req r, JsonElement body) throws IOException {
        send(r.ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
