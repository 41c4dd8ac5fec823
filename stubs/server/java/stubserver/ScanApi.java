// Scanning and AR: AR items with their media and target images, business-area shops (banners, descriptions, paging by
// type/last_id/limit_num), the pictures they name (small PNGs made at start), and the logo-photo recognition.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ScanApi {
    static final String IMG = "http://api.example:9080/sydavex/scan/";
    static final String AR_PAGE = "http://appi.app-server.example:9080/sydavex/mobile/ar/detail?id=";
    static JSONArray ars, shops, logos;
    static final Map<String, byte[]> pictures = new LinkedHashMap<>();

    public static void register() throws Exception {
        JSONObject seed = Seed.obj("scan");
        ars = seed.getJSONArray("ar");
        shops = seed.getJSONArray("shops");
        logos = seed.getJSONArray("logos");
        for (Object o : ars) {
            JSONObject a = (JSONObject) o;
            picture(a.getString("img"));
            for (Object t : a.getJSONArray("targets")) picture((String) t);
        }
        for (Object o : shops) {
            JSONObject s = (JSONObject) o;
            picture(s.getString("pic"));
            for (Object p : s.getJSONArray("banners")) picture((String) p);
            for (Object p : s.getJSONArray("descriptions")) picture((String) p);
        }
        StubServer.route("/sydavex/scan/*", r -> pictures.get(r.path.substring(r.path.lastIndexOf('/') + 1)));
        StubServer.route("/ar/getList", ScanApi::arList);
        StubServer.route("/ar/detail", ScanApi::arPage);
        StubServer.route("/ar/getMediaList", ScanApi::mediaList);
        StubServer.route("/shopareaprefer/getShopAreaInfo", ScanApi::shopArea);
        // the logo photo goes to the shake address (URLs.UPLOAD_RECT_PHOTO == URLs.SHAKE): uploads are ours
        StubServer.Handler shake = StubServer.routes.get("/hudong/yaoyiyao");
        StubServer.route("/hudong/yaoyiyao", r -> !r.files.isEmpty() ? recognise(r) : shake == null ? null : shake.handle(r));
    }

    /** A solid square whose colour comes from the file name, as PNG. */
    static void picture(String name) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        pictures.put(name, out.toByteArray());
    }

    static JSONObject ar(String id) {
        for (Object o : ars) if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        return null;
    }

    static Object arList(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : ars) {
            JSONObject a = (JSONObject) o;
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[] {"id", "title", "description", "content", "read_num", "favorite_num"}) m.put(k, a.get(k));
            m.put("img_url", IMG + a.getString("img"));
            list.add(m);
        }
        Map<String, Object> res = StubServer.ok(null);
        res.put("arList", list);
        return res;
    }

    static Object arPage(Req r) {
        JSONObject a = ar(r.p("id"));
        if (a == null) return null;
        return "<html><head><meta charset=\"utf-8\"><title>" + a.getString("title") + "</title></head><body><h1>"
                + a.getString("title") + "</h1><img src=\"" + IMG + a.getString("img") + "\"/><p>" + a.getString("content") + "</p></body></html>";
    }

    static Object mediaList(Req r) {
        JSONObject a = ar(r.p("id"));
        if (a == null || a.getJSONArray("media").isEmpty()) return StubServer.fail("没有相关资源");
        List<Map<String, Object>> images = new ArrayList<>();
        for (Object t : a.getJSONArray("targets")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("url", IMG + t);
            images.add(m);
        }
        Map<String, Object> res = StubServer.ok(null);
        res.put("mediaList", a.getJSONArray("media"));
        res.put("imageList", images);
        return res;
    }

    static List<Map<String, Object>> pics(JSONArray names) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object n : names) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pic_url", IMG + n);
            list.add(m);
        }
        return list;
    }

    /** One shop's pictures (shop_id), or a page of shops of one type after last_id. */
    static Object shopArea(Req r) {
        Map<String, Object> res = StubServer.ok(null);
        if (!r.p("shop_id").isEmpty()) {
            for (Object o : shops) {
                JSONObject s = (JSONObject) o;
                if (s.getString("id").equals(r.p("shop_id"))) {
                    res.put("bannerList", pics(s.getJSONArray("banners")));
                    res.put("descriptionList", pics(s.getJSONArray("descriptions")));
                    return res;
                }
            }
            return StubServer.fail("商家不存在");
        }
        if (r.p("type").isEmpty() || r.p("limit_num").isEmpty()) return StubServer.fail("参数错误");
        int limit = Integer.parseInt(r.p("limit_num"));
        String area = r.p("area_id");
        boolean after = r.p("last_id").isEmpty();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : shops) {
            JSONObject s = (JSONObject) o;
            if (!s.getString("type").equals(r.p("type")) || !(area.isEmpty() || area.equals("0") || area.equals(s.getString("area")))) continue;
            if (!after) {
                after = s.getString("id").equals(r.p("last_id"));
                continue;
            }
            if (list.size() == limit) break;
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[] {"id", "title", "start_time", "end_time", "description"}) m.put(k, s.get(k));
            m.put("pic_url", IMG + s.getString("pic"));
            list.add(m);
        }
        res.put("shopList", list);
        return res;
    }

    /** Stand-in of logo recognition: the picture's mean colour against each station logo's colour. */
    static Object recognise(Req r) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(r.files.get(0).data));
        if (img == null) return StubServer.fail("图片无法识别");
        long red = 0, green = 0, blue = 0, n = (long) img.getWidth() * img.getHeight();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int c = img.getRGB(x, y);
                red += (c >> 16) & 0xFF;
                green += (c >> 8) & 0xFF;
                blue += c & 0xFF;
            }
        }
        JSONObject best = null;
        double bestDist = 60;
        for (Object o : logos) {
            JSONObject l = (JSONObject) o;
            int c = Integer.parseInt(l.getString("color"), 16);
            double d = Math.sqrt(Math.pow(red / n - (c >> 16 & 0xFF), 2) + Math.pow(green / n - (c >> 8 & 0xFF), 2)
                    + Math.pow(blue / n - (c & 0xFF), 2));
            if (d < bestDist) {
                bestDist = d;
                best = l;
            }
        }
        if (best == null) return StubServer.fail("没有识别出台标，请对准台标");
        Map<String, Object> res = StubServer.ok(best.getString("name"));
        res.put("msg", "识别成功：" + best.getString("name"));
        return res;
    }
}
