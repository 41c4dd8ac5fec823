// Events, topics, polls, regions, shake prizes, gift cards and the points ledger (seed key "events").
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventApi {
    static final String HOST = "http://api.example:9080";
    static final String STAFF_TIME = "2026-01-01 00:00:00";

    static JSONObject seed = new JSONObject();
    /** activity id -> user id -> sign-up form */
    static final Map<String, Map<String, Map<String, String>>> signups = new HashMap<>();
    /** topic id -> comments posted through the app (oldest first) */
    static final Map<String, List<Map<String, String>>> comments = new HashMap<>();
    /** poll id -> option id -> votes; poll id -> user id -> chosen option ids */
    static final Map<String, Map<String, Integer>> optionVotes = new HashMap<>();
    static final Map<String, Map<String, Set<String>>> voters = new HashMap<>();
    /** user id -> points history (oldest first), user id -> gift cards, user id -> shakes so far */
    static final Map<String, List<Map<String, Object>>> ledger = new HashMap<>();
    static final Map<String, List<Map<String, String>>> cards = new HashMap<>();
    static final Map<String, Integer> shakes = new HashMap<>();
    static int nextId = 1000;

    public static void register() {
        JSONObject s = Seed.obj("events");
        seed = s == null ? new JSONObject() : s;
        for (Object o : arr("polls")) {
            JSONObject p = (JSONObject) o;
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Object op : p.getJSONArray("options")) {
                counts.put(((JSONObject) op).getString("id"), ((JSONObject) op).getIntValue("count"));
            }
            optionVotes.put(p.getString("id"), counts);
            voters.put(p.getString("id"), new HashMap<>());
        }
        JSONObject points = seed.getJSONObject("points");
        if (points != null) {
            for (String user : points.keySet()) {
                for (Object o : points.getJSONArray(user)) {
                    JSONObject row = (JSONObject) o;
                    addPoints(user, row.getIntValue("xiaodian"), row.getString("type"), row.getString("type_name"),
                            row.getString("created_time"));
                }
            }
        }
        JSONObject gifts = seed.getJSONObject("gift_cards");
        if (gifts != null) {
            for (String user : gifts.keySet()) {
                for (Object o : gifts.getJSONArray(user)) {
                    JSONObject c = (JSONObject) o;
                    addCard(user, c.getString("id"), c.getString("sku_name"), c.getString("created_time"));
                }
            }
        }

        // activities
        on("/activity/list", r -> rows(activityRows(null)));
        on("/activity/myActivityList", r -> r.p("user_id").isEmpty() ? StubServer.fail("请先登录")
                : rows(activityRows(r.p("user_id"))));
        on("/activity/detail", r -> {
            JSONObject a = find("activities", r.p("activity_id"));
            return a == null ? StubServer.fail("活动不存在") : model(activityRow(a));
        });
        on("/activity/activityDetail", r -> {
            JSONObject a = find("activities", r.p("activity_id"));
            if (a == null) return null;
            Map<String, Object> row = activityRow(a);
            return page(a.getString("title"), "<p>" + esc(a.getString("start_time")) + " 至 " + esc(a.getString("end_time"))
                    + "</p><p>" + ("2".equals(a.getString("status")) ? "已结束" : "进行中") + "，已有" + row.get("people_number")
                    + "人参加</p><p>" + esc(a.getString("content")) + "</p>");
        });
        on("/activity/userActivityValidate", r -> {
            JSONObject a = find("activities", r.p("activity_id"));
            if (a == null || r.p("user_id").isEmpty()) return StubServer.fail("参数错误");
            Map<String, Object> m = success("");
            m.put("is_joined", joined(a.getString("id")).containsKey(r.p("user_id")) ? "1" : "0");
            return m;
        });
        on("/activity/toBaomingXuzhiJsp", r -> page("活动规则", "<p>" + esc(seed.getString("rules")) + "</p>"));
        on("/activity/joinActivity", EventApi::join);

        // provinces, cities, districts
        on("/province/list", r -> rows(regionRows(arr("regions"), null, null)));
        on("/city/list", r -> {
            JSONObject p = findIn(arr("regions"), r.p("province_id"));
            return p == null ? StubServer.fail("省份不存在")
                    : rows(regionRows(p.getJSONArray("cities"), "province_id", p.getString("id")));
        });
        on("/districtandcounty/list", r -> {
            JSONObject c = city(r.p("city_id"));
            return c == null ? StubServer.fail("城市不存在")
                    : rows(regionRows(c.getJSONArray("districts"), "city_id", c.getString("id")));
        });

        // topics
        on("/topic/list", r -> {
            List<Object> out = new ArrayList<>();
            for (Object o : arr("topics")) out.add(topicRow((JSONObject) o));
            return rows(out);
        });
        on("/topic/detail", r -> {
            JSONObject t = find("topics", r.p("topic_id"));
            return t == null ? StubServer.fail("话题不存在") : model(topicRow(t));
        });
        on("/topic/topicDetail", EventApi::topicPage);
        on("/topic/saveCommentNew", r -> {
            JSONObject t = find("topics", r.p("topic_id"));
            String content = r.p("content").trim();
            if (t == null) return StubServer.fail("话题不存在");
            if (r.p("user_id").isEmpty()) return StubServer.fail("请先登录");
            if (content.isEmpty()) return StubServer.fail("评论内容不能为空");
            Map<String, String> c = new HashMap<>();
            c.put("user_id", r.p("user_id"));
            c.put("content", content);
            c.put("created_time", now());
            comments.computeIfAbsent(t.getString("id"), k -> new ArrayList<>()).add(c);
            Map<String, Object> m = success("评论成功");
            m.put("comment_count", topicRow(t).get("comment_count"));
            return m;
        });

        // polls
        on("/tpquestion/list", r -> {
            List<Object> out = new ArrayList<>();
            for (Object o : arr("polls")) out.add(pollRow((JSONObject) o));
            return rows(out);
        });
        on("/tpquestion/detail", EventApi::pollDetail);
        on("/tpquestion/toupiao", EventApi::vote);
        on("/tpquestion/tpquestionDetail", r -> {
            JSONObject p = find("polls", r.p("tpquestion_id"));
            return p == null ? null : page(p.getString("title"), "<p>" + esc(p.getString("content")) + "</p><p>已有"
                    + pollRow(p).get("toupiao_count") + "人参加</p>");
        });

        // shake, its prize page, gift cards, points history
        on("/hudong/yaoyiyao", EventApi::shake);
        on("/integrate", r -> {
            for (Object o : arr("shake_prizes")) {
                JSONObject p = (JSONObject) o;
                if ("integrate".equals(p.getString("type")) && p.getString("id").equals(r.p("id"))) {
                    return page(p.getString("title"), "<img src=\"" + HOST + "/app" + esc(p.getString("picture_url"))
                            + "\"/><p>" + esc(p.getString("content")) + "</p>");
                }
            }
            return HomeApi.integrate(r);
        });
        on("/user/giftCardList", r -> {
            if (r.p("user_id").isEmpty()) return StubServer.fail("请先登录");
            List<Object> out = new ArrayList<>(cards.getOrDefault(r.p("user_id"), new ArrayList<>()));
            java.util.Collections.reverse(out);
            return rows(out);
        });
        on("/gift/card.html", r -> {
            for (List<Map<String, String>> list : cards.values()) {
                for (Map<String, String> c : list) {
                    if (c.get("id").equals(r.p("id"))) {
                        return page(c.get("sku_name"), "<p>卡号：" + esc(c.get("id")) + "</p><p>获得时间："
                                + esc(c.get("created_time")) + "</p>");
                    }
                }
            }
            return null;
        });
        on("/user/xiaodianList", r -> {
            if (r.p("user_id").isEmpty()) return StubServer.fail("请先登录");
            List<Object> out = new ArrayList<>(ledger.getOrDefault(r.p("user_id"), new ArrayList<>()));
            java.util.Collections.reverse(out);
            return rows(out);
        });
    }

    /** The user's points balance. */
    public static synchronized int points(String userId) {
        List<Map<String, Object>> rows = ledger.get(userId);
        return rows == null || rows.isEmpty() ? 0 : Integer.parseInt((String) rows.get(rows.size() - 1).get("total"));
    }

    /** Credits (or, with a negative amount, debits) the user's points; returns the new balance. */
    public static synchronized int credit(String userId, int amount, String typeName) {
        return addPoints(userId, amount, "credit", typeName, now());
    }

    static int addPoints(String user, int amount, String type, String typeName, String time) {
        int total = points(user) + amount;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(nextId++));
        row.put("user_id", user);
        row.put("xiaodian", String.valueOf(amount));
        row.put("total", String.valueOf(total));
        row.put("type", type);
        row.put("type_name", typeName);
        row.put("created_time", time);
        ledger.computeIfAbsent(user, k -> new ArrayList<>()).add(row);
        return total;
    }

    static Map<String, String> addCard(String user, String id, String skuName, String time) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("id", id);
        c.put("sku_name", skuName);
        c.put("user_id", user);
        c.put("created_time", time);
        c.put("url", HOST + "/gift/card.html?id=" + id);
        cards.computeIfAbsent(user, k -> new ArrayList<>()).add(c);
        return c;
    }

    static Object join(Req r) {
        JSONObject a = find("activities", r.p("activity_id"));
        if (a == null) return StubServer.fail("活动不存在");
        String user = r.p("user_id");
        if (user.isEmpty()) return StubServer.fail("请先登录");
        for (String k : new String[] {"name", "age", "job", "mobile_phone_number"}) {
            if (r.p(k).isEmpty()) return StubServer.fail("报名信息不完整");
        }
        if ("2".equals(a.getString("status"))) return StubServer.fail("活动已结束");
        Map<String, Map<String, String>> joined = joined(a.getString("id"));
        if (joined.containsKey(user)) return StubServer.fail("您已报名该活动");
        Map<String, String> form = new HashMap<>(r.params);
        for (Req.Upload u : r.files) {
            if ("image".equals(u.field)) form.put("image", r.save(u));
        }
        form.put("created_time", now());
        joined.put(user, form);
        return success("报名成功");
    }

    static Object topicPage(Req r) {
        JSONObject t = find("topics", r.p("topic_id"));
        if (t == null) return null;
        StringBuilder b = new StringBuilder("<p>" + esc(t.getString("content")) + "</p><h3>评论（"
                + topicRow(t).get("comment_count") + "）</h3><ul>");
        List<Map<String, String>> mine = comments.getOrDefault(t.getString("id"), new ArrayList<>());
        for (int i = mine.size() - 1; i >= 0; i--) {
            Map<String, String> c = mine.get(i);
            String who = c.get("user_id").equals(r.p("user_id")) ? "我" : "用户" + c.get("user_id");
            b.append("<li><b>").append(esc(who)).append("</b> ").append(esc(c.get("created_time")))
                    .append("<br/>").append(esc(c.get("content"))).append("</li>");
        }
        for (Object o : t.getJSONArray("comments")) {
            JSONObject c = (JSONObject) o;
            b.append("<li><b>").append(esc(c.getString("nick_name"))).append("</b> ").append(esc(c.getString("created_time")))
                    .append("<br/>").append(esc(c.getString("content"))).append("</li>");
        }
        return page(t.getString("title"), b.append("</ul>").toString());
    }

    static Object pollDetail(Req r) {
        JSONObject p = find("polls", r.p("question_id"));
        if (p == null) return StubServer.fail("投票不存在");
        String id = p.getString("id");
        boolean voted = voters.get(id).containsKey(r.p("user_id"));
        Map<String, Integer> counts = optionVotes.get(id);
        int all = 0;
        for (int n : counts.values()) all += n;
        List<Object> options = new ArrayList<>();
        for (Object o : p.getJSONArray("options")) {
            JSONObject op = (JSONObject) o;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", op.getString("id"));
            m.put("name", op.getString("name"));
            m.put("question_id", id);
            m.put("created_user", p.getString("created_user"));
            m.put("updated_user", p.getString("updated_user"));
            m.put("created_time", p.getString("created_time"));
            m.put("updated_time", p.getString("updated_time"));
            if (voted) {
                int n = counts.get(op.getString("id"));
                m.put("option_tp_jieguo", String.valueOf(all == 0 ? 0f : (float) n / all));
                m.put("option_toupiao_count", String.valueOf(n));
                m.put("toupiao_count", pollRow(p).get("toupiao_count"));
            }
            options.add(m);
        }
        Map<String, Object> m = model(pollRow(p));
        m.put("optionList", options);
        return m;
    }

    static Object vote(Req r) {
        JSONObject p = find("polls", r.p("question_id"));
        if (p == null) return StubServer.fail("投票不存在");
        String user = r.p("user_id");
        if (user.isEmpty()) return StubServer.fail("请先登录");
        Map<String, Integer> counts = optionVotes.get(p.getString("id"));
        Set<String> chosen = new LinkedHashSet<>();
        for (String o : r.p("question_option_id").split(",")) {
            if (o.trim().isEmpty()) continue;
            if (!counts.containsKey(o.trim())) return StubServer.fail("选项不存在");
            chosen.add(o.trim());
        }
        if (chosen.isEmpty()) return StubServer.fail("请选择投票");
        if ("1".equals(p.getString("type")) && chosen.size() > 1) return StubServer.fail("单选投票只能选一项");
        Map<String, Set<String>> byUser = voters.get(p.getString("id"));
        if (byUser.containsKey(user)) return StubServer.fail("您已投过票");
        byUser.put(user, chosen);
        for (String o : chosen) counts.put(o, counts.get(o) + 1);
        return success("投票成功");
    }

    static Object shake(Req r) {
        String user = r.p("user_id");
        if (user.isEmpty()) return StubServer.fail("请先登录");
        JSONArray prizes = arr("shake_prizes");
        if (prizes.isEmpty()) return StubServer.fail("活动未开始");
        int n = shakes.getOrDefault(user, 0);
        shakes.put(user, n + 1);
        JSONObject prize = prizes.getJSONObject(n % prizes.size());
        Map<String, Object> m = success("");
        if (prize.containsKey("xiaodian")) {
            credit(user, prize.getIntValue("xiaodian"), "摇一摇");
            m.put("xiaodian_count", prize.getString("xiaodian"));
            return m;
        }
        m.put("xiaodian_count", "0");
        m.put("type", prize.getString("type"));
        if ("integrate".equals(prize.getString("type"))) {
            Map<String, String> d = new LinkedHashMap<>();
            d.put("id", prize.getString("id"));
            d.put("picture_url", prize.getString("picture_url"));
            d.put("title", prize.getString("title"));
            m.put("data", d);
        } else {
            Map<String, String> card = addCard(user, String.valueOf(nextId++), prize.getString("sku_name"), now());
            m.put("sku_name", card.get("sku_name"));
            m.put("imgurl", prize.getString("imgurl"));
            m.put("url", card.get("url"));
        }
        return m;
    }

    static List<Object> activityRows(String user) {
        List<Object> out = new ArrayList<>();
        for (Object o : arr("activities")) {
            JSONObject a = (JSONObject) o;
            if (user == null || joined(a.getString("id")).containsKey(user)) out.add(activityRow(a));
        }
        return out;
    }

    static Map<String, Object> activityRow(JSONObject a) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[] {"id", "title", "summary", "picture_uri", "start_time", "end_time", "status"}) {
            m.put(k, a.getString(k));
        }
        m.put("people_number", String.valueOf(a.getIntValue("people_number") + joined(a.getString("id")).size()));
        return m;
    }

    static Map<String, Object> topicRow(JSONObject t) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[] {"id", "title", "content", "picture_uri", "created_time", "created_user", "updated_time",
                "updated_user"}) {
            m.put(k, t.getString(k));
        }
        int n = t.getJSONArray("comments").size() + comments.getOrDefault(t.getString("id"), new ArrayList<>()).size();
        m.put("comment_count", String.valueOf(n));
        return m;
    }

    static Map<String, Object> pollRow(JSONObject p) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[] {"id", "title", "content", "thumbnail_uri", "type", "created_time", "created_user",
                "updated_time", "updated_user"}) {
            m.put(k, p.getString(k));
        }
        m.put("status", "1");
        m.put("toupiao_count", String.valueOf(p.getIntValue("toupiao_count") + voters.get(p.getString("id")).size()));
        return m;
    }

    static List<Object> regionRows(JSONArray list, String parentKey, String parentId) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", o.getString("id"));
            m.put("order_num", String.valueOf(i + 1));
            m.put("name", o.getString("name"));
            if (parentKey != null) m.put(parentKey, parentId);
            m.put("created_user", "admin");
            m.put("updated_user", "admin");
            m.put("created_time", STAFF_TIME);
            m.put("updated_time", STAFF_TIME);
            out.add(m);
        }
        return out;
    }

    static JSONObject city(String id) {
        for (Object p : arr("regions")) {
            JSONObject c = findIn(((JSONObject) p).getJSONArray("cities"), id);
            if (c != null) return c;
        }
        return null;
    }

    static Map<String, Map<String, String>> joined(String activityId) {
        return signups.computeIfAbsent(activityId, k -> new LinkedHashMap<>());
    }

    static JSONArray arr(String key) {
        JSONArray a = seed.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    static JSONObject find(String key, String id) {
        return findIn(arr(key), id);
    }

    static JSONObject findIn(JSONArray list, String id) {
        for (Object o : list) {
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    static Map<String, Object> success(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "success");
        m.put("msg", msg);
        return m;
    }

    static Map<String, Object> rows(List<Object> rows) {
        Map<String, Object> m = success("");
        m.put("rows", rows);
        return m;
    }

    static Map<String, Object> model(Map<String, Object> model) {
        Map<String, Object> m = success("");
        m.put("model", model);
        return m;
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Routes run one at a time: the stored state is shared by all requests. */
    static void on(String path, StubServer.Handler h) {
        StubServer.route(path, r -> {
            synchronized (EventApi.class) {
                return h.handle(r);
            }
        });
    }
}
