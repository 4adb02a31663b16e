// Part of the backend stand-in: each account's baby photo clouds, albums of the photos the app uploaded through
// uploader (module member/photocloud): publish, list (photo URLs made absolute) and delete with their files.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PhotoApi {
    private static final String PATH = "member/photocloud";

    private final StubServer s;
    private final Map<StubServer.Account, List<JsonObject>> clouds = new HashMap<>();   // newest shoot first

    PhotoApi(StubServer s) { this.s = s; }

    JsonObject route(StubServer.Account a, String m, String p, Map<String, String> q, String host) {
        if (!p.equals(PATH) && !p.startsWith(PATH + "/")) return null;
        List<JsonObject> list = clouds.computeIfAbsent(a, k -> new ArrayList<>());
        if (p.equals(PATH) && m.equals("GET")) return list(list, host);
        if (p.equals(PATH) && m.equals("POST")) return publish(list, q);
        if (!m.equals("DELETE")) return null;
        for (JsonObject c : list) {
            if (!c.get("id").getAsString().equals(p.substring(PATH.length() + 1))) continue;
            list.remove(c);
            for (JsonElement ph : c.getAsJsonArray("photo_infos")) s.uploads.remove(ph.getAsJsonObject().get("url").getAsString());
            return s.ok("删除成功");
        }
        return s.fail("相册不存在");
    }

    private JsonObject publish(List<JsonObject> list, Map<String, String> q) {
        JsonArray urls;
        try {
            urls = new JsonParser().parse(StubServer.need(q, "urls")).getAsJsonArray();
        } catch (RuntimeException e) {
            return s.fail("照片地址格式错误");
        }
        if (urls.size() == 0 || urls.size() > 9) return s.fail("每次可发布1到9张照片");
        String shoot = StubServer.need(q, "shoot");
        if (!shoot.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) return s.fail("拍摄日期格式错误");
        JsonObject c = new JsonObject();
        c.addProperty("id", ++s.nextId);
        c.addProperty("shoot", shoot);
        if (q.containsKey("title")) c.addProperty("title", q.get("title"));
        JsonArray photos = new JsonArray();
        for (JsonElement u : urls) {
            if (!s.uploads.containsKey(u.getAsString())) return s.fail("照片未上传");
            JsonObject ph = new JsonObject();
            ph.addProperty("id", ++s.nextId);
            ph.addProperty("url", u.getAsString());
            ph.add("photo_cloud_id", c.get("id"));
            photos.add(ph);
        }
        c.add("photo_infos", photos);
        int i = 0;
        while (i < list.size() && list.get(i).get("shoot").getAsString().compareTo(shoot) > 0) i++;
        list.add(i, c);
        return s.ok("发布成功");
    }

    /** One page holding every album (PhotoInfoAlbumWrapper). */
    private JsonObject list(List<JsonObject> list, String host) {
        JsonArray data = new JsonArray();
        int pics = 0;
        for (JsonObject c : list) {
            JsonObject v = c.deepCopy();
            for (JsonElement ph : v.getAsJsonArray("photo_infos")) {
                ph.getAsJsonObject().addProperty("url", "http://" + host + ph.getAsJsonObject().get("url").getAsString());
                pics++;
            }
            data.add(v);
        }
        JsonObject w = new JsonObject();
        w.addProperty("current_page", 1);
        w.addProperty("last_page", 1);
        w.addProperty("total", list.size());
        w.addProperty("pic_count", pics);
        w.add("data", data);
        return s.ok(w);
    }
}
