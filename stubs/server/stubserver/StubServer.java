// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 written from the app's callers. It keeps what the
// app sends (accounts, codes, sessions, profiles, uploads, habit plans, favourites) in memory and answers from it;
// the starting account and the catalogue content come from the plain data file stubs/data.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a loopback HttpServer beside a DeviceStandIn and keeps all state in memory, seeded from the
 * data file. Each request is answered, in this order, as a download, a stored upload, a xueban
 * media file, or a JSON call. For a JSON call, the query, form or multipart fields are merged into
 * one map, and the account calls first decrypt their single "data" field. route runs under the
 * server's lock and tries the fixed paths, xueban, catalog, the sno session check, device, habits,
 * its own habit and favourite cases, photos and member, in that order. A null result becomes a
 * 404, and an IllegalArgumentException becomes a status-0 reply. Every JSON reply is {status,
 * data}: 1 for success, 0 for failure, and -2 for an expired session.
 */
public class StubServer {
    static final String API = "/api/2.0/";

    /** One account: the public LeUser fields, its password and its own habit and favourite state. */
    static class Account {
        JsonObject user;
        String password;
        Set<Integer> habits = new LinkedHashSet<>();           // chosen catalogue habit ids (plan id = habit id)
        Map<Integer, String> times = new HashMap<>();           // plan time overrides, "HH:mm:ss"
        Map<Integer, JsonObject> custom = new TreeMap<>();      // customized habits by id
        Set<String> done = new LinkedHashSet<>();               // "planId|yyyy-MM-dd" of finished plans
        List<JsonObject> favs = new ArrayList<>();              // LeFavoriteItem without the episode
    }

    final Gson gson = new Gson();
    private final Random rnd = new SecureRandom();
    final JsonObject data;
    final Map<String, Account> accounts = new HashMap<>();     // phone -> account
    private final Map<String, String> sessions = new HashMap<>();      // sno -> phone
    private final Map<String, String> codes = new HashMap<>();         // "type|phone" -> code
    private final Map<String, String> lastCodes = new HashMap<>();     // phone -> last code
    final Map<String, byte[]> uploads = new HashMap<>();               // path -> bytes
    int nextId = 1000;
    CatalogApi catalog;
    MemberApi member;
    private final HabitApi habitApi = new HabitApi(this);
    private final PhotoApi photo = new PhotoApi(this);
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final int devicePort;
    public final SystemApi system;
    final XuebanApi xueban;
    private final DeviceStandIn device;
    String deviceHost = "127.0.0.1";

    private StubServer(int httpPort, int devicePort) throws IOException {
        system = new SystemApi(this);
        try (InputStream in = new FileInputStream(System.getProperty("stub.data", "stubs/data.json"))) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            Account a = new Account();
            a.password = u.remove("password").getAsString();
            JsonElement ids = u.remove("habit_ids");
            if (ids != null) for (JsonElement id : ids.getAsJsonArray()) a.habits.add(id.getAsInt());
            a.user = u;
            accounts.put(u.get("id").getAsString(), a);
        }
        xueban = new XuebanApi(data);
        catalog = new CatalogApi(this);
        member = new MemberApi(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        device = new DeviceStandIn(this, data, devicePort);
        this.devicePort = device.port();
        http.start();
    }

