// Part of the backend stand-in: what each account keeps beside its favourites: playlist, device downloads,
// recorded stories (dubs) with their likes and comments, follows, messages and play history.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class MemberApi {
    /** One account's own lists. */
    static class State {
        List<JsonObject> playlist = new ArrayList<>();      // {episode_id, album_id}
        List<JsonObject> downloads = new ArrayList<>();     // {id, a_id, e_id, type, status}
        List<JsonObject> messages = new ArrayList<>();      // LeSysMessage
        List<JsonObject> history = new ArrayList<>();       // LePlaybackRecordItem, newest first
        Set<String> follows = new LinkedHashSet<>();
    }

    private final StubServer s;
    private final Map<StubServer.Account, State> states = new HashMap<>();
    private final List<JsonObject> dubs = new ArrayList<>();            // every account's recordings
    private final Map<Integer, Set<String>> likes = new HashMap<>();    // dub id -> members who liked it
    private final List<JsonObject> comments = new ArrayList<>();

    MemberApi(StubServer s) {
        this.s = s;
        for (JsonElement e : s.data.getAsJsonArray("dubs")) {
            JsonObject d = e.getAsJsonObject();
            StubServer.Account a = s.accounts.get(d.get("member_id").getAsString());
            dubs.add(dub(a, s.catalog.story(find(s.data.getAsJsonArray("stories"), d.get("story_id").getAsInt()), null),
                    d.get("av").getAsString(), d.get("created_at").getAsString()));
        }
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, int id) {
        for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    State state(StubServer.Account a) {
        State st = states.get(a);
        if (st == null) {
            states.put(a, st = new State());
            for (JsonElement e : s.data.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("id", ++s.nextId);
                m.addProperty("read", false);
                m.addProperty("enabled", 1);
                st.messages.add(0, m);
            }
        }
        return st;
    }

    boolean inPlaylist(StubServer.Account a, int episodeId) {
        for (JsonObject o : state(a).playlist) if (o.get("episode_id").getAsInt() == episodeId) return true;
        return false;
    }

    /** Member requests of a signed-in account; id is the path's last part when it is a list of numbers. */
    JsonObject route(StubServer.Account a, String m, String p, String id, Map<String, String> q, String host) {
        State st = state(a);
        List<String> ids = Arrays.asList(id.split("[,;]"));
        switch (m + " " + (id.matches("[\\d,;]+") ? p.substring(0, p.length() - id.length()) + "{id}" : p)) {
            case "GET member/play_list_item": return s.ok(playlist(st, q, host));
            case "POST member/play_list_item": {
                int e = Integer.parseInt(StubServer.need(q, "episode_id"));
                if (s.catalog.albumOf(e) == null) return s.fail("节目不存在");
                if (!inPlaylist(a, e)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("episode_id", e);
                    o.addProperty("album_id", s.catalog.albumOf(e).get("id").getAsInt());
                    st.playlist.add(o);
                }
                return s.ok("已加入播单");
            }
            case "DELETE member/play_list_item/{id}":
                return removed(st.playlist.removeIf(o -> ids.contains(o.get("episode_id").getAsString())), "播单中没有该节目");
            case "GET member/downloaded": return s.ok(s.catalog.page(downloads(st, host), q));
            case "POST member/downloaded": {
                int e = Integer.parseInt(StubServer.need(q, "e_id"));
                if (s.catalog.albumOf(e) == null) return s.fail("节目不存在");
                for (JsonObject o : st.downloads) if (o.get("e_id").getAsInt() == e) return s.env(-7, "您已添加下载");
                JsonObject o = new JsonObject();
                o.addProperty("id", ++s.nextId);
                o.addProperty("a_id", s.catalog.albumOf(e).get("id").getAsInt());
                o.addProperty("e_id", e);
                o.addProperty("type", q.containsKey("type") ? Integer.parseInt(q.get("type")) : 1);
                o.addProperty("status", 0);
                st.downloads.add(o);
                return s.ok("已添加下载");
            }
            case "DELETE member/downloaded/{id}":
                return removed(st.downloads.removeIf(o -> ids.contains(o.get("id").getAsString())), "下载不存在");
            case "GET member/dub": return s.ok(s.catalog.page(dubsOf(StubServer.need(q, "member_id"), a, host), q));
            case "POST member/dub": {
                JsonObject story = find(s.data.getAsJsonArray("stories"), Integer.parseInt(StubServer.need(q, "story_id")));
                if (story == null) return s.fail("故事不存在");
                JsonObject d = dub(a, s.catalog.story(story, host), StubServer.need(q, "av"), now());
                dubs.add(0, d);
                return s.ok(d);
            }
            case "DELETE member/dub/{id}":
                return removed(dubs.removeIf(d -> ids.contains(d.get("id").getAsString())
                        && d.get("member_id").getAsString().equals(a.user.get("id").getAsString())), "故事不存在");
            case "POST member/dub/like": {
                int d = Integer.parseInt(StubServer.need(q, "dub_id"));
                if (find(dubs, d) == null) return s.fail("故事不存在");
                if (!likes.computeIfAbsent(d, k -> new LinkedHashSet<>()).add(a.user.get("id").getAsString())) return s.ok("已经点过赞了");
                return s.ok("点赞成功");
            }
            case "POST member/follow":
                st.follows.add(StubServer.need(q, "following_id"));
                return s.ok("关注成功");
            case "GET member/comment": {
                JsonArray out = new JsonArray();
                for (JsonObject c : comments)
                    if (c.get("category").getAsString().equals(q.get("category")) && c.get("foreign_id").getAsString().equals(q.get("foreign_id")))
                        out.add(c);
                JsonObject r = new JsonObject();
                r.add("data", out);
                return s.ok(r);
            }
            case "POST member/comment": {
                String text = StubServer.need(q, "comment").trim();
                if (text.isEmpty()) return s.fail("评论不能为空");
                JsonObject c = new JsonObject();
                c.addProperty("id", ++s.nextId);
                c.addProperty("category", StubServer.need(q, "category"));
                c.addProperty("foreign_id", Integer.parseInt(StubServer.need(q, "foreign_id")));
                c.addProperty("comment", text);
                c.addProperty("member_id", a.user.get("id").getAsString());
                c.addProperty("created_at", now());
                JsonObject mb = new JsonObject();
                for (String k : new String[]{"id", "nickname", "avatar", "callname"}) mb.add(k, a.user.get(k));
                c.add("member", mb);
                comments.add(0, c);
                return s.ok("发表成功");
            }
            case "GET member/message": return s.ok(s.catalog.page(st.messages, q));
            case "GET member/message/{id}": {
                JsonObject msg = find(st.messages, Integer.parseInt(id));
                if (msg == null) return s.fail("消息不存在");
                msg.addProperty("read", true);
                return s.ok(msg);
            }
            case "DELETE member/message/{id}":
                return removed(st.messages.removeIf(o -> ids.contains(o.get("id").getAsString())), "消息不存在");
            case "GET member/history": return s.ok(history(st));
        }
        return null;
    }

    private JsonObject removed(boolean any, String none) { return any ? s.ok("删除成功") : s.fail(none); }

    private JsonArray playlist(State st, Map<String, String> q, String host) {
        JsonArray out = new JsonArray();
        if (q.containsKey("page") && Integer.parseInt(q.get("page")) > 1) return out;
        for (JsonObject o : st.playlist) {
            JsonObject r = o.deepCopy();
            r.addProperty("type", 1);
            r.add("episode", s.catalog.episode(o.get("episode_id").getAsInt(), host));
            r.add("album", s.catalog.albumView(s.catalog.album(o.get("album_id").getAsInt()), host));
            out.add(r);
        }
        return out;
    }

    private List<JsonObject> downloads(State st, String host) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.downloads) {
            JsonObject r = o.deepCopy();
            JsonObject ep = s.catalog.episode(o.get("e_id").getAsInt(), host);
            ep.add("album", s.catalog.albumView(s.catalog.album(o.get("a_id").getAsInt()), host));
            r.add("episode", ep);
            out.add(r);
        }
        return out;
    }

    /** A recorded story (LeHotDynamicItem): the parent's voice (av) over the story's video (story_template). */
    private JsonObject dub(StubServer.Account a, JsonObject story, String av, String at) {
        JsonObject d = new JsonObject();
        d.addProperty("id", ++s.nextId);
        d.addProperty("entity_id", story.get("id").getAsInt());
        d.addProperty("member_id", a.user.get("id").getAsString());
        d.addProperty("member_nickname", a.user.get("nickname").getAsString());
        d.addProperty("member_avatar", a.user.get("avatar").getAsString());
        d.addProperty("dub_name", story.get("name").getAsString());
        d.addProperty("dub_cover", story.get("cover").getAsString());
        d.addProperty("av", av);
        d.addProperty("merge_av", "");
        d.addProperty("story_template", story.get("url").getAsString());
        d.addProperty("catalog", "dub");
        d.addProperty("play_count", 0);
        d.addProperty("created_at", at);
        d.addProperty("updated_at", at);
        return d;
    }

    private List<JsonObject> dubsOf(String member, StubServer.Account viewer, String host) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : dubs)
            if (d.get("member_id").getAsString().equals(member)) {
                JsonObject o = d.deepCopy();
                for (String k : new String[]{"av", "dub_cover", "story_template"})
                    o.addProperty(k, CatalogApi.url(o.get(k).getAsString(), host));
                Set<String> l = likes.get(d.get("id").getAsInt());
                o.addProperty("like", l == null ? 0 : l.size());
                o.addProperty("liked", l != null && l.contains(viewer.user.get("id").getAsString()));
                o.addProperty("following", state(viewer).follows.contains(member));
                out.add(o);
            }
        return out;
    }

    /** The history by day, newest day first. */
    private JsonObject history(State st) {
        Map<String, JsonArray> days = new TreeMap<>((x, y) -> y.compareTo(x));
        for (JsonObject r : st.history)
            days.computeIfAbsent(r.get("created_at").getAsString().substring(0, 10), k -> new JsonArray()).add(r);
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonArray> e : days.entrySet()) out.add(e.getKey(), e.getValue());
        return out;
    }

    /** A device/op request the device carried out: a play goes into the history, a download start is done at once. */
    void deviceDid(StubServer.Account a, String act, String op, int id, String host) {
        if ("play".equals(act)) played(a, op, id, host);
        else if ("download".equals(act) && "start".equals(op)) downloadState(a, id, 30);
    }

    /**
     * Records that the account's device played an item (a device/op play request: op cartoon, radio, play_list or an
     * album catalog with an episode id; dub with a recording id). Returns false when there is nothing to record.
     */
    boolean played(StubServer.Account a, String op, int id, String host) {
        JsonObject r = new JsonObject();
        if (op.equals("dub")) {
            JsonObject d = find(dubs, id);
            if (d == null) return false;
            r.addProperty("catalog", "story");
            r.addProperty("entity_id", d.get("entity_id").getAsInt());
            r.add("name", d.get("dub_name"));
            r.addProperty("cover", CatalogApi.url(d.get("dub_cover").getAsString(), host));
            r.addProperty("av", CatalogApi.url(d.get("av").getAsString(), host));
            r.addProperty("story_template", CatalogApi.url(d.get("story_template").getAsString(), host));
        } else {
            JsonObject ep = s.catalog.episode(id, host);
            if (ep == null) return false;
            JsonObject al = s.catalog.albumOf(id);
            r.add("catalog", al.get("catalog"));
            r.addProperty("entity_id", id);
            r.add("album_id", ep.get("album_id"));
            r.add("album_name", ep.get("album_name"));
            r.add("name", ep.get("title"));
            r.add("cover", ep.get("album_cover"));
            r.add("episode_sort", ep.get("sort"));
            r.add("episode_url", ep.get("url"));
        }
        r.addProperty("id", ++s.nextId);
        r.addProperty("created_at", now());
        state(a).history.add(0, r);
        return true;
    }

    /** The device stand-in reports a download's state (0 waiting, 10 downloading, 20 failed, 30 done). */
    boolean downloadState(StubServer.Account a, int episodeId, int status) {
        for (JsonObject o : state(a).downloads)
            if (o.get("e_id").getAsInt() == episodeId) {
                o.addProperty("status", status);
                return true;
            }
        return false;
    }
}
