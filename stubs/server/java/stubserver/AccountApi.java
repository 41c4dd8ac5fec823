// Accounts (seed key "account"): users with a one-way password form, SMS codes, login with the day's
// first-login points, profile edits, the daily quiz and the client version. Points live in EventApi's ledger.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccountApi {
    static JSONObject seed = new JSONObject();
    /** phone -> user (public fields only, as the app receives them) */
    static final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** user id -> day of the last login / of the last quiz points */
    static final Map<String, LocalDate> lastLogin = new LinkedHashMap<>();
    static final Map<String, LocalDate> lastQuiz = new LinkedHashMap<>();
    static final SecureRandom random = new SecureRandom();
    static int nextId = 1;

    public static void register() {
        JSONObject s = Seed.obj("account");
        seed = s == null ? new JSONObject() : s;
        JSONArray seeded = seed.getJSONArray("users");
        for (Object o : seeded == null ? new JSONArray() : seeded) {
            JSONObject u = (JSONObject) o;
            users.put(u.getString("mobile_phone_number"), u);
            nextId = Math.max(nextId, u.getIntValue("id") + 1);
        }
        StubServer.route("/user/registerSMS", r -> users.containsKey(r.p("mobile_phone_number"))
                ? code("1", "该手机号码已注册") : code("2", smsCode()));
        StubServer.route("/user/validateSMS", r -> users.containsKey(r.p("mobile_phone_number"))
                ? code("2", smsCode()) : code("1", "该手机号码尚未注册"));
        StubServer.route("/user/register", AccountApi::signUp);
        StubServer.route("/user/login", AccountApi::login);
        StubServer.route("/user/findPwd", r -> {
            JSONObject u = users.get(r.p("mobile_phone_number"));
            if (u == null) return StubServer.fail("该手机号码尚未注册");
            if (r.p("password").isEmpty()) return StubServer.fail("密码不能为空");
            u.put("password", hash(r.p("password")));
            return code("success", "密码修改成功");
        });
        StubServer.route("/user/xiaodian", r -> {
            JSONObject u = byId(r.p("userid").isEmpty() ? r.p("user_id") : r.p("userid"));
            if (u == null) return StubServer.fail("用户不存在");
            Map<String, Object> m = code("success", "");
            m.put("xiaodian", String.valueOf(EventApi.points(u.getString("id"))));
            return m;
        });
        StubServer.route("/user/edit", AccountApi::edit);
        StubServer.route("/user/sex", r -> {
            JSONObject u = byId(r.p("userid"));
            if (u == null) return StubServer.fail("用户不存在");
            if (!r.p("sex").equals("0") && !r.p("sex").equals("1")) return StubServer.fail("性别不正确");
            u.put("sex", r.p("sex"));
            return userBody(u, "修改成功");
        });
        StubServer.route("/user/editUserPortrait", r -> {
            JSONObject u = byId(r.p("userid"));
            if (u == null) return StubServer.fail("用户不存在");
            if (r.files.isEmpty()) return StubServer.fail("请选择图片");
            String url = r.save(r.files.get(0));
            u.put("user_portrait_uri", url.substring(url.indexOf("/files/")));
            return userBody(u, "头像修改成功");
        });
        // the app puts its own prefixes ("/sydavex", "/app") before a relative portrait path
        StubServer.route("/sydavex/files/*", r -> Req.stored.get(r.path.substring("/sydavex".length())));
        StubServer.route("/app/files/*", r -> Req.stored.get(r.path.substring("/app".length())));
        StubServer.route("/hudong/kouling", AccountApi::quiz);
        StubServer.route("/clientversion/queryClientVersion", r -> StubServer.ok(seed.getJSONObject("client_version")));
    }

    static synchronized Object signUp(Req r) {
        String phone = r.p("mobile_phone_number");
        if (phone.isEmpty() || r.p("password").isEmpty() || r.p("nick_name").isEmpty()) {
            return StubServer.fail("注册信息不完整");
        }
        if (users.containsKey(phone)) return StubServer.fail("该手机号码已注册");
        JSONObject u = new JSONObject(true);
        u.put("id", String.valueOf(nextId++));
        u.put("mobile_phone_number", phone);
        u.put("password", hash(r.p("password")));
        u.put("nick_name", r.p("nick_name"));
        u.put("user_portrait_uri", "");
        u.put("sex", r.p("sex").equals("0") ? "0" : "1");
        users.put(phone, u);
        return userBody(u, "注册成功");
    }

    /** is_encrypted=1 sends back the stored one-way form; otherwise the typed password. */
    static synchronized Object login(Req r) {
        JSONObject u = users.get(r.p("mobile_phone_number"));
        if (u == null) return StubServer.fail("该手机号码尚未注册");
        String given = r.p("is_encrypted").equals("1") ? r.p("password") : hash(r.p("password"));
        if (!given.equals(u.getString("password"))) return StubServer.fail("手机号码或密码错误");
        String id = u.getString("id");
        int points = 0;
        if (!LocalDate.now().equals(lastLogin.get(id))) {
            lastLogin.put(id, LocalDate.now());
            points = seed.getIntValue("login_points");
            EventApi.credit(id, points, "每日登录");
        }
        Map<String, Object> m = userBody(u, "登录成功");
        m.put("xiaodian_number", String.valueOf(points));
        JSONArray prizes = seed.getJSONArray("prizes");
        if (prizes != null && !prizes.isEmpty()) {
            m.put("data", prizes.get(LocalDate.now().getDayOfYear() % prizes.size()));
        }
        return m;
    }

    static synchronized Object edit(Req r) {
        JSONObject u = byId(r.p("user_id"));
        if (u == null) return StubServer.fail("用户不存在");
        if (r.params.containsKey("nick_name")) {
            String name = r.p("nick_name").trim();
            if (name.isEmpty() || name.length() > 10) return StubServer.fail("昵称为1到10个字");
            u.put("nick_name", name);
        }
        if (r.params.containsKey("password")) {
            if (r.p("password").isEmpty()) return StubServer.fail("密码不能为空");
            if (!u.getString("password").isEmpty() && !hash(r.p("old_password")).equals(u.getString("password"))) {
                return StubServer.fail("原始密码不正确");
            }
            u.put("password", hash(r.p("password")));
        }
        return userBody(u, "修改成功");
    }

    /** is_answer 0: today's question from the seed; 1: the day's quiz points, once a day. */
    static synchronized Object quiz(Req r) {
        JSONObject u = byId(r.p("user_id"));
        if (u == null) return StubServer.fail("请先登录");
        JSONArray questions = seed.getJSONArray("quiz");
        if (questions == null || questions.isEmpty()) return StubServer.fail("今天没有口令");
        String id = u.getString("id");
        if (r.p("is_answer").equals("1")) {
            if (LocalDate.now().equals(lastQuiz.get(id))) return StubServer.fail("今天的口令已经答过了");
            lastQuiz.put(id, LocalDate.now());
            int points = seed.getIntValue("quiz_points");
            EventApi.credit(id, points, "每日口令");
            Map<String, Object> m = code("success", "回答正确");
            m.put("xiaodian_count", String.valueOf(points));
            return m;
        }
        JSONObject q = questions.getJSONObject(LocalDate.now().getDayOfYear() % questions.size());
        JSONArray rows = new JSONArray();
        for (Object o : q.getJSONArray("answers")) {
            JSONObject a = (JSONObject) o;
            JSONObject row = new JSONObject(true);
            row.put("name", a.getString("name"));
            row.put("is_right", a.getString("is_right"));
            row.put("question_content", q.getString("question"));
            rows.add(row);
        }
        Map<String, Object> m = code("success", "");
        m.put("rows", rows);
        return m;
    }

    static JSONObject byId(String id) {
        for (JSONObject u : users.values()) {
            if (u.getString("id").equals(id)) return u;
        }
        return null;
    }

    /** The whole user at the top level of the answer, as the app stores it. */
    static Map<String, Object> userBody(JSONObject u, String msg) {
        Map<String, Object> m = code("success", msg);
        m.putAll(u);
        m.put("xiaodian", String.valueOf(EventApi.points(u.getString("id"))));
        return m;
    }

    static Map<String, Object> code(String result, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("msg", msg);
        return m;
    }

    static String smsCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