    public static StubServer start(int httpPort, int devicePort) throws IOException {
        return new StubServer(httpPort, devicePort);
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); device.stop(); }

    public DeviceStandIn device() { return device; }

    public synchronized String lastCode(String mobile) { return lastCodes.get(mobile); }

    /** The device of this account played an item (op and id of a device/op play request): kept in its play history. */
    public synchronized boolean played(String phone, String op, int id) { return member.played(accounts.get(phone), op, id, null); }

    /** The device of this account reports a download's state (0 waiting, 10 downloading, 20 failed, 30 done). */
    public synchronized boolean downloadState(String phone, int episodeId, int status) {
        return member.downloadState(accounts.get(phone), episodeId, status);
    }

    public static void main(String[] args) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("stubs/server.properties")) { p.load(in); }
        StubServer s = start(Integer.parseInt(p.getProperty("http.port", "8080")), Integer.parseInt(p.getProperty("device.port", "9090")));
        s.deviceHost = p.getProperty("device.host", "127.0.0.1");
        System.out.println("Stand-in server: http://127.0.0.1:" + s.httpPort() + API + "  (device link " + s.deviceHost + ":" + s.devicePort + ")");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(SystemApi.DOWNLOAD)) { system.serve(ex, path); return; }
            byte[] upload;
            synchronized (this) { upload = uploads.get(path); }
            if (upload != null) { reply(ex, 200, upload, "application/octet-stream"); return; }
            byte[] media = xueban.file(path);
            if (media != null) { reply(ex, 200, media, path.equals("/forum") ? "text/html; charset=utf-8" : "application/octet-stream"); return; }
            Map<String, String> q = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), q);
            byte[] in = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (ct != null && ct.startsWith("multipart/")) file = multipart(in, ct, q);
            else form(new String(in, StandardCharsets.UTF_8), q);
            JsonObject r;
            try {
                synchronized (this) { r = route(ex.getRequestMethod(), path, q, file, ex.getRequestHeaders().getFirst("Host")); }
            } catch (IllegalArgumentException e) {
                r = fail(e.getMessage());
            }
            if (r == null) { code = 404; r = fail("接口不存在"); }
            body = gson.toJson(r);
        } catch (Exception e) {
            code = 500;
            body = gson.toJson(fail("服务器错误: " + e));
        }
        reply(ex, code, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void reply(HttpExchange ex, int code, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    private static void form(String s, Map<String, String> q) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Puts the text fields into q (and the file name under the file's field) and returns the file's bytes. */
    private static byte[] multipart(byte[] body, String ct, Map<String, String> q) {
        String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] file = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(b))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            byte[] v = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            if (f.find()) { file = v; q.put(n.group(1), f.group(1)); }
            else q.put(n.group(1), new String(v, StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Reads the one form field "data" the app's AES128.encrypt made from the params' JSON object text. */
    private static Map<String, String> decrypt(Map<String, String> q) {
        Map<String, String> m = new HashMap<>();
        try {
            String s = q.get("data");
            String key = s.substring(4, 20);
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            String json = new String(c.doFinal(Base64.getMimeDecoder().decode(s.replace(key, ""))), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(json.replaceAll("[\\x00\\s]+$", "")).getAsJsonObject().entrySet())
                m.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } catch (Exception e) {
            throw new IllegalArgumentException("数据解密失败");
        }
        return m;
    }

    JsonObject env(int status, Object d) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("data", d instanceof JsonElement ? (JsonElement) d : gson.toJsonTree(d));
        return o;
    }

    JsonObject ok(Object d) { return env(1, d); }

    JsonObject fail(String msg) { return env(0, msg); }

    static String need(Map<String, String> q, String k) {
        String v = q.get(k);
        if (v == null || v.trim().isEmpty()) throw new IllegalArgumentException("缺少参数 " + k);
        return v;
    }

    // ---- routes ----

    private JsonObject route(String m, String path, Map<String, String> q, byte[] file, String host) {
        if (path.equals("/appapi/translate")) return device.translate(q);
        if (!path.startsWith(API)) return null;
        String p = path.substring(API.length());
        String[] s = p.split("/");
        switch (p) {
            case "member/code_encrypt": return sendCode(decrypt(q));
            case "member/register_encrypt": return register(decrypt(q));
            case "member/login_encrypt": return login(decrypt(q), host);
            case "member/change-password": return changePassword(q);
            case "uploader": return upload(q, file);
            case "tls/login": return tlsLogin(q);
            case "member/app/version": return system.version(host);
            case "catalog/xueban/category": return ok(categories(q.containsKey("p_id") ? Integer.parseInt(q.get("p_id")) : 0));
        }
        JsonArray x = xueban.answer(p, q, host);
        if (x != null) return ok(x);
        boolean profile = s.length == 2 && s[0].equals("member") && sessions.containsKey(s[1]);
        String sno = profile ? s[1] : q.get("sno");
        Account a = sno == null || !sessions.containsKey(sno) ? null : accounts.get(sessions.get(sno));
        if (p.startsWith("catalog/")) {
            JsonObject r = catalog.route(m, p, q, host, a);
            if (r != null) return r;
        }
        if (a == null) return env(-2, "您的帐号已失效");
        if (p.equals("member/logout")) { sessions.remove(sno); return ok("成功"); }
        if (profile) return profile(a, m, q, host);
        JsonObject d = device.route(a, m, p, q);
        if (d != null && p.equals("device/op") && d.get("status").getAsInt() == 1 && q.getOrDefault("id", "").matches("\\d+"))
            member.deviceDid(a, q.get("act"), q.get("op"), Integer.parseInt(q.get("id")), host);
        if (d != null) return d;
        if (p.startsWith("member/machine/")) return machine(a, m, s[2], q, host);
        if (p.equals("index/date")) return indexDate(a, q.get("date"));
        JsonObject h = habitApi.route(a, m, p, q);
        if (h != null) return h;
        String id = s[s.length - 1];
        switch (m + " " + (id.matches("[\\d,;]+") && s.length > 1 ? p.substring(0, p.length() - id.length()) + "{id}" : p)) {
            case "POST system/feedback": return system.feedback(a, q);
            case "GET member/favorite": return favourites(a, q, host);
            case "POST member/favorite":
                // An episode favourite from a story list (no r_type) is kept as a radio one: MyLoveList's second tab.
                if (!q.containsKey("r_type") && !"Album".equals(q.get("category"))) { q.put("category", "radio"); q.put("r_type", "1"); }
                return toggleFavourite(a, q);
            case "DELETE member/favorite/{id}": return deleteFavourites(a, id);
            case "GET operation/habit/habits": return ok(catalogue(a));
            case "POST operation/habit/habits": return choose(a, q);
            case "GET operation/habit/habits_customized": return ok(a.custom.values());
            case "POST operation/habit/habits_customized": return createCustom(a, q);
            case "PUT operation/habit/habits_customized/{id}": return editCustom(a, Integer.parseInt(id), q);
            case "DELETE operation/habit/habits_customized/{id}":
                for (String i : id.split("[,;]")) a.custom.remove(Integer.parseInt(i));
                return ok("删除成功");
            case "GET operation/habit/habits_plan": return ok(plans(a, q.containsKey("date") ? q.get("date") : today()));
            case "PUT operation/habit/habits_plan/{id}":
            case "POST operation/teacher/habit/update_habits/{id}": return setTime(a, Integer.parseInt(id), need(q, "time"));
            case "DELETE operation/habit/habits_plan/{id}":
                return a.habits.remove(Integer.parseInt(id)) ? ok("删除成功") : fail("计划不存在");
            case "DELETE operation/habit/habits_customized_plan/{id}": {
                JsonObject c = a.custom.get(Integer.parseInt(id));
                if (c == null || c.get("enable").getAsInt() == 0) return fail("计划不存在");
                c.addProperty("enable", 0);
                return ok("删除成功");
            }
            case "POST operation/teacher/habit/finish_habits/{id}":
                if (!hasPlan(a, Integer.parseInt(id))) return fail("计划不存在");
                a.done.add(id + "|" + today());
                return ok("成功");
        }
        JsonObject ph = photo.route(a, m, p, q, host);
        if (ph != null) return ph;
        return member.route(a, m, p, id, q, host);
    }

    // ---- account jobs ----

    private JsonObject sendCode(Map<String, String> q) {
        String mobile = need(q, "mobile").trim(), type = need(q, "type");
        if (!mobile.matches("1\\d{10}")) return fail("手机号格式错误");
        if (type.equals("2") && accounts.containsKey(mobile)) return fail("该手机号已注册");
        if (type.equals("3") && !accounts.containsKey(mobile)) return fail("该手机号未注册");
        if (!type.equals("2") && !type.equals("3")) return fail("参数错误");
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(type + "|" + mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return ok("验证码已发送");
    }

    /** Checks and uses up the code last sent for this job. */
    private boolean useCode(String type, String mobile, String code) {
        if (code == null || !code.trim().equals(codes.get(type + "|" + mobile))) return false;
        codes.remove(type + "|" + mobile);
        return true;
    }

    private JsonObject register(Map<String, String> q) {
        String mobile = need(q, "mobile"), password = need(q, "password");
        if (accounts.containsKey(mobile)) return fail("该手机号已注册");
        if (password.length() < 6) return fail("密码至少6位");
        if (!useCode("2", mobile, q.get("code"))) return fail("验证码错误");
        Account a = new Account();
        a.password = password;
        a.user = new JsonObject();
        a.user.addProperty("id", mobile);
        a.user.addProperty("nickname", "");
        a.user.addProperty("callname", "");
        a.user.addProperty("avatar", "");
        accounts.put(mobile, a);
        return ok("注册成功");
    }

    private JsonObject login(Map<String, String> q, String host) {
        Account a = accounts.get(need(q, "mobile"));
        if (a == null || !a.password.equals(q.get("password"))) return fail("手机号或密码错误");
        String sno = token();
        sessions.put(sno, a.user.get("id").getAsString());
        JsonObject u = user(a, host);
        u.addProperty("sno", sno);
        return ok(u);
    }

    private JsonObject changePassword(Map<String, String> q) {
        String mobile = need(q, "mobile"), password = need(q, "new_password");
        Account a = accounts.get(mobile);
        if (a == null) return fail("该手机号未注册");
        if (password.length() < 6) return fail("密码至少6位");
        if (!useCode("3", mobile, q.get("code"))) return fail("验证码错误");
        a.password = password;
        return ok("修改成功");
    }

    /** The LeUser view: stored fields, machine with the device link address, avatars made absolute. */
    private JsonObject user(Account a, String host) {
        JsonObject u = a.user.deepCopy();
        absolute(u, host);
        if (u.has("machine")) machineView(u.getAsJsonObject("machine"), host);
        return u;
    }

    JsonObject machineView(JsonObject mc, String host) {
        mc.addProperty("ip", deviceHost + ":" + devicePort);
        absolute(mc, host);
        return mc;
    }

    private static void absolute(JsonObject o, String host) {
        String av = o.has("avatar") ? o.get("avatar").getAsString() : "";
        if (av.startsWith("/") && host != null) o.addProperty("avatar", "http://" + host + av);
    }

    private JsonObject profile(Account a, String m, Map<String, String> q, String host) {
        if (m.equals("GET")) return ok(user(a, host));
        if (!m.equals("PUT")) return null;
        for (String k : new String[]{"nickname", "callname", "avatar"})
            if (q.containsKey(k)) a.user.addProperty(k, q.get(k));
        return ok("修改成功");
    }

    private JsonObject machine(Account a, String m, String id, Map<String, String> q, String host) {
        JsonObject mc = a.user.getAsJsonObject("machine");
        if (mc == null || !mc.get("id").getAsString().equals(id)) return fail("设备不存在");
        if (m.equals("GET")) return ok(machineView(mc.deepCopy(), host));
        if (!m.equals("PUT")) return null;
        for (String k : new String[]{"name", "avatar", "dob", "height", "weight"})
            if (q.containsKey(k)) mc.addProperty(k, q.get(k));
        if (q.containsKey("gender")) mc.addProperty("gender", Integer.parseInt(q.get("gender")));
        return ok("修改成功");
    }

    private JsonObject upload(Map<String, String> q, byte[] file) {
        if (file == null || !q.containsKey("Filedata")) return fail("没有上传文件");
        String name = q.get("Filedata");
        String path = "/uploads/" + (++nextId) + (name.matches(".*\\.\\w{1,5}") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        uploads.put(path, file);
        return ok(path);
    }

    private JsonObject tlsLogin(Map<String, String> q) {
        if (!accounts.containsKey(need(q, "user"))) return fail("用户不存在");
        JsonObject o = new JsonObject();
        o.addProperty("SdkAppId", 1400000001);
        o.addProperty("AccountType", 1);
        o.addProperty("Sig", token() + token());
        return ok(o);
    }

    private String token() { return Long.toHexString(rnd.nextLong() & Long.MAX_VALUE); }

    // ---- catalogue and day data ----

    /** Categories under pid, each with its own children: the tree's top level for 0, else SubSubCategoryItem. */
    private JsonArray categories(int pid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("xueban")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("p_id").getAsInt() != pid) continue;
            JsonObject o = c.deepCopy();
            o.addProperty("enabled", 1);
            JsonArray child = new JsonArray();
            for (JsonElement k : data.getAsJsonArray("xueban"))
                if (k.getAsJsonObject().get("p_id").getAsInt() == c.get("id").getAsInt()) {
                    JsonObject ko = k.getAsJsonObject().deepCopy();
                    ko.addProperty("enabled", 1);
                    child.add(ko);
                }
            o.add("child", child);
            out.add(o);
        }
        return out;
    }

    static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    static Calendar day(String date) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(date));
            return c;
        } catch (Exception e) {
            throw new IllegalArgumentException("日期格式错误");
        }
    }

    boolean isFavourite(Account a, String category, String rType, String foreignId) {
        for (JsonObject f : a.favs)
            if (f.get("category").getAsString().equals(category) && f.get("r_type").getAsString().equals(rType)
                    && f.get("foreign_id").getAsString().equals(foreignId)) return true;
        return false;
    }

    private JsonObject indexDate(Account a, String date) {
        if (date == null) date = today();
        Calendar d = day(date);
        JsonObject mc = a.user.getAsJsonObject("machine");
        if (mc == null) return fail("未绑定设备");
        JsonObject r = new JsonObject();
        JsonArray games = new JsonArray();
        JsonArray all = data.getAsJsonArray("games");
        if (date.compareTo(today()) <= 0 && all.size() > 0) {
            // The day's games: the data file's sets in turn, one a day.
            JsonObject g = all.get((int) ((d.getTimeInMillis() / 86400000L) % all.size())).getAsJsonObject().deepCopy();
            g.addProperty("date", date);
            for (JsonElement act : g.getAsJsonArray("actions")) {
                JsonObject o = act.getAsJsonObject();
                o.addProperty("status", 0);
                o.addProperty("favorite", isFavourite(a, "radio", "3", o.get("action_id").getAsString()));
            }
            games.add(g);
        }
        r.add("audio_interaction", games);
        r.add("clause", new JsonArray());
        r.add("current_growth_info", growth(mc, Calendar.getInstance()));
        r.add("growth_info", growth(mc, d));
        return ok(r);
    }

    /** Age and growth period (the age in calendar months, at least 1) of the baby on the given day. */
    static JsonObject growth(JsonObject mc, Calendar on) {
        Calendar dob = day(mc.get("dob").getAsString());
        int months = Math.max(1, (on.get(Calendar.YEAR) - dob.get(Calendar.YEAR)) * 12 + on.get(Calendar.MONTH) - dob.get(Calendar.MONTH));
        JsonObject g = new JsonObject();
        g.addProperty("age", months < 12 ? months + "个月" : months / 12 + "岁" + (months % 12 > 0 ? months % 12 + "个月" : ""));
        g.addProperty("growth_period", months);
        g.addProperty("score", 0);
        g.addProperty("can_test", true);
        return g;
    }

    // ---- favourites ----

    private JsonObject favourites(Account a, Map<String, String> q, String host) {
        String cat = q.containsKey("category") ? q.get("category") : "", rType = q.containsKey("r_type") ? q.get("r_type") : "";
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : a.favs)
            if (f.get("category").getAsString().equals(cat) && f.get("r_type").getAsString().equals(rType)) {
                JsonObject o = f.deepCopy();
                JsonObject ep = rType.equals("3") ? null : catalog.episode(o.get("foreign_id").getAsInt(), host);
                o.add("episode", ep != null ? ep : episode(o.get("foreign_id").getAsInt()));
                list.add(o);
            }
        return ok(catalog.page(list, q));
    }

    /** A favourite's LeEpisode: the game action with that id, else just the id. */
    private JsonObject episode(int id) {
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        for (JsonElement g : data.getAsJsonArray("games"))
            for (JsonElement act : g.getAsJsonObject().getAsJsonArray("actions")) {
                JsonObject o = act.getAsJsonObject();
                if (o.get("action_id").getAsInt() != id) continue;
                e.add("title", o.get("content"));
                e.add("content", o.get("content"));
                e.add("url", o.get("url"));
            }
        return e;
    }

    private JsonObject toggleFavourite(Account a, Map<String, String> q) {
        String fid = String.valueOf(Integer.parseInt(need(q, "foreign_id")));
        String cat = q.containsKey("category") ? q.get("category") : "", rType = q.containsKey("r_type") ? q.get("r_type") : "";
        if (isFavourite(a, cat, rType, fid)) {
            a.favs.removeIf(f -> f.get("category").getAsString().equals(cat) && f.get("r_type").getAsString().equals(rType)
                    && f.get("foreign_id").getAsString().equals(fid));
            return ok("取消收藏");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", ++nextId);
        f.addProperty("foreign_id", Integer.parseInt(fid));
        f.addProperty("category", cat);
        f.addProperty("r_type", rType);
        f.addProperty("member_id", a.user.get("id").getAsString());
        f.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        a.favs.add(f);
        return ok("收藏成功");
    }

    private JsonObject deleteFavourites(Account a, String ids) {
        List<String> del = java.util.Arrays.asList(ids.split("[,;]"));
        return a.favs.removeIf(f -> del.contains(f.get("id").getAsString())) ? ok("删除成功") : fail("收藏不存在");
    }

    // ---- habits ----

    private JsonObject habit(int id) {
        for (JsonElement e : data.getAsJsonArray("habits"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private JsonArray catalogue(Account a) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("habits")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            boolean sel = a.habits.contains(o.get("id").getAsInt());
            o.addProperty("selected", sel);
            o.addProperty("enable", sel ? 1 : 0);
            out.add(o);
        }
        return out;
    }

    private static Set<Integer> ids(String s) {
        Set<Integer> out = new LinkedHashSet<>();
        if (s != null) for (String i : s.split("[,;]")) if (i.trim().matches("\\d+") && Integer.parseInt(i.trim()) != 0) out.add(Integer.parseInt(i.trim()));
        return out;
    }

    /** Sets the plan to exactly the sent habits of each kind sent; an absent list leaves that kind as it was. */
    private JsonObject choose(Account a, Map<String, String> q) {
        Set<Integer> h = ids(q.get("habit_ids")), c = ids(q.get("habit_customized_ids"));
        for (int id : h) if (habit(id) == null) return fail("习惯不存在");
        for (int id : c) if (!a.custom.containsKey(id)) return fail("习惯不存在");
        if (q.containsKey("habit_ids")) {
            a.habits.clear();
            a.habits.addAll(h);
        }
        if (q.containsKey("habit_customized_ids"))
            for (JsonObject o : a.custom.values()) o.addProperty("enable", c.contains(o.get("id").getAsInt()) ? 1 : 0);
        return ok("成功");
    }

    static String time(String t) {
        if (!t.matches("\\d{2}:\\d{2}(:\\d{2})?")) throw new IllegalArgumentException("时间格式错误");
        return t.length() == 5 ? t + ":00" : t;
    }

    private JsonObject createCustom(Account a, Map<String, String> q) {
        JsonObject o = new JsonObject();
        o.addProperty("id", ++nextId);
        o.addProperty("name", need(q, "name"));
        o.addProperty("time", time(need(q, "time")));
        o.addProperty("img", q.containsKey("img") ? q.get("img") : "");
        o.addProperty("mp3_url", q.containsKey("mp3_url") ? q.get("mp3_url") : "");
        o.addProperty("enable", 1);
        a.custom.put(o.get("id").getAsInt(), o);
        return ok(o);
    }

    private JsonObject editCustom(Account a, int id, Map<String, String> q) {
        JsonObject o = a.custom.get(id);
        if (o == null) return fail("习惯不存在");
        if (q.containsKey("time")) o.addProperty("time", time(q.get("time")));
        for (String k : new String[]{"name", "img", "mp3_url"}) if (q.containsKey(k)) o.addProperty(k, q.get(k));
        return ok("修改成功");
    }

    private boolean hasPlan(Account a, int id) {
        return a.habits.contains(id) || (a.custom.containsKey(id) && a.custom.get(id).get("enable").getAsInt() == 1);
    }

    private JsonObject setTime(Account a, int id, String t) {
        if (!hasPlan(a, id)) return fail("计划不存在");
        if (a.custom.containsKey(id)) a.custom.get(id).addProperty("time", time(t));
        else a.times.put(id, time(t));
        return ok("修改成功");
    }

    /** The day's HabitPlan rows: chosen catalogue habits and enabled customized ones, by time. */
    List<JsonObject> plans(Account a, String date) {
        day(date);
        List<JsonObject> out = new ArrayList<>();
        for (int id : a.habits) {
            JsonObject h = habit(id);
            out.add(plan(a, id, h, a.times.containsKey(id) ? a.times.get(id) : h.get("time").getAsString(), 0, date));
        }
        for (JsonObject c : a.custom.values())
            if (c.get("enable").getAsInt() == 1) out.add(plan(a, c.get("id").getAsInt(), c, c.get("time").getAsString(), 1, date));
        out.sort((x, y) -> x.get("time").getAsString().compareTo(y.get("time").getAsString()));
        return out;
    }

    private JsonObject plan(Account a, int id, JsonObject h, String time, int customized, String date) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("habit_id", id);
        for (String k : new String[]{"name", "img", "mp3_url"}) p.add(k, h.get(k));
        p.addProperty("time", time);
        p.addProperty("status", a.done.contains(id + "|" + date) ? 1 : 0);
        int days = 0;
        for (String d : a.done) if (d.startsWith(id + "|")) days++;
        p.addProperty("day", days);
        p.addProperty("is_customized", customized);
        p.addProperty("enable", 1);
        p.addProperty("macid", a.user.has("machine") ? a.user.getAsJsonObject("machine").get("id").getAsString() : "");
        return p;
    }
}
