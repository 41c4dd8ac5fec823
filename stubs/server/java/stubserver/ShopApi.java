// The shop web site (seed key "shop") under /ec-web, /jc-ec-web and /shop-web, with only the plain pages the app
// opens: log-in by user id (then the shop's home, or the page named by oldpage), the helper channel, the flash sale
// (by the clock), a prize's goods page, the user's orders and the craftsmen's page, built from the seed and the user.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShopApi {
    static JSONObject seed = new JSONObject();

    public static void register() {
        JSONObject s = Seed.obj("shop");
        seed = s == null ? new JSONObject() : s;
        for (String base : new String[] {"/ec-web", "/jc-ec-web", "/shop-web"}) {
            StubServer.route(base + "/*", r -> handle(base, r.path.substring(base.length()), r.params));
        }
    }

    static String handle(String base, String rest, Map<String, String> p) throws Exception {
        String uid = p.getOrDefault("userid", "");
        if (rest.equals("/login")) {
            if (AccountApi.byId(uid) == null) return page("登录失败", "<p>请先登录小拉账号</p>");
            String old = p.getOrDefault("oldpage", "");
            if (old.isEmpty()) return home(base, uid);
            URI u = URI.create(old);
            Map<String, String> q = query(u.getRawQuery());
            q.put("userid", uid);
            String path = u.getPath().startsWith(base) ? u.getPath().substring(base.length()) : u.getPath();
            return handle(base, path, q);
        }
        switch (rest) {
            case "/site/mobile":
                return home(base, uid);
            case "/channel/banglvlang":
                return page("帮女郎推荐", list("banglvlang"));
            case "/channel/miaosha":
            case "/channel/seckill":
                return flashSale();
            case "/site/mobile/product":
                JSONObject g = goods(p.getOrDefault("id", ""));
                return g == null ? page("商品详情", "<p>商品不存在</p>")
                        : page("商品详情", "<h3>" + esc(g.getString("name")) + "</h3><p>￥" + g.getString("price") + "</p>");
            case "/site/mobile/Orderlist":
            case "/site/mobile/Orderlist_JCEC":
                return orderList(uid);
            case "/userclient/goToIndexPage":
                StringBuilder sb = new StringBuilder("<ul>");
                for (Object o : arr("craftsmen")) {
                    JSONObject c = (JSONObject) o;
                    sb.append("<li>").append(esc(c.getString("name"))).append("：").append(esc(c.getString("craft")))
                            .append("（").append(esc(c.getString("goods"))).append("）</li>");
                }
                return page("达人", sb + "</ul>" + greeting(uid));
            default:
                return null;
        }
    }

    static String home(String base, String uid) {
        String q = "?userid=" + uid;
        return page("小拉商城", greeting(uid)
                + "<p><a href=\"" + base + "/channel/banglvlang" + q + "\">帮女郎推荐</a> "
                + "<a href=\"" + base + "/channel/seckill" + q + "\">限时秒杀</a> "
                + "<a href=\"" + base + "/site/mobile/Orderlist_JCEC" + q + "\">我的订单</a></p>"
                + list(null));
    }

    static String list(String channel) {
        StringBuilder sb = new StringBuilder("<ul>");
        for (Object o : arr("goods")) {
            JSONObject g = (JSONObject) o;
            if (channel != null && !channel.equals(g.getString("channel"))) continue;
            sb.append("<li>").append(esc(g.getString("name"))).append(" ￥").append(g.getString("price")).append("</li>");
        }
        return sb + "</ul>";
    }

    static String flashSale() {
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        StringBuilder sb = new StringBuilder("<ul>");
        for (Object o : arr("miaosha")) {
            JSONObject m = (JSONObject) o;
            JSONObject g = goods(m.getString("goods_id"));
            String state = now.compareTo(m.getString("start")) < 0 ? "未开始" : now.compareTo(m.getString("end")) > 0 ? "已结束" : "抢购中";
            sb.append("<li>").append(esc(g.getString("name"))).append(" 秒杀价￥").append(m.getString("price"))
                    .append(" 原价￥").append(g.getString("price")).append(" ").append(m.getString("start"))
                    .append("-").append(m.getString("end")).append(" ").append(state).append("</li>");
        }
        return page("限时秒杀", sb + "</ul>");
    }

    static String orderList(String uid) {
        if (AccountApi.byId(uid) == null) return page("登录失败", "<p>请先登录小拉账号</p>");
        JSONObject all = seed.getJSONObject("orders");
        JSONArray mine = all == null ? null : all.getJSONArray(uid);
        StringBuilder sb = new StringBuilder(greeting(uid));
        if (mine == null || mine.isEmpty()) sb.append("<p>暂无订单</p>");
        for (Object o : mine == null ? new JSONArray() : mine) {
            JSONObject d = (JSONObject) o;
            sb.append("<p>订单号 ").append(d.getString("no")).append("　").append(esc(d.getString("name"))).append("　￥")
                    .append(d.getString("price")).append("　").append(d.getString("time")).append("</p>");
        }
        return page("我的订单", sb.toString());
    }

    static String greeting(String uid) {
        JSONObject u = AccountApi.byId(uid);
        return u == null ? "" : "<p>您好，" + esc(u.getString("nick_name")) + "</p>";
    }

    static JSONObject goods(String id) {
        for (Object o : arr("goods")) {
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    static JSONArray arr(String key) {
        JSONArray a = seed.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
        }
        return q;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
                + "</h2>" + body + "</body></html>";
    }
}
