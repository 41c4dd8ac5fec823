// The shop web app (seed key "shop") under /ec-web, /jc-ec-web and /shop-web: log-in by user id, the shop's
// home, the recommended channel, the flash sale (by the clock, with its own stock), goods pages, orders per
// user, and the craftsmen's page. Pages carry the user id in their links, as the app's URLs do.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopApi {
    static JSONObject seed = new JSONObject();
    /** user id -> orders, oldest first */
    static final Map<String, List<Map<String, String>>> orders = new HashMap<>();
    static int nextOrder = 1;

    public static void register() {
        JSONObject s = Seed.obj("shop");
        seed = s == null ? new JSONObject() : s;
        for (String base : new String[] {"/ec-web", "/jc-ec-web", "/shop-web"}) {
            StubServer.route(base + "/*", r -> handle(base, r.path.substring(base.length()), r.params));
        }
    }

    static synchronized String handle(String base, String rest, Map<String, String> p) throws Exception {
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
                return goodsList(base, uid, "帮女郎推荐", "banglvlang");
            case "/channel/miaosha":
            case "/channel/seckill":
                return flashSale(base, uid);
            case "/site/mobile/product":
            case "/site/mobile/sku":
                return goodsPage(base, uid, p.getOrDefault("id", ""));
            case "/order":
                return order(base, uid, p.getOrDefault("id", ""), "1".equals(p.get("miaosha")));
            case "/site/mobile/Orderlist":
            case "/site/mobile/Orderlist_JCEC":
                return orderList(uid, "");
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
                + list(base, uid, null));
    }

    static String goodsList(String base, String uid, String title, String channel) {
        return page(title, list(base, uid, channel));
    }

    static String list(String base, String uid, String channel) {
        StringBuilder sb = new StringBuilder("<ul>");
        for (Object o : arr("goods")) {
            JSONObject g = (JSONObject) o;
            if (channel != null && !channel.equals(g.getString("channel"))) continue;
            sb.append("<li><a href=\"").append(base).append("/site/mobile/sku?id=").append(g.getString("id"))
                    .append("&userid=").append(uid).append("\">").append(esc(g.getString("name"))).append("</a> ￥")
                    .append(g.getString("price")).append("</li>");
        }
        return sb + "</ul>";
    }

    static String flashSale(String base, String uid) {
        StringBuilder sb = new StringBuilder("<ul>");
        for (Object o : arr("miaosha")) {
            JSONObject m = (JSONObject) o;
            JSONObject g = goods(m.getString("goods_id"));
            sb.append("<li>").append(esc(g.getString("name"))).append(" 秒杀价￥").append(m.getString("price"))
                    .append(" 原价￥").append(g.getString("price")).append(" ").append(m.getString("start"))
                    .append("-").append(m.getString("end")).append(" ").append(saleState(m));
            if (saleState(m).equals("抢购中")) {
                sb.append(" <form method=\"post\" action=\"").append(base).append("/order\">")
                        .append("<input type=\"hidden\" name=\"userid\" value=\"").append(uid).append("\"/>")
                        .append("<input type=\"hidden\" name=\"id\" value=\"").append(g.getString("id")).append("\"/>")
                        .append("<input type=\"hidden\" name=\"miaosha\" value=\"1\"/><button>立即抢购</button></form>");
            }
            sb.append("</li>");
        }
        return page("限时秒杀", sb + "</ul>");
    }

    static String saleState(JSONObject m) {
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        if (now.compareTo(m.getString("start")) < 0) return "未开始";
        if (now.compareTo(m.getString("end")) > 0) return "已结束";
        return m.getIntValue("stock") > 0 ? "抢购中" : "已抢光";
    }

    static String goodsPage(String base, String uid, String id) {
        JSONObject g = goods(id);
        if (g == null) return page("商品详情", "<p>商品不存在</p>");
        return page("商品详情", "<h3>" + esc(g.getString("name")) + "</h3><p>￥" + g.getString("price") + "　库存 "
                + g.getIntValue("stock") + "</p><form method=\"post\" action=\"" + base + "/order\">"
                + "<input type=\"hidden\" name=\"userid\" value=\"" + uid + "\"/>"
                + "<input type=\"hidden\" name=\"id\" value=\"" + id + "\"/><button>立即购买</button></form>");
    }

    static String order(String base, String uid, String id, boolean flash) {
        if (AccountApi.byId(uid) == null) return page("登录失败", "<p>请先登录小拉账号</p>");
        JSONObject g = goods(id);
        if (g == null) return page("商品详情", "<p>商品不存在</p>");
        JSONObject stockOf = g;
        String price = g.getString("price");
        if (flash) {
            stockOf = null;
            for (Object o : arr("miaosha")) {
                if (((JSONObject) o).getString("goods_id").equals(id)) stockOf = (JSONObject) o;
            }
            if (stockOf == null || !saleState(stockOf).equals("抢购中")) {
                return page("限时秒杀", "<p>" + (stockOf == null ? "该商品没有秒杀" : saleState(stockOf)) + "</p>");
            }
            price = stockOf.getString("price");
        } else if (g.getIntValue("stock") <= 0) {
            return page("商品详情", "<p>库存不足</p>");
        }
        stockOf.put("stock", stockOf.getIntValue("stock") - 1);
        Map<String, String> o = new LinkedHashMap<>();
        o.put("no", String.format("%08d", nextOrder++));
        o.put("name", g.getString("name"));
        o.put("price", price);
        o.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        orders.computeIfAbsent(uid, k -> new ArrayList<>()).add(o);
        return orderList(uid, "<p>下单成功</p>");
    }

    static String orderList(String uid, String note) {
        if (AccountApi.byId(uid) == null) return page("登录失败", "<p>请先登录小拉账号</p>");
        List<Map<String, String>> mine = orders.getOrDefault(uid, new ArrayList<>());
        StringBuilder sb = new StringBuilder(note).append(greeting(uid));
        if (mine.isEmpty()) sb.append("<p>暂无订单</p>");
        for (int i = mine.size() - 1; i >= 0; i--) {
            Map<String, String> o = mine.get(i);
            sb.append("<p>订单号 ").append(o.get("no")).append("　").append(esc(o.get("name"))).append("　￥")
                    .append(o.get("price")).append("　").append(o.get("time")).append("</p>");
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
