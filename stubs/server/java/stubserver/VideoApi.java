// Video on demand and live TV (seed key "video"): programmes, their videos paged by the last id the app holds,
// play counts, the programme's video page, the live schedule, and live comments stored per user, newest first.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoApi {
    static JSONObject seed = new JSONObject();
    static final List<JSONObject> videos = new ArrayList<>();
    /** newest first */
    static final List<JSONObject> comments = new ArrayList<>();
    static final int COMMENT_PAGE = 10;
    static int nextCommentId = 1;

    public static void register() {
        JSONObject s = Seed.obj("video");
        seed = s == null ? new JSONObject() : s;
        for (Object o : arr("videos")) videos.add((JSONObject) o);
        StubServer.route("/program/programList", r -> rows(arr("programs")));
        StubServer.route("/program/videoListById", VideoApi::videoList);
        StubServer.route("/program/updatePlayCount", VideoApi::playCount);
        StubServer.route("/program/toProgramVideoJsp", VideoApi::videoPage);
        StubServer.route("/zhibo/zhiboList", r -> {
            List<Object> list = new ArrayList<>(arr("schedule"));
            list.sort(Comparator.comparing(o -> ((JSONObject) o).getString("play_time")));
            return rows(list);
        });
        StubServer.route("/zhibo/findCommentList", r -> commentPage(r.p("comment_id"), r.p("up_or_down")));
        StubServer.route("/zhibo/saveComment", VideoApi::saveComment);
    }

    static JSONArray arr(String key) {
        JSONArray a = seed.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    static Map<String, Object> rows(List<?> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "success");
        m.put("total", rows.size());
        m.put("rows", rows);
        return m;
    }

    static JSONObject video(String id) {
        for (JSONObject v : videos) {
            if (v.getString("id").equals(id)) return v;
        }
        return null;
    }

    /** A programme's videos, newest first; with up_or_down=up only those after (older than) program_video_id. */
    static synchronized Object videoList(Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject v : videos) {
            if (v.getString("program_id").equals(r.p("program_id"))) list.add(v);
        }
        list.sort(Comparator.comparingInt((JSONObject v) -> v.getIntValue("id")).reversed());
        if ("up".equals(r.p("up_or_down")) && !r.p("program_video_id").isEmpty()) {
            int last = Integer.parseInt(r.p("program_video_id"));
            list.removeIf(v -> v.getIntValue("id") >= last);
        }
        int size = seed.getIntValue("page_size") > 0 ? seed.getIntValue("page_size") : 10;
        return rows(list.subList(0, Math.min(size, list.size())));
    }

    static synchronized Object playCount(Req r) {
        JSONObject v = video(r.p("program_video_id"));
        if (v == null) return StubServer.fail("视频不存在");
        v.put("play_count", v.getIntValue("play_count") + 1);
        Map<String, Object> m = StubServer.ok(null);
        m.remove("data");
        m.put("play_count", String.valueOf(v.getIntValue("play_count")));
        return m;
    }

    static synchronized Object videoPage(Req r) {
        JSONObject v = video(r.p("program_video_id"));
        if (v == null) return "<html><body><p>视频不存在</p></body></html>";
        String uid = r.p("userid").isEmpty() ? r.p("user_id") : r.p("userid");
        JSONObject u = AccountApi.byId(uid);
        return "<html><head><meta charset=\"utf-8\"><title>" + v.getString("title") + "</title></head><body>"
                + "<h3>" + v.getString("title") + "</h3>"
                + "<video controls src=\"/sydavex" + v.getString("video_uri") + "\" poster=\"/sydavex"
                + v.getString("thumbnail_uri") + "\"></video>"
                + "<p>时长 " + v.getString("duration") + "　播放 " + v.getIntValue("play_count") + " 次</p>"
                + (u == null ? "" : "<p>观众：" + u.getString("nick_name") + "</p>") + "</body></html>";
    }

    /** Comments newest first, a page at a time; with up_or_down=up only those older than comment_id. */
    static synchronized Object commentPage(String commentId, String upOrDown) {
        List<Object> page = new ArrayList<>();
        for (JSONObject c : comments) {
            if ("up".equals(upOrDown) && !commentId.isEmpty() && c.getIntValue("id") >= Integer.parseInt(commentId)) {
                continue;
            }
            if (page.size() == COMMENT_PAGE) break;
            JSONObject row = new JSONObject(new LinkedHashMap<>(c));
            JSONObject u = AccountApi.byId(c.getString("user_id"));
            row.put("nick_name", u == null ? "" : u.getString("nick_name"));
            row.put("user_portrait_uri", u == null ? "" : u.getString("user_portrait_uri"));
            row.put("user_sex", u == null || u.getString("sex") == null ? "1" : u.getString("sex"));
            page.add(row);
        }
        return rows(page);
    }

    static synchronized Object saveComment(Req r) {
        if (AccountApi.byId(r.p("user_id")) == null) return StubServer.fail("请登录后再提交");
        String content = r.p("content").trim();
        if (content.isEmpty()) return StubServer.fail("请输入内容");
        JSONObject c = new JSONObject(new LinkedHashMap<>());
        LocalDateTime now = LocalDateTime.now();
        c.put("id", String.valueOf(nextCommentId++));
        c.put("user_id", r.p("user_id"));
        c.put("content", content);
        c.put("created_time", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        c.put("timeStr", now.format(DateTimeFormatter.ofPattern("MM-dd HH:mm")));
        comments.add(0, c);
        return commentPage("", "");
    }
}
