// Part of the backend stand-in: the story and radio catalogue (albums, episodes, radio categories and
// recommendations, dub stories, search) answered from the data file, with the ratings the app sends.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CatalogApi {
    private final StubServer s;
    private final Map<Integer, List<Double>> scores = new HashMap<>();   // album id -> ratings

    CatalogApi(StubServer s) { this.s = s; }

    /** Catalogue requests; a (the signed-in account, or null) marks the episodes it has in its playlist or favourites. */
    JsonObject route(String m, String p, Map<String, String> q, String host, StubServer.Account a) {
        if (!m.equals("GET") && !(m.equals("POST") && p.matches("catalog/album/\\d+/score"))) return null;
        String[] seg = p.split("/");
        switch (p) {
            case "catalog/album": return s.ok(page(albums(q, host), q));
            case "catalog/episode": return s.ok(page(episodes(q, host, a), q));
            case "catalog/story": return s.ok(page(stories(q, host), q));
            case "catalog/story/recommand": return s.ok(picks("story_recommand", "stories", host));
            case "catalog/radio/recommand": return s.ok(radioRecommand(host));
            case "catalog/radio/collection": return s.ok(collection(host));
            case "catalog/search_all": return search(q, host);
        }
        if (seg.length == 4 && p.startsWith("catalog/album/")) {
            double score = Double.parseDouble(StubServer.need(q, "score"));
            if (album(Integer.parseInt(seg[2])) == null) return s.fail("专辑不存在");
            scores.computeIfAbsent(Integer.parseInt(seg[2]), k -> new ArrayList<>()).add(score);
            return s.ok("感谢您的评分");
        }
        if (seg.length == 3 && seg[2].matches("\\d+") && (seg[1].equals("album") || seg[1].equals("story"))) {
            JsonObject o = seg[1].equals("album") ? album(Integer.parseInt(seg[2])) : find("stories", Integer.parseInt(seg[2]));
            return o == null ? s.fail("内容不存在") : s.ok(seg[1].equals("album") ? albumView(o, host) : story(o, host));
        }
        return null;
    }

    /** A page of a list as the app's paginator: page and page_size (default 20) from the request. */
    JsonObject page(List<? extends JsonElement> list, Map<String, String> q) {
        int per = q.containsKey("page_size") ? Integer.parseInt(q.get("page_size")) : q.containsKey("size") ? Integer.parseInt(q.get("size")) : 20;
        int page = Math.max(1, q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1);
        int from = Math.min(list.size(), (page - 1) * per), to = Math.min(list.size(), from + per);
        JsonObject r = new JsonObject();
        r.addProperty("current_page", page);
        JsonArray data = new JsonArray();
        for (JsonElement e : list.subList(from, to)) data.add(e);
        r.add("data", data);
        r.addProperty("from", from + 1);
        r.addProperty("last_page", Math.max(1, (list.size() + per - 1) / per));
        r.addProperty("per_page", per);
        r.addProperty("to", to);
        r.addProperty("total", list.size());
        return r;
    }

    static String url(String path, String host) {
        return path.startsWith("/") && host != null ? "http://" + host + path : path;
    }

    private JsonObject find(String key, int id) {
        for (JsonElement e : s.data.getAsJsonArray(key))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject album(int id) { return find("albums", id); }

    /** The album of an episode id, or null. */
    JsonObject albumOf(int episodeId) {
        for (JsonElement al : s.data.getAsJsonArray("albums"))
            for (JsonElement e : al.getAsJsonObject().getAsJsonArray("episodes"))
                if (e.getAsJsonObject().get("id").getAsInt() == episodeId) return al.getAsJsonObject();
        return null;
    }

    /** An album without its episodes, as CartoonVo / AlbumCollectionItem / AlbumItem2 read it. */
    JsonObject albumView(JsonObject al, String host) {
        JsonObject o = al.deepCopy();
        int n = o.remove("episodes").getAsJsonArray().size();
        int id = o.get("id").getAsInt();
        o.addProperty("cover", url("/res/album/" + id + ".png", host));
        o.addProperty("screenshot", o.get("cover").getAsString());
        o.addProperty("corner_icon", "");
        o.addProperty("enabled", 1);
        o.addProperty("total", n);
        o.addProperty("total_comment", 0);
        o.addProperty("followers", 0);
        List<Double> r = scores.get(id);
        o.addProperty("score", r == null ? 0 : r.stream().mapToDouble(Double::doubleValue).average().orElse(0));
        return o;
    }

    /** One episode (ListData / AlbumItem / LeEpisode / Episode2 fields) with its album's name and cover. */
    JsonObject episode(JsonObject al, int index, String host) {
        JsonObject o = al.getAsJsonArray("episodes").get(index).getAsJsonObject().deepCopy();
        o.addProperty("url", url(o.get("url").getAsString(), host));
        o.addProperty("album_id", al.get("id").getAsInt());
        o.addProperty("album_name", al.get("name").getAsString());
        o.addProperty("album_cover", url("/res/album/" + al.get("id").getAsInt() + ".png", host));
        o.addProperty("content", o.get("title").getAsString());
        o.addProperty("sort", index + 1);
        o.addProperty("enabled", 1);
        o.addProperty("price", 0);
        o.addProperty("self_made", 0);
        o.addProperty("corner_icon", "");
        o.add("age_interval", al.get("age_interval"));
        return o;
    }

    /** The episode with this id, or null. */
    JsonObject episode(int id, String host) {
        JsonObject al = albumOf(id);
        if (al == null) return null;
        JsonArray eps = al.getAsJsonArray("episodes");
        for (int i = 0; i < eps.size(); i++)
            if (eps.get(i).getAsJsonObject().get("id").getAsInt() == id) return episode(al, i, host);
        return null;
    }

    private static boolean matches(JsonObject o, String key, String want) {
        return want == null || (o.has(key) && o.get(key).getAsString().contains(want));
    }

    private List<JsonObject> albums(Map<String, String> q, String host) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("albums")) {
            JsonObject al = e.getAsJsonObject();
            if ((!q.containsKey("category_id") || al.get("category_id").getAsString().equals(q.get("category_id")))
                    && matches(al, "name", q.get("name"))) out.add(albumView(al, host));
        }
        return out;
    }

    private List<JsonObject> episodes(Map<String, String> q, String host, StubServer.Account a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("albums")) {
            JsonObject al = e.getAsJsonObject();
            if (q.containsKey("album_id") && al.get("id").getAsInt() != Integer.parseInt(q.get("album_id"))) continue;
            for (int i = 0; i < al.getAsJsonArray("episodes").size(); i++) {
                JsonObject o = episode(al, i, host);
                String id = o.get("id").getAsString();
                o.addProperty("play_list", a != null && s.member.inPlaylist(a, o.get("id").getAsInt()));
                o.addProperty("favorite", a != null && s.isFavourite(a, "radio", "1", id));
                o.addProperty("is_play", false);
                out.add(o);
            }
        }
        return out;
    }

    JsonObject story(JsonObject st, String host) {
        JsonObject o = st.deepCopy();
        o.addProperty("url", url(o.get("url").getAsString(), host));
        o.addProperty("cover", url("/res/story/" + o.get("id").getAsInt() + ".png", host));
        o.addProperty("screenshot", o.get("cover").getAsString());
        o.addProperty("corner_icon", "");
        o.addProperty("enabled", 1);
        return o;
    }

    private List<JsonObject> stories(Map<String, String> q, String host) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("stories")) {
            JsonObject st = e.getAsJsonObject();
            if (matches(st, "catalog", q.get("catalog")) && matches(st, "name", q.get("name"))
                    && (!q.containsKey("category_id") || st.get("category_id").getAsString().equals(q.get("category_id"))))
                out.add(story(st, host));
        }
        return out;
    }

    private JsonArray picks(String key, String from, String host) {
        JsonArray out = new JsonArray();
        for (JsonElement id : s.data.getAsJsonArray(key)) out.add(story(find(from, id.getAsInt()), host));
        return out;
    }

    private JsonArray radioRecommand(String host) {
        JsonArray out = new JsonArray();
        for (JsonElement id : s.data.getAsJsonArray("radio_recommand")) out.add(episode(id.getAsInt(), host));
        return out;
    }

    private JsonArray collection(String host) {
        JsonArray out = new JsonArray();
        int sort = 0;
        for (JsonElement e : s.data.getAsJsonArray("radio_categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("code", "c" + c.get("id").getAsInt());
            c.addProperty("enabled", 1);
            c.addProperty("sort", ++sort);
            c.addProperty("parent_id", 0);
            c.addProperty("home_page", 1);
            c.addProperty("icon", url("/res/category/" + c.get("id").getAsInt() + ".png", host));
            if (!c.has("catalog")) c.addProperty("catalog", "cartoon");
            JsonArray albums = new JsonArray();
            if (c.has("albums")) for (JsonElement id : c.getAsJsonArray("albums")) albums.add(albumView(album(id.getAsInt()), host));
            c.add("albums", albums);
            out.add(c);
        }
        return out;
    }

    /** Albums, episodes (under their album), xueban albums and books whose name holds the text. */
    private JsonObject search(Map<String, String> q, String host) {
        String name = StubServer.need(q, "name").trim();
        JsonObject r = new JsonObject();
        JsonArray albums = new JsonArray(), episodes = new JsonArray(), xueban = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("albums")) {
            JsonObject al = e.getAsJsonObject();
            if (al.get("name").getAsString().contains(name)) albums.add(albumView(al, host));
            JsonArray hits = new JsonArray();
            for (int i = 0; i < al.getAsJsonArray("episodes").size(); i++) {
                JsonObject ep = episode(al, i, host);
                if (ep.get("title").getAsString().contains(name)) hits.add(ep);
            }
            if (hits.size() > 0) {
                JsonObject o = albumView(al, host);
                o.add("episodes", hits);
                episodes.add(o);
            }
        }
        for (JsonElement e : s.data.getAsJsonArray("xueban")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("p_id").getAsInt() != 0 && x.get("name").getAsString().contains(name)) {
                JsonObject o = x.deepCopy();
                o.addProperty("enabled", 1);
                o.addProperty("img", url(o.get("img").getAsString(), host));
                xueban.add(o);
            }
        }
        r.add("albums", albums);
        r.add("episodes", episodes);
        r.add("xueban_albums", xueban);
        r.add("xueban_books", s.xueban.select("xueban_books", b -> b.get("name").getAsString().contains(name), host));
        return s.ok(r);
    }
}
