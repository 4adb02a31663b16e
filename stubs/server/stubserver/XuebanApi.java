// Stand-in for the backend's learning catalogue (xueban): albums, item details, idioms, online books with their
// catalogues and pages, answered from stubs/data.json; and the files those answers name (/res/xueban/...) and the story
// files (/res/story/...) as plain placeholders made here: a short silent mp3, an MP4 with no tracks, a solid-colour
// image, an item's text; and a plain forum page.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class XuebanApi {
    private final JsonObject data;

    XuebanApi(JsonObject data) { this.data = data; }

    /** The bare array a catalog/xueban request answers, or null for other paths. */
    JsonArray answer(String p, Map<String, String> q, String host) {
        String[] s = p.split("/");
        if (s.length < 3 || !p.startsWith("catalog/xueban/")) return null;
        String id = s[s.length - 1];
        switch (s.length == 5 ? s[2] + "/" + s[3] : s[2]) {
            case "album": return album(num(q, "p_id", 0), host);
            case "episode": return select("xueban_episodes", o -> o.get("id").getAsInt() == num(q, "p_id", -1), host);
            case "chengyu": return chengyu(num(q, "num", 10), host);
            case "book": return select("xueban_books", o -> matches(o, "subject_id", q.get("s_id")) && matches(o, "grade_id", q.get("g_id")), host);
            case "book/mulus": return select("xueban_mulus", o -> o.get("book_id").getAsString().equals(id), host);
            case "book/pages": return select("xueban_pages", o -> o.get("class_id").getAsString().equals(id), host);
        }
        return null;
    }

    private static int num(Map<String, String> q, String k, int def) {
        return q.containsKey(k) ? Integer.parseInt(q.get(k)) : def;
    }

    private static boolean matches(JsonObject o, String k, String v) {
        return v == null || o.get(k).getAsString().equals(v);
    }

    /** The tree's nodes under pid; a node with children carries them as child, a leaf has none. */
    private JsonArray album(int pid, String host) {
        JsonArray out = select("xueban", o -> o.get("p_id").getAsInt() == pid, host);
        for (JsonElement e : out) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("enabled", 1);
            JsonArray child = select("xueban", k -> k.get("p_id").getAsInt() == o.get("id").getAsInt(), host);
            if (child.size() > 0) o.add("child", child);
        }
        return out;
    }

    /** num idioms in a random order, each with its voices beside it. */
    private JsonArray chengyu(int num, String host) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("xueban_chengyu")) all.add(e);
        Collections.shuffle(all);
        JsonArray out = new JsonArray();
        for (JsonElement e : all.subList(0, Math.min(num, all.size()))) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            String base = "/res/xueban/chengyu/" + o.get("id").getAsInt();
            o.addProperty("voice", base + ".mp3");
            for (String k : new String[]{"analyze", "sentence", "similar", "opposite"}) o.addProperty(k + "_voice", base + "_" + k + ".mp3");
            out.add(absolute(o, host));
        }
        return out;
    }

    /** Copies of the entries of the data file's list that pass the test, their paths made absolute. */
    JsonArray select(String key, Predicate<JsonObject> test, String host) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(key))
            if (test.test(e.getAsJsonObject())) out.add(absolute(e.getAsJsonObject().deepCopy(), host));
        return out;
    }

    /** Turns every "/..." path (also in "|" lists and nested objects) into a URL on this server; drops stored texts. */
    private static JsonObject absolute(JsonObject o, String host) {
        o.remove("text");
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonArray()) {
                for (JsonElement k : v.getAsJsonArray()) if (k.isJsonObject()) absolute(k.getAsJsonObject(), host);
            } else if (v.isJsonPrimitive() && v.getAsString().startsWith("/")) {
                e.setValue(new com.google.gson.JsonPrimitive(v.getAsString().replaceAll("(^|\\|)/", "$1http://" + host + "/")));
            }
        }
        return o;
    }

    /** The placeholder file for a path the answers name, or null. */
    byte[] file(String path) throws IOException {
        if (path.equals("/forum"))
            return "<html><head><title>论坛</title></head><body><p>论坛</p></body></html>".getBytes(StandardCharsets.UTF_8);
        if (!path.startsWith("/res/xueban/") && !path.startsWith("/res/story/")) return null;
        if (path.endsWith(".mp4")) return new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};   // its file-type box alone
        if (path.endsWith(".mp3")) {
            // Ten silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono): a quarter second of silence.
            byte[] b = new byte[417 * 10];
            for (int i = 0; i < b.length; i += 417) { b[i] = (byte) 0xFF; b[i + 1] = (byte) 0xFB; b[i + 2] = (byte) 0x90; b[i + 3] = (byte) 0xC4; }
            return b;
        }
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.4f, 0.9f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", o);
            return o.toByteArray();
        }
        for (JsonElement e : data.getAsJsonArray("xueban_episodes")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("img").getAsString().equals(path) && o.has("text")) return o.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }
}
