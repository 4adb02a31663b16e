// Stand-in for the story device, part of the stand-in server. It is not the device: it keeps the little state the app
// reads back (what it plays, volume, shutdown timer, light, downloads, Wi-Fi name) and answers from it.
// - Socket link (accounts with marker 2): a TCP listener on 127.0.0.1; UTF-8 JSON objects each ended by '\0'. It pushes
//   a heartbeat every 5 s and answers the app's code-202 commands (connect, machineinfo, videostatu, playsingle,
//   ctlvideo, fanyi, habit_update, light). A second phone's connect kicks the first: code -3 for the same account,
//   a code-102 connect with the other tel for another account; a phone linked over IM hears Device_APP_Connection_Switched.
// - Habits: habit_update reloads the plan and plays a habit that came due in the last two minutes; its state goes to the
//   app as {"act":"habit_play","data":{...}} (pause/resume with ctlvideo, or habit_pause/habit_start over IM).
// - Wi-Fi setup: a UDP listener on the same port number takes {"ssid","password","tel"} (ConnectWifiActivity2 sends it
//   to the device_config_host setting, never to a broadcast address) and answers {"code":100,"type":"wifi","macid"}.
// - IM link (other markers): hooks the Tencent IM stand-in's transport (com.tencent.TIMManager), so it works only when
//   the app and this stand-in share one JVM (tests, the Robolectric launcher). Answers come back through
//   TIMManager.deliverText from a sender id that is the machine id.
// - HTTP, under /api/2.0/: device/op (relayed to the device; 设备不在线 when no app is linked or the device is off),
//   machine/version (newest firmware from stubs/server.properties: device.latest_version), device/bind
//   (sno, macid: binds this device to the account and answers its LeMachine), and GET /appapi/translate?q=<zh>
//   (the fanyi_url setting: {"fanyi":{"org","trans"}} by longest match over the data file's device.dictionary).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DeviceStandIn {

    /** One app connection on the socket link; tel is set by its connect message. */
    private static class Conn {
        final Socket socket;
        String tel;
        Conn(Socket s) { socket = s; }
    }

    private final StubServer server;
    private final JsonObject data;
    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final String latestVersion;

    public final String mac;
    private final JsonObject factory;          // the data file's machine: volume, sizes, version, power
    public boolean on = true;
    public int volume;                                // 0..15
    public int timerMinutes;
    public boolean lightOpen;
    public String lightColor;
    public int brightness;
    public String ssid;
    public final Set<Integer> downloads = new HashSet<>();
    public JsonObject playing;                        // the play state pushed to the app, null when idle
    public String lastClip;                           // the last url played with playsingle or fanyi
    private boolean listening;
    private int heard;
    private String imUser;                     // the app user linked over IM

    DeviceStandIn(StubServer server, JsonObject data, int port) throws IOException {
        this.server = server;
        this.data = data;
        factory = data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("machine");
        mac = factory.get("id").getAsString();
        reset();
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("stubs/server.properties")) { p.load(in); } catch (IOException e) { /* defaults */ }
        latestVersion = p.getProperty("device.latest_version", "2.0.1");
        tcp = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), tcp.getLocalPort()));
        daemon(this::accept);
        daemon(this::wifiSetup);
        timer.scheduleAtFixedRate(() -> {
            JsonObject o = new JsonObject();
            o.addProperty("code", 210);
            o.addProperty("type", "heartbeat");
            o.addProperty("data", mac);
            toSockets(o);
        }, 0, 5, TimeUnit.SECONDS);
        TIMManager.setTransport(this::onIm);
    }

    public int port() { return tcp.getLocalPort(); }

    /** Whether a phone linked over the socket has told the device that it is tel. */
    public boolean linked(String tel) {
        for (Conn c : conns) if (tel.equals(c.tel)) return true;
        return false;
    }

    void stop() {
        TIMManager.setTransport(null);
        timer.shutdownNow();
        udp.close();
        try { tcp.close(); } catch (IOException ignored) { }
        for (Conn c : conns) close(c);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private synchronized void reset() {
        volume = factory.get("volume").getAsInt();
        timerMinutes = 0;
        lightOpen = true;
        lightColor = "#FFFFFF";
        brightness = 50;
        downloads.clear();
        playing = null;
    }

    // ---- socket link ----

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                if (!on) { s.close(); continue; }
                Conn c = new Conn(s);
                conns.add(c);
                if (tcp.isClosed()) { close(c); return; }   // accepted as stop() closed the listener: no link outlives it
                daemon(() -> read(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Conn c) {
        try (InputStream in = c.socket.getInputStream()) {
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                if (b != 0) { msg.write(b); continue; }
                String text = new String(msg.toByteArray(), StandardCharsets.UTF_8);
                msg.reset();
                try {
                    JsonObject m = new JsonParser().parse(text).getAsJsonObject();
                    handle(c, m.has("act") ? m.get("act").getAsString() : "", m);
                } catch (RuntimeException e) {
                    System.out.println("device: bad message " + text);
                }
            }
        } catch (IOException ignored) {
        }
        close(c);
    }

    private void close(Conn c) {
        conns.remove(c);
        try { c.socket.close(); } catch (IOException ignored) { }
    }

    private static void send(Conn c, JsonObject o) {
        try {
            OutputStream out = c.socket.getOutputStream();
            synchronized (c) {
                out.write((o + "\0").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private void toSockets(JsonObject o) {
        for (Conn c : conns) send(c, o);
    }

    // ---- IM link ----

    private void onIm(String sender, String peer, TIMMessage message) {
        if (!on || peer == null || !peer.contains(mac) || message.getElementCount() == 0) return;
        try {
            JsonObject m = new JsonParser().parse(((TIMTextElem) message.getElement(0)).getText()).getAsJsonObject();
            JsonElement d = m.get("data");
            if (d != null && d.isJsonPrimitive() && d.getAsString().startsWith("{"))
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(d.getAsString()).getAsJsonObject().entrySet())
                    m.add(e.getKey(), e.getValue());
            handle(null, m.get("act").getAsString(), m);
        } catch (RuntimeException e) {
            System.out.println("device: bad IM message from " + sender);
        }
    }

    private void toIm(JsonObject o) {
        if (imUser != null) TIMManager.deliverText(mac, o.toString());
    }

    /** A message to the app on the link the command came by: the socket connection c, or IM when c is null. */
    private void toApp(Conn c, JsonObject socketForm, JsonObject imForm) {
        if (c != null) send(c, socketForm);
        else toIm(imForm);
    }

    private void toAll(JsonObject socketForm, JsonObject imForm) {
        toSockets(socketForm);
        toIm(imForm);
    }

    private static JsonObject msg(Object code, String act, JsonElement data) {
        JsonObject o = new JsonObject();
        if (code instanceof Number) o.addProperty("code", (Number) code);
        else o.addProperty("code", (String) code);
        if (act != null) o.addProperty("act", act);
        if (data != null) o.add("data", data);
        return o;
    }

    // ---- commands from the app (socket: c is its connection; IM: c is null) ----

    private void handle(Conn c, String act, JsonObject m) {
        boolean im = c == null;
        switch (act) {
            case "connect": {
                String tel = str(m, im ? "data" : "tel");
                if (im) { imUser = tel; toIm(msg("device", "heart", null)); return; }
                JsonObject ok = new JsonObject();
                ok.addProperty("code", 100);
                ok.addProperty("type", "connect");
                send(c, ok);
                for (Conn o : conns) {
                    if (o == c || o.tel == null) continue;
                    JsonObject kick;
                    if (o.tel.equals(tel)) {
                        kick = msg(-3, null, null);
                        kick.addProperty("dev", "phone@" + c.socket.getPort());
                        kick.addProperty("data", "close");
                    } else {
                        kick = msg(102, "connect", null);
                        kick.addProperty("tel", tel);
                    }
                    send(o, kick);
                    o.tel = null;
                }
                if (imUser != null) toIm(msg("server", "Device_APP_Connection_Switched", null));
                imUser = null;
                c.tel = tel;
                return;
            }
            case "machineinfo":
                reply(c, "machineinfo", info(im));
                return;
            case "videostatu":
                sendState(c);
                return;
            case "playsingle":
                lastClip = str(m, "url");
                play("playother", -1, 0, 0);
                timer.schedule(() -> {
                    JsonObject done = msg(102, "playsingle", null);
                    done.addProperty("PlayState", "stop");
                    synchronized (this) { playing = null; }
                    toApp(c, done, done);
                }, 500, TimeUnit.MILLISECONDS);
                return;
            case "ctlvideo":
                ctl(c, str(m, "data"));
                return;
            case "habit_pause":
            case "habit_start":
                ctl(c, act.equals("habit_pause") ? "pause" : "resume");
                return;
            case "fanyi":
                fanyi(c, m);
                return;
            case "habit_update":
                habits(c, str(m, "data"));
                return;
            case "light":
                synchronized (this) {
                    if (m.has("open")) lightOpen = m.get("open").getAsInt() == 1;
                    if (m.has("color")) lightColor = str(m, "color");
                    if (m.has("brightness")) brightness = Math.max(1, Math.min(100, m.get("brightness").getAsInt()));
                }
                reply(c, "machineinfo", info(im));
                return;
            default:
                System.out.println("device: unknown act " + act);
        }
    }

    /** A data reply: socket {"code":102,"data":d}; IM {"code":"device","act":act,"data":d}. */
    private void reply(Conn c, String act, JsonObject d) {
        toApp(c, msg(102, null, d), msg("device", act, d));
    }

    private synchronized JsonObject info(boolean mb) {
        long disc = factory.get("discsize").getAsLong(), use = factory.get("usesize").getAsLong();
        for (int ignored : downloads) use += 100;  // each download takes 100 KB of the device's store
        JsonObject o = new JsonObject();
        o.addProperty("type", "machineinfo");
        o.addProperty("macid", mac);
        o.addProperty("version", factory.get("version").getAsString());
        o.addProperty("update", 0);
        o.addProperty("power", factory.get("power").getAsInt());
        o.addProperty("charge", 0);
        o.addProperty("discsize", mb ? disc / 1024 : disc);
        o.addProperty("usesize", mb ? use / 1024 : use);
        o.addProperty("volume", volume);
        o.addProperty("brightness", brightness);
        o.addProperty("lightopen", lightOpen ? 1 : 0);
        return o;
    }

    /** The play state to the app: a habit's as the device's habit message, anything else's as videostatu. */
    private void sendState(Conn c) {
        JsonObject s = state();
        if (!str(s, "type").equals("habit")) { reply(c, "videostatu", s); return; }
        s.add("playstatus", s.get("PlayState"));   // the state field the app reads over IM
        JsonObject h = new JsonObject();
        h.addProperty("act", "habit_play");
        h.add("data", s);
        toApp(c, h, h);
    }

    private synchronized JsonObject state() {
        if (playing != null) return playing.deepCopy();
        JsonObject idle = new JsonObject();
        idle.addProperty("PlayState", "stop");
        return idle;
    }

    private synchronized void play(String type, int id, int order, int parent) {
        playing = new JsonObject();
        playing.addProperty("type", type);
        playing.addProperty("VideoId", id);
        playing.addProperty("PlayState", "playing");
        playing.addProperty("orderid", Math.max(1, order));
        playing.addProperty("parentid", parent);
        playing.addProperty("pic", "");
        playing.addProperty("VideoName", type + " " + id);
    }

    private void ctl(Conn c, String what) {
        String fail = null;
        synchronized (this) {
            if (playing == null) fail = what.startsWith("prev") ? "pre" : "next";
            else if (what.equals("pause") || what.equals("resume"))
                playing.addProperty("PlayState", what.equals("pause") ? "pause" : "playing");
            else if (what.startsWith("prev") || what.equals("next")) {
                int order = playing.get("orderid").getAsInt() + (what.equals("next") ? 1 : -1);
                if (order < 1) fail = "pre";
                else playing.addProperty("orderid", order);
            }
        }
        if (fail == null) { sendState(c); return; }
        JsonObject d = new JsonObject();
        d.addProperty("type", fail);
        reply(c, "videostatu", d);
    }

    private void fanyi(Conn c, JsonObject m) {
        String url = str(m, "url"), op = str(m, "op");
        if (op.equals("stop")) { synchronized (this) { listening = false; } return; }
        if (url.startsWith("http")) { synchronized (this) { lastClip = url; } return; }
        JsonArray phrases = data.getAsJsonObject("device").getAsJsonArray("heard");
        final String zh;
        synchronized (this) {
            listening = true;
            zh = phrases.get(heard++ % phrases.size()).getAsString();
        }
        timer.schedule(() -> {
            synchronized (this) { if (!listening) return; }
            JsonObject s = msg(102, "fanyi", new com.google.gson.JsonPrimitive(
                    Base64.getEncoder().encodeToString(zh.getBytes(StandardCharsets.UTF_8))));
            JsonObject i = msg("device", "fanyi", new com.google.gson.JsonPrimitive("x"));
            i.addProperty("question", zh);
            i.addProperty("result", translate(zh));
            toApp(c, s, i);
        }, 300, TimeUnit.MILLISECONDS);
    }

    /** Reloads the day's habit plan of the user; a habit that came due in the last two minutes and has not run plays now. */
    private void habits(Conn c, String tel) {
        List<JsonObject> plan;
        synchronized (server) {
            StubServer.Account a = server.accounts.get(tel);
            if (a == null) return;
            plan = server.plans(a, StubServer.today());
        }
        SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
        String now = hms.format(new Date()), since = hms.format(new Date(System.currentTimeMillis() - 120000));
        for (JsonObject p : plan) {
            String t = p.get("time").getAsString();
            boolean afterSince = t.compareTo(since) > 0, notLater = t.compareTo(now) <= 0;
            // just after midnight the two minutes reach back into the day before
            boolean due = since.compareTo(now) > 0 ? afterSince || notLater : afterSince && notLater;
            if (!due || p.get("status").getAsInt() == 1) continue;
            synchronized (this) {
                play("habit", p.get("id").getAsInt(), 1, 0);
                playing.add("id", p.get("id"));
                playing.add("is_customized", p.get("is_customized"));
                playing.addProperty("playtime", "");
            }
            sendState(c);
            return;
        }
    }

    private void wifiSetup() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                JsonObject m = new JsonParser().parse(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
                synchronized (this) {
                    ssid = str(m, "ssid");
                    on = true;
                }
                JsonObject r = new JsonObject();
                r.addProperty("code", 100);
                r.addProperty("type", "wifi");
                r.addProperty("macid", mac);
                byte[] b = r.toString().getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                if (udp.isClosed()) return;
            }
        }
    }

    // ---- HTTP side ----

    JsonObject route(StubServer.Account a, String m, String p, Map<String, String> q) {
        switch (p) {
            case "device/op": return op(q);
            case "machine/version": {
                JsonObject v = new JsonObject();
                v.addProperty("code", StubServer.need(q, "type"));
                v.addProperty("value", latestVersion);
                return server.ok(v);
            }
            case "device/bind": return bind(a, StubServer.need(q, "macid"));
        }
        return null;
    }

    private JsonObject op(Map<String, String> q) {
        boolean im = "im".equals(q.get("mode"));
        String act = StubServer.need(q, "act"), op = q.containsKey("op") ? q.get("op") : "";
        synchronized (this) {
            if (!on || (im ? imUser == null : conns.isEmpty())) return server.fail("设备不在线");
        }
        switch (act) {
            case "play": return playOp(op, q);
            case "volume":
                synchronized (this) { volume = Math.min(15, Math.round(Integer.parseInt(StubServer.need(q, "volume")) / 6f)); }
                toAll(msg(102, null, info(false)), msg("device", "machineinfo", info(true)));
                return server.ok("成功");
            case "timingoff":
                synchronized (this) { timerMinutes = Integer.parseInt(StubServer.need(q, "seconds")); }
                return server.ok("成功");
            case "power":
                JsonObject off = new JsonObject();
                off.addProperty("code", 100);
                off.addProperty("type", "disconnect");
                toAll(off, msg("server", "Device_Logout", null));
                synchronized (this) { on = false; imUser = null; }
                for (Conn c : conns) close(c);
                return server.ok("成功");
            case "init":
                reset();
                toAll(msg(102, null, info(false)), msg("device", "machineinfo", info(true)));
                return server.ok("成功");
            case "status": return server.ok("成功");
            case "download": {
                int id = Integer.parseInt(StubServer.need(q, "id"));
                int n;
                synchronized (this) {
                    if (op.equals("cancel")) downloads.remove(id);
                    else downloads.add(id);
                    n = downloads.size();
                }
                JsonObject d = new JsonObject();
                d.addProperty("type", "downloadsize");
                d.addProperty("size", n);
                toAll(msg(102, null, d), msg("device", "downloadsize", new com.google.gson.JsonPrimitive("{\"size\":" + n + "}")));
                return server.ok("成功");
            }
        }
        return server.fail("不支持的操作");
    }

    private JsonObject playOp(String op, Map<String, String> q) {
        synchronized (this) {
            if ((op.equals("continue") || op.equals("pause")) && playing != null) {
                playing.addProperty("PlayState", op.equals("pause") ? "pause" : "playing");
            } else if (!q.containsKey("id") || !q.get("id").matches("\\d+")) {
                playing = null;
            } else {
                String type = op.startsWith("interaction_audio") ? "game"
                        : op.matches("teacher_habit|dub|book|radio") ? op : q.getOrDefault("type", "cartoon");
                int order = q.containsKey("index") ? Integer.parseInt(q.get("index")) + 1
                        : q.containsKey("interaction_num") ? Integer.parseInt(q.get("interaction_num")) : 1;
                int id = Integer.parseInt(q.get("id"));
                if (op.equals("interaction_audio")) id = action(id, order);   // the day's game set: its order-th game
                // an episode sent alone: the device plays it in its album, at its place there
                JsonObject ep = q.containsKey("index") || q.containsKey("interaction_num") ? null : server.catalog.episode(id, null);
                if (id < 0) playing = null;
                else if (ep != null) play(type, id, ep.get("sort").getAsInt(), ep.get("album_id").getAsInt());
                else play(type, id, order, Integer.parseInt(q.getOrDefault("parentid", "0")));
            }
        }
        if (state().has("type")) {
            toAll(msg(102, null, state()), msg("device", "videostatu", state()));
            return server.ok("成功");
        }
        toAll(msg(-1, null, null), msg(-1, null, null));   // nothing it could play: the push failed
        return server.fail("推送失败");
    }

    /** The action id of the num-th (1-based) game of the data file's game set, or -1. */
    private int action(int interaction, int num) {
        for (JsonElement g : data.getAsJsonArray("games")) {
            JsonArray acts = g.getAsJsonObject().getAsJsonArray("actions");
            if (g.getAsJsonObject().get("interaction_id").getAsInt() == interaction && num >= 1 && num <= acts.size())
                return acts.get(num - 1).getAsJsonObject().get("action_id").getAsInt();
        }
        return -1;
    }

    private JsonObject bind(StubServer.Account a, String macid) {
        if (!macid.equals(mac)) return server.fail("设备不存在");
        JsonObject mc = a.user.getAsJsonObject("machine");
        if (mc == null || !mc.get("id").getAsString().equals(mac)) {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            mc = new JsonObject();
            for (String k : new String[]{"id", "marker", "version", "power", "volume", "usesize", "discsize"}) mc.add(k, factory.get(k));
            for (String k : new String[]{"name", "height", "weight", "avatar"}) mc.addProperty(k, "");
            mc.addProperty("gender", 0);
            mc.addProperty("dob", StubServer.today());
            mc.addProperty("created_at", now);
            JsonObject act = new JsonObject();
            act.addProperty("machine_id", mac);
            act.addProperty("activated_at", now);
            act.addProperty("expired_at", (Integer.parseInt(now.substring(0, 4)) + 1) + now.substring(4));
            act.addProperty("is_expired", false);
            mc.add("activate", act);
            a.user.add("machine", mc);
        }
        return server.ok(server.machineView(mc.deepCopy(), null));
    }

    /** The translation web service's answer, by longest match over the data file's dictionary. */
    JsonObject translate(Map<String, String> q) {
        String zh = q.getOrDefault("q", "");
        JsonObject f = new JsonObject();
        f.addProperty("org", zh);
        f.addProperty("trans", translate(zh));
        JsonObject o = new JsonObject();
        o.add("fanyi", f);
        return o;
    }

    private String translate(String zh) {
        JsonObject dict = data.getAsJsonObject("device").getAsJsonObject("dictionary");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < zh.length(); ) {
            int j = zh.length();
            while (j > i + 1 && !dict.has(zh.substring(i, j))) j--;
            String w = zh.substring(i, j);
            out.append(out.length() > 0 ? " " : "").append(dict.has(w) ? dict.get(w).getAsString() : w);
            i = j;
        }
        return out.toString();
    }

    private static String str(JsonObject m, String k) {
        JsonElement e = m.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
