// Legal questions to lawyers (lawyerask/*) and bookings of helpers and mediators (bespeak/*).
// Lawyers' answers and refusals, seeded questions, helpers, mediators and banners come from seed.json ("law", "bespeak").
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class LawApi {
    /** Every question, with its thread ("talk") and attachments ("files"), in order of creation. */
    static final List<JSONObject> questions = new ArrayList<>();
    /** Bookings per user id. */
    static final Map<String, List<JSONObject>> bookings = new LinkedHashMap<>();
    static long nextId;

    public static void register() {
        JSONObject law = Seed.obj("law");
        if (law != null && law.getJSONArray("questions") != null) {
            for (Object o : law.getJSONArray("questions")) {
                JSONObject q = (JSONObject) ((JSONObject) o).clone();
                q.put("type", 0);
                q.putIfAbsent("files", new JSONArray());
                q.putIfAbsent("talk", new JSONArray());
                questions.add(q);
                nextId = Math.max(nextId, q.getLongValue("id"));
            }
        }
        StubServer.route("/lawyerask/getLawyerAskInfo", LawApi::getInfo);
        StubServer.route("/lawyerask/addOrAppendLawyerAskInfo", LawApi::addOrAppend);
        StubServer.route("/bespeak/bespeakUserInfo", LawApi::bespeakInfo);
        StubServer.route("/bespeak/insertBespeakInfo", LawApi::insertBespeak);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static long num(Req r, String name) {
        String v = r.p(name);
        return v.isEmpty() ? 0 : Long.parseLong(v);
    }

    static Map<String, Object> result(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "success");
        m.put(key, value);
        return m;
    }

    static synchronized JSONObject find(long id) {
        for (JSONObject q : questions) {
            if (q.getLongValue("id") == id) return q;
        }
        return null;
    }

    /** A question as the app's LawyerInfo reads it, without the server's own keys. */
    static JSONObject row(JSONObject q) {
        JSONObject o = (JSONObject) q.clone();
        o.remove("talk");
        o.remove("files");
        return o;
    }

    static synchronized Object getInfo(Req r) {
        long askId = num(r, "ask_id");
        long mber = num(r, "mber_id");
        int limit = r.p("limit_num").isEmpty() ? 5 : Integer.parseInt(r.p("limit_num"));
        if (askId != 0) {
            JSONObject q = find(askId);
            if (q == null) return StubServer.fail("该咨询不存在");
            q.put("click_count", q.getIntValue("click_count") + 1);
            Map<String, Object> m = result("info", row(q));
            m.put("talkList", q.getJSONArray("talk"));
            return m;
        }
        if (mber != 0) {
            return result("historyAskList", questions.stream().filter(q -> q.getLongValue("mber_id") == mber)
                    .sorted(Comparator.comparingLong((JSONObject q) -> q.getLongValue("id")).reversed())
                    .map(LawApi::row).collect(Collectors.toList()));
        }
        // public lists: shown to everyone, closed ones left out
        List<JSONObject> open = questions.stream()
                .filter(q -> q.getIntValue("is_show") == 1 && q.getIntValue("flag") != 4)
                .collect(Collectors.toList());
        if (!r.p("last_id").isEmpty()) {
            long last = num(r, "last_id");
            return result("newList", open.stream().filter(q -> last == 0 || q.getLongValue("id") < last)
                    .sorted(Comparator.comparingLong((JSONObject q) -> q.getLongValue("id")).reversed())
                    .limit(limit).map(LawApi::row).collect(Collectors.toList()));
        }
        return result("hotList", open.stream()
                .sorted(Comparator.comparingInt((JSONObject q) -> q.getIntValue("click_count")).reversed()
                        .thenComparing(Comparator.comparingLong((JSONObject q) -> q.getLongValue("id")).reversed()))
                .skip(num(r, "start_num")).limit(limit).map(LawApi::row).collect(Collectors.toList()));
    }

    static synchronized Object addOrAppend(Req r) {
        long user = num(r, "userid");
        String description = r.p("description").trim();
        JSONObject asker = AccountApi.byId(String.valueOf(user));
        if (asker == null) return StubServer.fail("请先登录");
        if (description.isEmpty()) return StubServer.fail("请填写描述");
        JSONArray files = new JSONArray();
        for (Req.Upload u : r.files) {
            JSONObject f = new JSONObject();
            f.put("field", u.field);
            f.put("url", r.save(u));
            files.add(f);
        }
        String pic = "";
        for (Object o : files) {
            JSONObject f = (JSONObject) o;
            if (f.getString("field").startsWith("image")) {
                pic = f.getString("url").substring(f.getString("url").indexOf("/files/"));
                break;
            }
        }
        JSONObject talk = new JSONObject();
        talk.put("type", 0);
        talk.put("description", description);
        talk.put("created_time", now());
        if ("1".equals(r.p("type"))) {
            JSONObject q = find(num(r, "ask_id"));
            if (q == null || q.getLongValue("mber_id") != user) return StubServer.fail("只能追加自己的咨询");
            if (q.getIntValue("flag") == 4) return StubServer.fail("该咨询已关闭");
            q.getJSONArray("talk").add(talk);
            q.getJSONArray("files").addAll(files);
            q.put("update_time", talk.getString("created_time"));
            answer(q, description);
            return StubServer.ok(q.getLongValue("id"));
        }
        String title = r.p("title").trim();
        if (title.isEmpty()) return StubServer.fail("请填写标题");
        JSONObject q = new JSONObject();
        q.put("id", ++nextId);
        q.put("mber_id", user);
        q.put("title", title);
        q.put("description", description);
        q.put("pic_url", pic);
        q.put("nick_name", asker.getString("nick_name"));
        q.put("click_count", 0);
        q.put("created_time", talk.getString("created_time"));
        q.put("update_time", talk.getString("created_time"));
        q.put("flag", 0);
        q.put("type", 0);
        q.put("is_show", "0".equals(r.p("is_show")) ? 0 : 1);
        q.put("files", files);
        q.put("talk", new JSONArray());
        questions.add(q);
        JSONObject law = Seed.obj("law");
        for (Object o : law.getJSONArray("refusals")) {
            JSONObject rule = (JSONObject) o;
            if ((title + description).contains(rule.getString("keyword"))) {
                q.put("flag", 4);
                q.put("refuse_reason", rule.getString("reason"));
                return StubServer.ok(q.getLongValue("id"));
            }
        }
        answer(q, title + description);
        return StubServer.ok(q.getLongValue("id"));
    }

    /** A lawyer whose field the text touches answers it (once per lawyer and question). */
    static void answer(JSONObject q, String text) {
        for (Object o : Seed.obj("law").getJSONArray("answers")) {
            JSONObject rule = (JSONObject) o;
            if (!text.contains(rule.getString("keyword"))) continue;
            boolean given = q.getJSONArray("talk").stream()
                    .anyMatch(t -> rule.getString("answer").equals(((JSONObject) t).getString("description")));
            if (given) continue;
            JSONObject t = new JSONObject();
            t.put("type", 1);
            t.put("description", rule.getString("answer"));
            t.put("lawyer_pic", rule.getString("lawyer_pic"));
            t.put("created_time", now());
            q.getJSONArray("talk").add(t);
            q.put("flag", 1);
        }
    }

    /** Helpers (type 0) or mediators (type 1) from the seed. */
    static JSONArray people(String type) {
        return Seed.obj("bespeak").getJSONArray("1".equals(type) ? "mediators" : "helpers");
    }

    /** The user's booking of that kind whose meeting is still ahead, or null. */
    static JSONObject openBooking(String user, String type) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JSONObject b : bookings.getOrDefault(user, new ArrayList<>())) {
            if (b.getString("type").equals(type)
                    && f.parse(b.getString("meet_date") + " " + b.getString("meet_hour")).after(new Date())) {
                return b;
            }
        }
        return null;
    }

    static synchronized Object bespeakInfo(Req r) throws Exception {
        String type = "1".equals(r.p("type")) ? "1" : "0";
        if (num(r, "mber_id") == 0) return StubServer.fail("请先登录");
        JSONObject open = openBooking(r.p("mber_id"), type);
        Map<String, Object> m = result("canBespeak", open == null);
        m.put("bannerList", Seed.obj("bespeak").getJSONArray("1".equals(type) ? "mediatorBanners" : "helperBanners"));
        m.put("lastBespeakInfo", open == null ? new JSONObject() : open);
        m.put("infoList", people(type));
        return m;
    }

    static synchronized Object insertBespeak(Req r) throws Exception {
        String user = r.p("mber_id");
        if (num(r, "mber_id") == 0) return StubServer.fail("请先登录");
        JSONObject person = null;
        String type = null;
        for (String t : new String[] {"0", "1"}) {
            for (Object o : people(t)) {
                if (((JSONObject) o).getString("id").equals(r.p("bespeak_id"))) {
                    person = (JSONObject) o;
                    type = t;
                }
            }
        }
        if (person == null) return StubServer.fail("请选择预约对象");
        Date meet;
        try {
            meet = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.p("meet_date") + " " + r.p("meet_hour"));
        } catch (java.text.ParseException e) {
            return StubServer.fail("预约时间有误");
        }
        if (!meet.after(new Date())) return StubServer.fail("预约时间已过");
        if (r.p("meet_name").trim().isEmpty() || !r.p("meet_phone").matches("1\\d{10}")) {
            return StubServer.fail("请填写姓名和手机号码");
        }
        if (openBooking(user, type) != null) return StubServer.fail("您还有预约未处理");
        JSONObject b = new JSONObject();
        b.put("type", type);
        b.put("created_time", now());
        for (String k : new String[] {"meet_date", "meet_hour", "meet_description", "meet_name", "meet_phone",
                "meet_address"}) {
            b.put(k, r.p(k));
        }
        b.put("bespeak_name", person.getString("bespeak_name"));
        b.put("bespeak_introduce", person.getString("bespeak_introduce"));
        b.put("bespeak_pic", person.getString("bespeak_pic"));
        bookings.computeIfAbsent(user, k -> new ArrayList<>()).add(b);
        return result("msg", "");
    }
}
