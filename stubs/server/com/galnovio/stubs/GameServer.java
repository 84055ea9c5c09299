/*
 * Stand-in for the SDK's game server: the hosts of stubs/hosts (r.sdk.vendor.example for payments,
 * r.sdk.games-service.example for login / sign-in / red-envelope multiple, r.sdk.example for version
 * updates, api.games-service.example for real-name checks, e.sdk.example for heartbeats and events),
 * all answered on 127.0.0.1:443 (where stubs/hosts points the names) over HTTPS with the build's self-signed key (target/stub.jks).
 * State lives in memory and every answer is computed from the request; the starting data
 * (products, cloud config, A/B group, latest version, login conf) is game-server.json beside it.
 */
package com.galnovio.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class GameServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Type MAP = new TypeToken<Map<String, Object>>() { }.getType();
    private static final String JSON = "application/json; charset=utf-8";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpsServer server;
    private static Map<String, Object> file;            // game-server.json as read

    // state, reset() puts it back to the data file's
    private static final Map<String, Long> firstSeen = new HashMap<>();      // yldid -> first heartbeat (ms)
    private static final Map<String, Integer> uids = new HashMap<>();        // yldid -> uid
    private static final Map<Integer, User> users = new HashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();  // recordId / mhtOrderNo -> order
    private static final Map<String, Map<String, Object>> gifts = new HashMap<>(); // yldid -> {id, item}
    private static final List<Map<String, Object>> events = new ArrayList<>();
    private static final List<String> requests = new ArrayList<>();
    private static final Map<String, Object> cloudConfig = Collections.synchronizedMap(new LinkedHashMap<>());
    private static List<Map<String, Object>> products;
    private static int heartbeats, nextUid, seq, versionId;
    private static String latestVersion;
    private static boolean mustUpdate, failLogins, cutApks;

    private static final class User {
        final int uid;
        final LocalDate firstLogin = LocalDate.now();
        int signDays;
        LocalDate lastSign;
        Pending pending;
        User(int uid) { this.uid = uid; }
    }

    private static final class Pending {
        final int id, amount;
        final LocalDate day = LocalDate.now();
        boolean paid;
        Pending(int id, int amount) { this.id = id; this.amount = amount; }
    }

    private static final class Order {
        final String no;
        final Map<String, Object> product;
        boolean paid;
        Order(String no, Map<String, Object> product) { this.no = no; this.product = product; }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;
        long length;                                      // the Content-Length sent: more than the bytes for a cut apk
        Reply(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; this.length = bytes.length; }
    }

    private GameServer() { }

    // ---------------------------------------------------------------- test-facing calls

    /** Starts the stand-in on port 443 of the address the hosts file gives the names (127.0.0.1), once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        reset();
        try {
            String path = System.getProperty("javax.net.ssl.trustStore", "target/stub.jks");
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance(new File(path), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("r.sdk.example"), 443), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(foldingSlashes(ssl)));
            s.createContext("/", GameServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "game-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("game server stand-in could not start on port 443", e);
        }
    }

    /** Back to the data file's state: no users, orders, gifts, sign-ins, events or requests. */
    @SuppressWarnings("unchecked")
    public static synchronized void reset() {
        file = GSON.fromJson(readDataFile(), MAP);
        Map<String, Object> hb = (Map<String, Object>) file.get("heartbeat");
        Map<String, Object> version = (Map<String, Object>) file.get("version");
        firstSeen.clear(); uids.clear(); users.clear(); orders.clear(); gifts.clear(); events.clear(); requests.clear();
        synchronized (cloudConfig) {
            cloudConfig.clear();
            cloudConfig.putAll((Map<String, Object>) hb.get("cloud_config"));
        }
        products = (List<Map<String, Object>>) file.get("products");
        heartbeats = 0; seq = 0; versionId = 1;
        nextUid = num(login().get("first_uid"));
        latestVersion = (String) version.get("latest");
        mustUpdate = Boolean.TRUE.equals(version.get("must"));
        failLogins = false;
        cutApks = false;
    }

    /** The event records received (et, ev, place, ts, eid, sid ...), each with the report's mt, uid and yldid added. */
    public static synchronized List<Map<String, Object>> events() { return new ArrayList<>(events); }

    /** "METHOD /path" of every request received, in order. */
    public static synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** Number of heartbeats answered. */
    public static synchronized int heartbeats() { return heartbeats; }

    /** Marks a WeChat order (recordId) or pay-page order (mhtOrderNo) paid; false when there is no such order. */
    public static synchronized boolean markPaid(String orderNoOrRecordId) {
        Order order = orders.get(orderNoOrRecordId);
        if (order != null) order.paid = true;
        return order != null;
    }

    /** Grants one gift to a device: the next /v1/item/gift for that yldid answers it, once. */
    public static synchronized void grantGift(String yldid, int itemId, String item) {
        Map<String, Object> gift = new LinkedHashMap<>();
        gift.put("id", String.valueOf(itemId));
        gift.put("item", item);
        gifts.put(yldid, gift);
    }

    /** The version /v1/version/update offers to older clients, and whether it is forced. */
    public static synchronized void setLatestVersion(String version, boolean must) {
        latestVersion = version;
        mustUpdate = must;
        versionId++;
    }

    /** The live cloud config sent in every heartbeat; tests may change it. */
    public static Map<String, Object> cloudConfig() { return cloudConfig; }

    /** While true, every login is refused. */
    public static synchronized void failLogins(boolean fail) { failLogins = fail; }

    /** While true, every apk download stops after half its bytes, as a dropped connection would. */
    public static synchronized void cutApks(boolean cut) { cutApks = cut; }

    // ---------------------------------------------------------------- dispatch

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readBody(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            synchronized (GameServer.class) {
                requests.add(method + " " + path);
                reply = route(method, path, q, body, "https://" + (host == null ? "127.0.0.1" : host));
            }
        } catch (Exception e) {
            reply = json(500, fail(500, "server error: " + e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.bytes);
            }
        } finally {
            ex.close();
        }
    }

    private static Reply route(String method, String path, Map<String, String> q, byte[] body, String base) {
        boolean post = method.equals("POST");
        switch (path) {
            case "/v1/report": return post ? report(parse(body), base) : notAllowed();
            case "/v1/item/list": return json(200, ok(Map.of("list", products, "count", products.size())));
            case "/b/wx": return post ? wechatOrder(parse(body)) : notAllowed();
            case "/b/wx/check": return wechatCheck(q.get("id"));
            case "/b": return post ? pageOrder(parse(body), base) : notAllowed();
            case "/b/check": return orderCheck(q.get("orderNo"));
            case "/pay": return payPage(q.get("orderNo"));
            case "/v1/item/gift": return gift(q.get("yldid"), q.get("ak"));
            case "/v1/task/sign": return signin(q.get("uid"));
            case "/v1/user/login": return post ? login(parse(body)) : notAllowed();
            case "/v1/re/multiple": return post ? multiple(parse(body)) : notAllowed();
            case "/v1/version/update": return post ? version(parse(body), base) : notAllowed();
            case "/v1/anti-addiction/auth": return auth(q.get("u_name"), q.get("u_id_num"));
            case "/v1/echo": return echo(method, path, q, body);
            default:
                if (path.startsWith("/apk/") && path.endsWith(".apk")) return apk(path.substring(5, path.length() - 4));
                return json(404, fail(404, "no such path: " + path));
        }
    }

    // ---------------------------------------------------------------- heartbeat and events

    @SuppressWarnings("unchecked")
    private static Reply report(Map<String, Object> report, String base) {
        if (report == null) return json(400, fail(400, "bad report"));
        String mt = String.valueOf(report.get("mt"));
        String yldid = report.get("yldid") == null ? "" : String.valueOf(report.get("yldid"));
        long now = System.currentTimeMillis();
        Long atime = firstSeen.computeIfAbsent(yldid, k -> now);
        if (mt.equalsIgnoreCase("heartbeat")) {
            heartbeats++;
            Map<String, Object> hb = (Map<String, Object>) file.get("heartbeat");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("interval", hb.get("interval"));
            data.put("debug", false);
            data.put("atime", atime);
            data.put("stime", now);
            synchronized (cloudConfig) {
                data.put("cloud_config", new LinkedHashMap<>(cloudConfig));
            }
            data.put("ab_test", hb.get("ab_test"));
            data.put("endpoints", Map.of("event", base));
            return json(200, ok(data));
        }
        int kept = 0;
        if (report.get("data") instanceof List) {
            for (Object record : (List<Object>) report.get("data")) {
                if (!(record instanceof Map)) continue;
                Map<String, Object> event = new LinkedHashMap<>((Map<String, Object>) record);
                event.putIfAbsent("mt", mt);
                event.putIfAbsent("uid", report.get("uid"));
                event.putIfAbsent("yldid", yldid);
                events.add(event);
                kept++;
            }
        }
        return json(200, ok(Map.of("count", kept)));
    }

    // ---------------------------------------------------------------- payments

    private static Map<String, Object> product(Object id) {
        for (Map<String, Object> p : products) {
            if (id != null && num(p.get("id")) == num(id)) return p;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Reply wechatOrder(Map<String, Object> req) {
        Map<String, Object> product = product(req == null ? null : req.get("ii"));
        if (product == null) return json(200, fail(1005, "商品不存在"));
        Order order = new Order(orderNo("WX"), product);
        orders.put(order.no, order);
        Map<String, Object> wx = (Map<String, Object>) file.get("wechat");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appid", wx.get("appid"));
        data.put("noncestr", hex(16));
        data.put("package", "Sign=WXPay");
        data.put("partnerid", wx.get("partnerid"));
        data.put("prepayid", "wx" + sha256(order.no + System.nanoTime()).substring(0, 30));
        data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();   // WeChat's sign: MD5 of the sorted fields and the key
        for (Map.Entry<String, Object> e : data.entrySet()) signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        data.put("sign", digest("MD5", signed + "key=" + wx.get("key")).toUpperCase());
        data.put("recordId", order.no);
        data.put("amount", product.get("amount"));
        return json(200, ok(data));
    }

    private static Reply wechatCheck(String id) {
        Order order = id == null ? null : orders.get(id);
        if (order == null) return json(200, fail(1006, "订单不存在"));
        return json(200, ok(order.paid ? 1 : 0));
    }

    private static Reply pageOrder(Map<String, Object> req, String base) {
        Map<String, Object> product = product(req == null ? null : req.get("ii"));
        if (product == null) return json(200, fail(1005, "商品不存在"));
        Order order = new Order(orderNo("MHT"), product);
        orders.put(order.no, order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("responseCode", "A001");
        data.put("mhtOrderNo", order.no);
        data.put("tn", base + "/pay?orderNo=" + order.no + "&channel=" + req.getOrDefault("pct", ""));
        data.put("amount", product.get("amount"));
        return json(200, ok(data));
    }

    private static Reply orderCheck(String orderNo) {
        Order order = orderNo == null ? null : orders.get(orderNo);
        if (order == null) return json(200, fail(1006, "订单不存在"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", order.paid ? 1 : 0);
        data.put("orderNo", order.no);
        data.put("itemId", order.product.get("id"));
        data.put("amount", order.product.get("amount"));
        return json(200, ok(data));
    }

    private static Reply payPage(String orderNo) {
        Order order = orderNo == null ? null : orders.get(orderNo);
        if (order == null) return json(404, fail(404, "订单不存在"));
        String html = String.format("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                        + "<h1>%s</h1><p>订单 %s</p><p>金额 ¥%.2f</p><p>%s</p></body></html>", order.product.get("name"),
                order.no, num(order.product.get("amount")) / 100.0, order.paid ? "已支付" : "待支付");
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply gift(String yldid, String appKey) {
        Map<String, Object> gift = yldid == null ? null : gifts.remove(yldid);
        Map<String, Object> data = new LinkedHashMap<>();
        if (gift != null) {
            data.put("item", gift);
            data.put("sign", sha256(yldid + gift.get("item") + appKey + file.get("salt")));
        }
        return json(200, ok(data));
    }

    private static String orderNo(String prefix) {
        return prefix + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", ++seq);
    }

    // ---------------------------------------------------------------- login, sign-in, multiple

    @SuppressWarnings("unchecked")
    private static Map<String, Object> login() { return (Map<String, Object>) file.get("login"); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> signConf() {
        return (Map<String, Object>) ((Map<String, Object>) login().get("conf")).get("sign");
    }

    private static User user(int uid) { return users.computeIfAbsent(uid, User::new); }

    @SuppressWarnings("unchecked")
    private static Reply login(Map<String, Object> req) {
        if (failLogins) return json(200, fail(1000, "登录失败"));
        Object yldid = req == null ? null : req.get("yldid");
        if (yldid == null || String.valueOf(yldid).isEmpty()) return json(200, fail(1000, "缺少设备标识"));
        boolean isNew = !uids.containsKey(String.valueOf(yldid));
        int uid = uids.computeIfAbsent(String.valueOf(yldid), k -> nextUid++);
        User user = user(uid);
        Map<String, Object> conf = GSON.fromJson(GSON.toJson(login().get("conf")), MAP);   // a fresh copy
        Map<String, Object> sign = (Map<String, Object>) conf.get("sign");
        sign.put("count", user.signDays);
        sign.put("isSign", !LocalDate.now().equals(user.lastSign));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", uid);
        data.put("isNew", isNew);
        data.put("sd", user.firstLogin.toString());
        data.put("ed", user.firstLogin.plusDays(num(login().get("turntable_days"))).toString());
        data.put("conf", conf);
        return json(200, ok(data));
    }

    @SuppressWarnings("unchecked")
    private static Reply signin(String uidText) {
        int uid = uidText == null || !uidText.matches("\\d+") ? 0 : Integer.parseInt(uidText);
        if (uid <= 0) return json(200, fail(1001, "用户未登录"));
        User user = user(uid);
        LocalDate today = LocalDate.now();
        if (today.equals(user.lastSign)) return json(200, ok(Map.of("error", 2001, "msg", "今日已签到")));
        Map<String, Object> rewards = (Map<String, Object>) signConf().get("config");
        int amount = num(rewards.get(String.valueOf(user.signDays % rewards.size() + 1)));
        user.signDays++;
        user.lastSign = today;
        user.pending = new Pending(++seq, amount);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", user.pending.id);
        data.put("amount", amount);
        data.put("multipleId", user.pending.id);
        data.put("count", user.signDays);
        return json(200, ok(data));
    }

    private static Reply multiple(Map<String, Object> req) {
        int uid = req == null ? 0 : num(req.get("uid"));
        int reid = req == null ? 0 : num(req.get("reid"));
        User user = users.get(uid);
        Pending p = user == null ? null : user.pending;
        if (p == null || p.paid || p.id != reid || !p.day.equals(LocalDate.now())) {
            return json(200, fail(1008, "没有可翻倍的红包"));
        }
        p.paid = true;
        int multiple = num(signConf().get("multiple"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("reid", p.id);
        data.put("amount", p.amount * multiple);
        data.put("multiple", multiple);
        data.put("item", Map.of(String.valueOf(login().get("multiple_item")), p.amount * multiple));
        return json(200, ok(data));
    }

    // ---------------------------------------------------------------- version update

    @SuppressWarnings("unchecked")
    private static Reply version(Map<String, Object> req, String base) {
        Object current = req == null ? null : req.getOrDefault("vn", req.get("av"));
        if (current == null || compareVersions(String.valueOf(current), latestVersion) >= 0) {
            Map<String, Object> none = ok(null);
            none.put("msg", "已是最新版本");
            return json(200, none);
        }
        Map<String, Object> v = (Map<String, Object>) file.get("version");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", versionId);
        data.put("title", v.get("title"));
        data.put("message", v.get("message"));
        data.put("target_version", latestVersion);
        data.put("url", base + "/apk/" + latestVersion + ".apk");
        data.put("must", mustUpdate);
        return json(200, ok(data));
    }

    /** Negative when a is older than b; 0 when equal or when either is not a dotted number (no update then). */
    private static int compareVersions(String a, String b) {
        if (!a.matches("\\d+(\\.\\d+)*") || !b.matches("\\d+(\\.\\d+)*")) return 0;
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0, r = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != r) return p < r ? -1 : 1;
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private static Reply apk(String version) {
        if (!version.matches("\\d+(\\.\\d+)*")) return json(404, fail(404, "no such apk"));
        int size = num(((Map<String, Object>) file.get("version")).get("apk_size"));
        byte[] bytes = new byte[size];
        byte[] head = ("stand-in apk " + version + "\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < size; i++) bytes[i] = i < head.length ? head[i] : (byte) (i * 31 + version.hashCode());
        Reply reply = new Reply(200, "application/vnd.android.package-archive", cutApks ? Arrays.copyOf(bytes, size / 2) : bytes);
        reply.length = size;
        return reply;
    }

    // ---------------------------------------------------------------- real-name check

    private static Reply auth(String name, String idNumber) {
        boolean valid = name != null && !name.trim().isEmpty() && validId(idNumber);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status_code", 0);
        answer.put("msg", "ok");
        answer.put("data", Map.of("auth_status", valid ? 0 : 1));
        return json(200, answer);
    }

    /** 18 characters: 17 digits with a real birth date in 7-14, then the ISO 7064 MOD 11-2 check character. */
    static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) return false;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.getYear() >= 1900 && !birth.isAfter(LocalDate.now());
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- echo (com.bytedance...api.a.c)

    private static Reply echo(String method, String path, Map<String, String> q, byte[] body) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("method", method);
        answer.put("path", path);
        answer.put("query", q);
        answer.put("length", body.length);
        answer.put("body", new String(body, StandardCharsets.UTF_8));
        return json(200, answer);
    }

    // ---------------------------------------------------------------- doubled slashes

    /*
     * The JDK's server refuses a request target that starts with "//" (400 before any handler runs), and
     * PayApi sends exactly that (its base URL ends with '/', its paths start with one). The engines of this
     * context fold the leading slashes of a request line as it is decrypted, so the server sees "/path".
     */
    private static SSLContext foldingSlashes(SSLContext real) {
        return new SSLContext(new SSLContextSpi() {
            // engineInit ignores the key managers, trust managers and random source it is given,
            // so calling init on the returned context changes nothing. A plain JDK SSLContext
            // would take them up; this one always works through the context that start already
            // initialized.
            @Override protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) { }
            @Override protected SSLSocketFactory engineGetSocketFactory() { return real.getSocketFactory(); }
            @Override protected SSLServerSocketFactory engineGetServerSocketFactory() { return real.getServerSocketFactory(); }
            @Override protected SSLEngine engineCreateSSLEngine() { return new FoldingEngine(real.createSSLEngine()); }
            @Override protected SSLEngine engineCreateSSLEngine(String host, int port) { return new FoldingEngine(real.createSSLEngine(host, port)); }
            @Override protected SSLSessionContext engineGetServerSessionContext() { return real.getServerSessionContext(); }
            @Override protected SSLSessionContext engineGetClientSessionContext() { return real.getClientSessionContext(); }
            @Override protected SSLParameters engineGetDefaultSSLParameters() { return real.getDefaultSSLParameters(); }
            @Override protected SSLParameters engineGetSupportedSSLParameters() { return real.getSupportedSSLParameters(); }
        }, real.getProvider(), real.getProtocol()) { };
    }

    private static final class FoldingEngine extends SSLEngine {
        private final SSLEngine e;
        FoldingEngine(SSLEngine e) { super(e.getPeerHost(), e.getPeerPort()); this.e = e; }

        @Override public SSLEngineResult unwrap(ByteBuffer src, ByteBuffer[] dsts, int off, int len) throws SSLException {
            ByteBuffer dst = dsts[off];
            int start = dst.position();
            SSLEngineResult r = e.unwrap(src, dsts, off, len);
            int end = dst.position(), i = start;
            while (i < end && dst.get(i) >= 'A' && dst.get(i) <= 'Z') i++;       // "METHOD "
            if (i == start || i + 2 >= end || dst.get(i) != ' ' || dst.get(i + 1) != '/' || dst.get(i + 2) != '/') return r;
            int extra = 0;
            while (i + 2 + extra < end && dst.get(i + 2 + extra) == '/') extra++; // slashes beyond the first
            // The decrypted bytes are shifted left by extra, which a plain SSLEngine never does to
            // the plaintext it returns. For example, "GET ///a" gives i = 3 (the space) and extra
            // = 2, and copying from index 6 onward to index 4 leaves "GET /a".
            for (int k = i + 1 + extra; k < end; k++) dst.put(k - extra, dst.get(k));
            dst.position(end - extra);
            // bytesProduced is reported as extra fewer than the wrapped engine produced, to match
            // the shortened plaintext. A plain SSLEngine reports every decrypted byte.
            return new SSLEngineResult(r.getStatus(), r.getHandshakeStatus(), r.bytesConsumed(), r.bytesProduced() - extra);
        }

        @Override public SSLEngineResult wrap(ByteBuffer[] srcs, int off, int len, ByteBuffer dst) throws SSLException { return e.wrap(srcs, off, len, dst); }
        @Override public Runnable getDelegatedTask() { return e.getDelegatedTask(); }
        @Override public void closeInbound() throws SSLException { e.closeInbound(); }
        @Override public boolean isInboundDone() { return e.isInboundDone(); }
        @Override public void closeOutbound() { e.closeOutbound(); }
        @Override public boolean isOutboundDone() { return e.isOutboundDone(); }
        @Override public String[] getSupportedCipherSuites() { return e.getSupportedCipherSuites(); }
        @Override public String[] getEnabledCipherSuites() { return e.getEnabledCipherSuites(); }
        @Override public void setEnabledCipherSuites(String[] suites) { e.setEnabledCipherSuites(suites); }
        @Override public String[] getSupportedProtocols() { return e.getSupportedProtocols(); }
        @Override public String[] getEnabledProtocols() { return e.getEnabledProtocols(); }
        @Override public void setEnabledProtocols(String[] protocols) { e.setEnabledProtocols(protocols); }
        @Override public SSLSession getSession() { return e.getSession(); }
        @Override public SSLSession getHandshakeSession() { return e.getHandshakeSession(); }
        @Override public void beginHandshake() throws SSLException { e.beginHandshake(); }
        @Override public SSLEngineResult.HandshakeStatus getHandshakeStatus() { return e.getHandshakeStatus(); }
        @Override public void setUseClientMode(boolean mode) { e.setUseClientMode(mode); }
        @Override public boolean getUseClientMode() { return e.getUseClientMode(); }
        @Override public void setNeedClientAuth(boolean need) { e.setNeedClientAuth(need); }
        @Override public boolean getNeedClientAuth() { return e.getNeedClientAuth(); }
        @Override public void setWantClientAuth(boolean want) { e.setWantClientAuth(want); }
        @Override public boolean getWantClientAuth() { return e.getWantClientAuth(); }
        @Override public void setEnableSessionCreation(boolean flag) { e.setEnableSessionCreation(flag); }
        @Override public boolean getEnableSessionCreation() { return e.getEnableSessionCreation(); }
        @Override public SSLParameters getSSLParameters() { return e.getSSLParameters(); }
        @Override public void setSSLParameters(SSLParameters params) { e.setSSLParameters(params); }
        @Override public String getApplicationProtocol() { return e.getApplicationProtocol(); }
        @Override public String getHandshakeApplicationProtocol() { return e.getHandshakeApplicationProtocol(); }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("status", "success");
        m.put("msg", "ok");
        if (data != null) m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("status", "failure");
        m.put("msg", msg);
        return m;
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notAllowed() { return json(405, fail(405, "method not allowed")); }

    private static Map<String, Object> parse(byte[] body) {
        try {
            return GSON.fromJson(new String(body, StandardCharsets.UTF_8), MAP);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return o == null ? 0 : (int) Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String sha256(String s) { return digest("SHA-256", s); }

    private static String digest(String algorithm, String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) hex.append(String.format("%02x", x));
        return hex.toString();
    }

    private static String readDataFile() {
        try (InputStream in = GameServer.class.getResourceAsStream("/game-server.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new String(Files.readAllBytes(Paths.get("stubs/server/game-server.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("game-server.json not found", e);
        }
    }
}
