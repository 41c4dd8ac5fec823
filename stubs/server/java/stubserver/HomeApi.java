// Home page data (seed "home"), news tips (baoliao), photo posts (suishoupai) and help requests (qiuzhu).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class HomeApi {
    static final int PAGE = 10;

    static class Post {
        int id, status;
        String kind, userId, phone, content, created, nick, portrait;
        List<String> pictures = new ArrayList<>(), videos = new ArrayList<>(), audios = new ArrayList<>();
        Set<String> zan = new LinkedHashSet<>(), collected = new LinkedHashSet<>();
        List<Map<String, Object>> comments = new ArrayList<>(), reports = new ArrayList<>();
    }

    static class Help {
        int id, pics, videos;
        String userId, typeId, content, phone, created, status = "0";
    }

    static final List<Post> posts = new ArrayList<>();
    static final List<Help> helps = new ArrayList<>();
    static int seq;

    public static void register() {
        JSONArray featured = Seed.obj("home").getJSONArray("posts");
        for (int i = 0; i < featured.size(); i++) {
            JSONObject f = featured.getJSONObject(i);
            Post p = new Post();
            p.id = ++seq;
            p.kind = f.getString("kind");
            p.userId = f.getString("user_id");
            p.nick = f.getString("nick_name");
            p.portrait = f.getString("user_portrait_uri");
            p.content = f.getString("content");
            p.created = f.getString("created_time");
            p.status = f.getIntValue("status");
            p.pictures.addAll(f.getJSONArray("pictures").toJavaList(String.class));
            posts.add(p);
        }
        StubServer.route("/user/topic", r -> {
            JSONObject home = Seed.obj("home");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("result", "success");
            for (String k : new String[] {"program", "active", "ad", "integrate", "adlist"}) m.put(k, home.getJSONArray(k));
            return m;
        });
        StubServer.route("/integrate", HomeApi::integrate);
        StubServer.route("/ad/page", r -> {
            JSONObject it = byId(Seed.obj("home").getJSONArray("adlist"), r.p("id"));
            return it == null ? null : page(it.getString("ad_description"), "<img src=\"" + it.getString("ad_pic") + "\">");
        });
        StubServer.route("/app/upload/*", r -> png(r.path));
        StubServer.route("/sydavex/upload/*", r -> png(r.path));
        StubServer.route("/upload/*", r -> png(r.path));
        for (String kind : new String[] {"baoliao", "suishoupai"}) {
            String idKey = kind + "_id";
            String hot = kind.equals("baoliao") ? "/baoliao/hotBaoliaoList" : "/suishoupai/hotSuishoupaiList";
            StubServer.route("/" + kind + "/list", r -> rows(kind, false, r.p(idKey)));
            StubServer.route(hot, r -> rows(kind, true, r.p(idKey)));
            StubServer.route("/" + kind + "/" + kind, r -> create(kind, r));
            StubServer.route("/" + kind + "/detail", r -> {
                Post p = find(kind, r.p(idKey));
                if (p == null) return StubServer.fail("内容不存在");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("result", "success");
                m.put("model", row(p));
                return m;
            });
            StubServer.route("/" + kind + "/" + kind + "Detail", r -> detail(find(kind, r.p(idKey))));
            StubServer.route("/" + kind + "/zan", r -> {
                Post p = find(kind, r.p(idKey));
                if (p == null) return StubServer.fail("内容不存在");
                synchronized (posts) {
                    if (!p.zan.add(r.p("user_id"))) return StubServer.fail("您已经赞过了");
                }
                Map<String, Object> m = msg("success", "点赞成功");
                m.put("zan_number", String.valueOf(p.zan.size()));
                return m;
            });
            StubServer.route("/" + kind + "/collection", r -> {
                Post p = find(kind, r.p(idKey));
                if (p == null) return StubServer.fail("内容不存在");
                synchronized (posts) {
                    return p.collected.add(r.p("user_id")) ? msg("success", "收藏成功") : StubServer.fail("您已经收藏过了");
                }
            });
            StubServer.route(kind.equals("baoliao") ? "/baoliao/saveComment" : "/suishoupai/saveCommentNew", r -> {
                Post p = find(kind, r.p(idKey));
                if (p == null) return StubServer.fail("内容不存在");
                if (r.p("content").trim().isEmpty()) return StubServer.fail("评论内容不能为空");
                synchronized (posts) {
                    p.comments.add(entry(r));
                }
                return msg("success", "评论成功");
            });
        }
        // reports of both kinds arrive here, a photo post's with suishoupai_id
        StubServer.route("/baoliao/jubao", r -> {
            Post p = r.params.containsKey("suishoupai_id") ? find("suishoupai", r.p("suishoupai_id"))
                    : find("baoliao", r.p("baoliao_id"));
            if (p == null) return StubServer.fail("内容不存在");
            synchronized (posts) {
                p.reports.add(entry(r));
            }
            return msg("success", "举报成功");
        });
        StubServer.route("/qiuzhutype/list", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("result", "success");
            m.put("rows", Seed.arr("qiuzhutype"));
            return m;
        });
        StubServer.route("/qiuzhu/qiuzhu", r -> {
            if (r.p("user_id").isEmpty() || byId(Seed.arr("qiuzhutype"), r.p("qiuzhu_type_id")) == null)
                return StubServer.fail("参数错误");
            Help h = new Help();
            h.userId = r.p("user_id");
            h.typeId = r.p("qiuzhu_type_id");
            h.content = r.p("content");
            h.phone = r.p("phone_number");
            h.created = now();
            for (Req.Upload u : r.files) {
                r.save(u);
                if (u.field.equals("video")) h.videos++;
                else h.pics++;
            }
            synchronized (helps) {
                h.id = ++seq;
                helps.add(h);
            }
            return msg("success", "提交成功");
        });
        StubServer.route("/qiuzhu/myQiuzhuList", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            synchronized (helps) {
                int after = "up".equals(r.p("up_or_down")) ? num(r.p("qiuzhu_id")) : Integer.MAX_VALUE;
                for (int i = helps.size() - 1; i >= 0 && rows.size() < PAGE; i--) {
                    Help h = helps.get(i);
                    if (!h.userId.equals(r.p("user_id")) || h.id >= after) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", String.valueOf(h.id));
                    m.put("content", h.content);
                    m.put("phone_number", h.phone);
                    m.put("status", h.status);
                    m.put("qiuzhu_type_id", h.typeId);
                    m.put("qz_pic_count", String.valueOf(h.pics));
                    m.put("qz_video_count", String.valueOf(h.videos));
                    m.put("created_time", h.created);
                    m.put("user_id", h.userId);
                    rows.add(m);
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("result", "success");
            m.put("rows", rows);
            return m;
        });
        StubServer.route("/qiuzhu/deleteMyQiuzhu", r -> {
            synchronized (helps) {
                return helps.removeIf(h -> String.valueOf(h.id).equals(r.p("id"))) ? msg("success", "删除成功")
                        : StubServer.fail("求助不存在");
            }
        });
    }

    /** The page of a home integrate item (EventApi's /integrate, for shake prizes, hands other ids on here). */
    public static Object integrate(Req r) {
        JSONObject it = byId(Seed.obj("home").getJSONArray("integrate"), r.p("id"));
        return it == null ? null : page(it.getString("title"), "<img src=\"/sydavex" + it.getString("picture_uri")
                + "\"><p>" + esc(it.getString("content")) + "</p>");
    }

    static Object create(String kind, Req r) {
        if (r.p("user_id").isEmpty() || r.p("content").trim().isEmpty()) return StubServer.fail("内容不能为空");
        Post p = new Post();
        p.kind = kind;
        p.userId = r.p("user_id");
        p.phone = r.p("phone_number");
        p.content = r.p("content");
        p.created = now();
        p.nick = user(p.userId, p.phone).get("nick_name");
        p.portrait = user(p.userId, p.phone).get("portrait");
        for (Req.Upload u : r.files) {
            String url = r.save(u);
            (u.field.startsWith("video") ? p.videos : u.field.startsWith("audio") ? p.audios : p.pictures).add(url);
        }
        synchronized (posts) {
            p.id = ++seq;
            posts.add(p);
        }
        Map<String, Object> m = msg("success", "发布成功");
        m.put("id", String.valueOf(p.id));
        return m;
    }

    /** Newest first, or by likes for "hot"; a last id pages on after that row. */
    static Object rows(String kind, boolean hot, String lastId) {
        List<Post> list = new ArrayList<>();
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (posts) {
            for (Post p : posts) if (p.kind.equals(kind)) list.add(p);
            Collections.reverse(list);
            if (hot) list.sort((a, b) -> b.zan.size() - a.zan.size());
            int from = 0;
            for (int i = 0; i < list.size() && !lastId.isEmpty(); i++) {
                if (String.valueOf(list.get(i).id).equals(lastId)) from = i + 1;
            }
            for (int i = from; i < list.size() && rows.size() < PAGE; i++) rows.add(row(list.get(i)));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "success");
        m.put("rows", rows);
        return m;
    }

    static Map<String, Object> row(Post p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(p.id));
        m.put("phone_number", p.phone);
        m.put("status", p.status);
        m.put("picture_number", String.valueOf(p.pictures.size()));
        m.put("is_hot", p.zan.size() >= 3 ? 1 : 0);
        m.put("video_number", String.valueOf(p.videos.size()));
        m.put("zan_number", String.valueOf(p.zan.size()));
        m.put("comment_number", String.valueOf(p.comments.size()));
        m.put("user_portrait_uri", p.portrait);
        m.put("content", p.content);
        m.put("user_id", p.userId);
        m.put("nick_name", p.nick);
        m.put("created_time", p.created);
        m.put("picture_uri", p.pictures.isEmpty() ? "" : p.pictures.get(0));
        return m;
    }

    static Object detail(Post p) {
        if (p == null) return null;
        StringBuilder b = new StringBuilder();
        b.append("<p class=\"author\">").append(esc(p.nick)).append(" ").append(p.created).append("</p>");
        b.append("<p class=\"content\">").append(esc(p.content)).append("</p>");
        for (String s : p.pictures) b.append("<img src=\"").append(s).append("\">");
        for (String s : p.videos) b.append("<video controls src=\"").append(s).append("\"></video>");
        for (String s : p.audios) b.append("<audio controls src=\"").append(s).append("\"></audio>");
        b.append("<p class=\"counts\">赞 ").append(p.zan.size()).append(" 评论 ").append(p.comments.size()).append("</p><ul>");
        for (Map<String, Object> c : p.comments) {
            b.append("<li>").append(esc(user((String) c.get("user_id"), "").get("nick_name"))).append("：")
                    .append(esc((String) c.get("content"))).append("</li>");
        }
        return page(p.kind.equals("baoliao") ? "爆料详情" : "随手拍详情", b.append("</ul>").toString());
    }

    /** The poster's name and portrait as the account area keeps them, else the masked phone and no portrait. */
    static Map<String, String> user(String id, String phone) {
        Map<String, String> u = new LinkedHashMap<>();
        JSONObject a = AccountApi.byId(id);
        if (a != null) {
            u.put("nick_name", a.getString("nick_name"));
            u.put("portrait", a.getString("user_portrait_uri"));
            return u;
        }
        u.put("nick_name", phone.length() >= 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : "用户" + id);
        u.put("portrait", "");
        return u;
    }

    static Map<String, Object> entry(Req r) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("user_id", r.p("user_id"));
        c.put("content", r.p("content"));
        c.put("created_time", now());
        return c;
    }

    static Post find(String kind, String id) {
        synchronized (posts) {
            for (Post p : posts) if (p.kind.equals(kind) && String.valueOf(p.id).equals(id)) return p;
        }
        return null;
    }

    static JSONObject byId(JSONArray a, String id) {
        for (int i = 0; i < a.size(); i++) {
            if (a.getJSONObject(i).getString("id").equals(id)) return a.getJSONObject(i);
        }
        return null;
    }

    static Map<String, Object> msg(String result, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("msg", msg);
        return m;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
                + "</h3>" + body + "</body></html>";
    }

    /** A seeded picture path served as a small PNG whose colour follows from the path. */
    static byte[] png(String path) throws Exception {
        int w = 16, h = 16, rgb = path.hashCode() & 0xFFFFFF;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[4096];
        int n = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(o, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(o, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(DataOutputStream o, String type, byte[] data) throws Exception {
        o.writeInt(data.length);
        byte[] t = type.getBytes("ISO-8859-1");
        o.write(t);
        o.write(data);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(data);
        o.writeInt((int) c.getValue());
    }
}
