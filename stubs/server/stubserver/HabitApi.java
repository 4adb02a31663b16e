// Stand-in backend part for habit comments and likes, the baby's teachers (bound by the codes in stubs/data.json; a bound
// teacher's classes join the day's plan as is_customized 2) and the growth test (questions from the data file; answers,
// unfinished tests and results computed from the answers kept in memory). Hooked into StubServer.route.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class HabitApi {
    private static final String[] ABILITIES = {"language", "cognition", "fine_motion", "muscle", "social", "self_caring"};

    private final StubServer s;
    private final List<JsonObject> comments = new ArrayList<>();                    // every comment, replies carry pid
    private final Map<Integer, Set<String>> likes = new HashMap<>();                // comment id -> member ids
    private final Map<String, Map<Integer, Integer>> bound = new HashMap<>();       // member -> binding id -> teacher id
    private final Map<String, Map<String, String>> classTimes = new HashMap<>();    // member -> class id -> time
    private final Map<String, Set<String>> classesDone = new HashMap<>();           // member -> "classId|date"
    private final Map<String, Map<String, String>> unfinished = new HashMap<>();    // member -> question id -> answer id
    private final Map<String, List<JsonObject>> results = new HashMap<>();          // member -> results, oldest first

    HabitApi(StubServer s) { this.s = s; }

    JsonObject route(StubServer.Account a, String m, String p, Map<String, String> q) {
        String me = a.user.get("id").getAsString();
        String[] seg = p.split("/");
        String last = seg[seg.length - 1];
        if (p.matches("operation/habit/\\d+/comment")) {
            return m.equals("GET") ? s.ok(comments(Integer.parseInt(seg[2]), me)) : comment(a, Integer.parseInt(seg[2]), q);
        }
        switch (m + " " + (last.matches("[\\d,;]+") ? p.substring(0, p.length() - last.length()) + "{id}" : p)) {
            case "PUT operation/habit/comment/like": return like(me, Integer.parseInt(StubServer.need(q, "id")));
            case "GET teacher/teacher_machine/bind_teacher_list": return s.ok(teacherList(me));
            case "POST teacher/teacher_machine/bind_teacher_bycode": return bind(me, q);
            case "DELETE teacher/teacher_machine/bind_teacher_destroy/{id}": {
                boolean any = false;
                for (String id : last.split("[,;]")) any |= bindings(me).remove(Integer.parseInt(id)) != null;
                return any ? s.ok("删除成功") : s.fail("老师不存在");
            }
            case "GET operation/habit/habits_plan": {
                String date = q.containsKey("date") ? q.get("date") : StubServer.today();
                List<JsonObject> plan = s.plans(a, date);
                plan.addAll(classes(a, me, date));
                plan.sort((x, y) -> x.get("time").getAsString().compareTo(y.get("time").getAsString()));
                return s.ok(plan);
            }
            case "POST operation/teacher/habit/update_habits/{id}":
                if (teacherClass(me, Integer.parseInt(last)) == null) return null;
                times(me).put(last, StubServer.time(StubServer.need(q, "time")));
                return s.ok("修改成功");
            case "POST operation/teacher/habit/finish_habits/{id}":
                if (teacherClass(me, Integer.parseInt(last)) == null) return null;
                classesDone.computeIfAbsent(me, k -> new HashSet<>()).add(last + "|" + StubServer.today());
                return s.ok("成功");
            case "GET operation/growth_test/ready_start": return readyStart(a, me);
            case "GET operation/growth_test/create": return questions(a, new HashMap<>());
            case "GET operation/growth_test/continue":
                return unfinished.containsKey(me) ? questions(a, unfinished.get(me)) : s.fail("没有未完成的测评");
            case "POST operation/growth_test/unfinished":
                unfinished.put(me, answers(StubServer.need(q, "result"), false));
                return s.ok("已保存");
            case "POST operation/growth_test": return submit(a, me, q);
            case "GET operation/growth_test": return report(me);
        }
        return null;
    }

    // ---- comments ----

    private JsonObject comments(int habit, String me) {
        JsonArray top = new JsonArray();
        for (JsonObject c : comments)
            if (c.get("habit_id").getAsInt() == habit && c.get("pid").getAsInt() == 0) top.add(view(c, me));
        JsonObject r = new JsonObject();
        r.addProperty("current_page", 1);
        r.add("data", top);
        r.addProperty("from", 1);
        r.addProperty("last_page", 1);
        r.addProperty("per_page", Math.max(1, top.size()));
        r.addProperty("to", top.size());
        r.addProperty("total", top.size());
        return r;
    }

    /** A comment as the app shows it: its likes and its replies, each with their own replies. */
    private JsonObject view(JsonObject c, String me) {
        JsonObject o = c.deepCopy();
        Set<String> l = likes.getOrDefault(c.get("id").getAsInt(), new HashSet<>());
        o.addProperty("like", String.valueOf(l.size()));
        o.addProperty("if_like", l.contains(me));
        JsonArray children = new JsonArray();
        for (JsonObject r : comments) if (r.get("pid").getAsInt() == c.get("id").getAsInt()) children.add(view(r, me));
        o.add("children_comments", children);
        return o;
    }

    private JsonObject comment(StubServer.Account a, int habit, Map<String, String> q) {
        String text = StubServer.need(q, "comment").trim();
        int pid = q.containsKey("pid") && q.get("pid").matches("\\d+") ? Integer.parseInt(q.get("pid")) : 0;
        if (pid != 0 && comments.stream().noneMatch(c -> c.get("id").getAsInt() == pid)) return s.fail("评论不存在");
        JsonObject c = new JsonObject();
        c.addProperty("id", ++s.nextId);
        c.addProperty("habit_id", habit);
        c.addProperty("pid", pid);
        c.addProperty("comment", text);
        c.addProperty("member_id", a.user.get("id").getAsString());
        c.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        JsonObject member = new JsonObject();
        for (String k : new String[]{"id", "nickname", "avatar", "callname"}) member.add(k, a.user.get(k));
        c.add("member", member);
        comments.add(c);
        return s.ok("评论成功");
    }

    private JsonObject like(String me, int id) {
        if (comments.stream().noneMatch(c -> c.get("id").getAsInt() == id)) return s.fail("评论不存在");
        Set<String> l = likes.computeIfAbsent(id, k -> new HashSet<>());
        return l.remove(me) ? s.ok("取消点赞") : l.add(me) ? s.ok("点赞成功") : null;
    }

    // ---- teachers ----

    private Map<Integer, Integer> bindings(String me) { return bound.computeIfAbsent(me, k -> new LinkedHashMap<>()); }

    private Map<String, String> times(String me) { return classTimes.computeIfAbsent(me, k -> new HashMap<>()); }

    private JsonObject teacher(int id) {
        for (JsonElement e : s.data.getAsJsonArray("teachers"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private JsonArray teacherList(String me) {
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, Integer> b : bindings(me).entrySet()) {
            JsonObject t = teacher(b.getValue()), info = new JsonObject(), item = new JsonObject();
            for (String k : new String[]{"nick_name", "avatar", "desc", "desc2"}) info.add(k, t.get(k));
            item.addProperty("id", b.getKey());
            item.addProperty("teacher_id", String.valueOf(b.getValue()));
            item.addProperty("nick_name", t.get("nick_name").getAsString());
            item.addProperty("status", 1);
            item.add("teacher", info);
            out.add(item);
        }
        return out;
    }

    private JsonObject bind(String me, Map<String, String> q) {
        String id = StubServer.need(q, "teacher_id").trim();
        JsonObject t = id.matches("\\d+") ? teacher(Integer.parseInt(id)) : null;
        if (t == null || !t.get("code").getAsString().equals(StubServer.need(q, "code").trim())) return s.fail("老师ID或验证码错误");
        if (bindings(me).containsValue(t.get("id").getAsInt())) return s.fail("已绑定该老师");
        bindings(me).put(++s.nextId, t.get("id").getAsInt());
        return s.ok("绑定成功");
    }

    private JsonObject teacherClass(String me, int id) {
        for (int t : bindings(me).values())
            for (JsonElement c : teacher(t).getAsJsonArray("classes"))
                if (c.getAsJsonObject().get("id").getAsInt() == id) return c.getAsJsonObject();
        return null;
    }

    /** The day's classes of the bound teachers, as HabitPlan rows with is_customized 2. */
    private List<JsonObject> classes(StubServer.Account a, String me, String date) {
        List<JsonObject> out = new ArrayList<>();
        for (int t : bindings(me).values())
            for (JsonElement e : teacher(t).getAsJsonArray("classes")) {
                JsonObject c = e.getAsJsonObject(), p = new JsonObject();
                String id = c.get("id").getAsString();
                boolean done = classesDone.getOrDefault(me, new HashSet<>()).contains(id + "|" + date);
                p.addProperty("id", c.get("id").getAsInt());
                p.addProperty("habit_id", c.get("id").getAsInt());
                p.addProperty("teacher_id", String.valueOf(t));
                for (String k : new String[]{"name", "img", "mp3_url"}) p.add(k, c.get(k));
                p.addProperty("time", times(me).getOrDefault(id, c.get("time").getAsString()));
                p.addProperty("status", done ? 1 : 0);
                p.addProperty("checked", done ? 1 : 0);
                p.addProperty("is_customized", 2);
                p.addProperty("enable", 1);
                p.addProperty("macid", a.user.has("machine") ? a.user.getAsJsonObject("machine").get("id").getAsString() : "");
                out.add(p);
            }
        return out;
    }

    // ---- growth test ----

    private JsonObject test() { return s.data.getAsJsonObject("growth_test"); }

    private JsonObject readyStart(StubServer.Account a, String me) {
        JsonObject mc = a.user.getAsJsonObject("machine");
        if (mc == null) return s.fail("未绑定设备");
        JsonObject r = new JsonObject();
        r.add("age", StubServer.growth(mc, Calendar.getInstance()).get("age"));
        r.addProperty("can_continue", unfinished.containsKey(me));
        r.addProperty("test_counts", results.getOrDefault(me, new ArrayList<>()).size());
        return s.ok(r);
    }

    /** The questions with the given answers filled in (answer_id 0 = not answered). */
    private JsonObject questions(StubServer.Account a, Map<String, String> given) {
        JsonObject mc = a.user.getAsJsonObject("machine");
        if (mc == null) return s.fail("未绑定设备");
        if (StubServer.growth(mc, Calendar.getInstance()).get("growth_period").getAsInt() >= test().get("max_age_months").getAsInt())
            return s.fail("宝宝已超出测评年龄");
        JsonArray qs = new JsonArray();
        for (JsonElement e : test().getAsJsonArray("questions")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            int full = 0;
            for (JsonElement an : o.getAsJsonArray("answers")) {
                an.getAsJsonObject().add("question_id", o.get("id"));
                full = Math.max(full, an.getAsJsonObject().get("rating").getAsInt());
            }
            o.addProperty("full_rating", full);
            o.addProperty("answer_id", Integer.parseInt(given.getOrDefault(o.get("id").getAsString(), "0")));
            qs.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("info", test().get("title"));
        r.add("questions", qs);
        return s.ok(r);
    }

    /** question id -> answer id from the app's result array; every pair must name a question and one of its answers. */
    private Map<String, String> answers(String result, boolean all) {
        Map<String, String> out = new HashMap<>();
        for (JsonElement e : new JsonParser().parse(result).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (answer(o.get("question_id").getAsString(), o.get("answer_id").getAsString()) == null)
                throw new IllegalArgumentException("答案无效");
            out.put(o.get("question_id").getAsString(), o.get("answer_id").getAsString());
        }
        if (all && out.size() < test().getAsJsonArray("questions").size()) throw new IllegalArgumentException("还有题目未作答");
        return out;
    }

    private JsonObject answer(String question, String answer) {
        for (JsonElement e : test().getAsJsonArray("questions"))
            if (e.getAsJsonObject().get("id").getAsString().equals(question))
                for (JsonElement an : e.getAsJsonObject().getAsJsonArray("answers"))
                    if (an.getAsJsonObject().get("id").getAsString().equals(answer)) return an.getAsJsonObject();
        return null;
    }

    private JsonObject submit(StubServer.Account a, String me, Map<String, String> q) {
        Map<String, String> given = answers(StubServer.need(q, "result"), true);
        JsonObject catalog = new JsonObject();
        for (String k : ABILITIES) {
            JsonObject d = new JsonObject();
            d.addProperty("rating", 0);
            d.addProperty("full_rating", 0);
            catalog.add(k, d);
        }
        int got = 0, full = 0;
        for (JsonElement e : test().getAsJsonArray("questions")) {
            JsonObject qo = e.getAsJsonObject(), d = catalog.getAsJsonObject(qo.get("catalog").getAsString());
            int r = answer(qo.get("id").getAsString(), given.get(qo.get("id").getAsString())).get("rating").getAsInt(), max = 0;
            for (JsonElement an : qo.getAsJsonArray("answers")) max = Math.max(max, an.getAsJsonObject().get("rating").getAsInt());
            d.addProperty("rating", d.get("rating").getAsInt() + r);
            d.addProperty("full_rating", d.get("full_rating").getAsInt() + max);
            got += r;
            full += max;
        }
        int score = full == 0 ? 0 : Math.round(100f * got / full);
        JsonObject res = new JsonObject();
        res.addProperty("score", score);
        res.addProperty("total_score", score);
        res.addProperty("summary", score >= 80 ? "宝宝各方面发育很好，继续保持！" : score >= 60 ? "宝宝发育正常，多做亲子游戏会更好。" : "部分能力还需加强，请按成长计划多练习。");
        res.add("catalog", catalog);
        res.addProperty("date", StubServer.today());
        res.add("title", StubServer.growth(a.user.getAsJsonObject("machine"), Calendar.getInstance()).get("age"));
        results.computeIfAbsent(me, k -> new ArrayList<>()).add(res);
        unfinished.remove(me);
        return s.ok("提交成功");
    }

    private JsonObject report(String me) {
        List<JsonObject> list = results.get(me);
        if (list == null) return s.fail("还没有测评结果");
        JsonObject last = list.get(list.size() - 1);
        Calendar next = StubServer.day(last.get("date").getAsString());
        next.add(Calendar.DAY_OF_MONTH, 30);
        String nextDate = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
        JsonObject info = new JsonObject();
        info.add("title", last.get("title"));
        info.addProperty("next_test_date", nextDate);
        info.addProperty("can_test", nextDate.compareTo(StubServer.today()) <= 0);
        JsonArray scores = new JsonArray();
        for (JsonObject r : list) {
            JsonObject o = new JsonObject();
            o.add("title", r.get("date"));
            o.add("test_score", r.get("score"));
            o.addProperty("action_score", 0);
            scores.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("info", info);
        r.add("recently_scores", scores);
        r.add("recently_test_result", last);
        return s.ok(r);
    }
}
