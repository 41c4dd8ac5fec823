/*
 * Robolectric tests of the tip list and photo-post list screens and of the tip detail screen, run
 * against the stub server that TestUtil.start launches. Each test seeds posts through
 * PostSupport.post as user 900, opens a screen, and uses waitFor to step the main looper until the
 * grid shows the expected row text. browse runs the same scenario on both list screens, taking the
 * path, list id, detail class and expected url for each kind. Failures are injected by setting the
 * stub.down system property to the path whose calls should fail, and the finally block always
 * clears it.
 */
package com.sydavex.ui;

import static com.sydavex.ui.PostSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sydavex.TestUtil;
import com.sydavex.app.AppContext;
import com.sydavex.bean.BaoLiao;
import com.sydavex.bean.BaoLiaoList;
import com.sydavex.commons.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** News tips (HelpLadyActivity/BaoLiaoFragment), photo posts (PaiActivity) and their detail screens. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {
    @BeforeClass
    public static void server() {
        // The stub is started once for the class and tests share its data, so each test tags its
        // content with System.nanoTime to find its own rows.
        TestUtil.start();
    }

    /** n posts by another user, oldest first. */
    static List<String> seed(String kind, String tag, int n) throws Exception {
        // Posts are sent one at a time, so ids[0] is the oldest; with tag "x" and n 3 the contents
        // are x0, x1 and x2.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // The id of each new post is read from the "id" field of the stub's JSON answer.
            ids.add(JSON.parseObject(post("/" + kind + "/" + kind, "user_id", "900", "phone_number", "13900000000",
                    "content", tag + i)).getString("id"));
        }
        return ids;
    }

    static GridView grid(Activity a, int id) {
        // Returns null while no list with that id is attached, so waitFor conditions can poll
        // before the layout exists.
        PullToRefreshGridView p = a.findViewById(id);
        return p == null ? null : p.getRefreshableView();
    }

    static boolean shows(Activity a, int id, int pos, int field, String text) {
        GridView g = grid(a, id);
        // Each step of the chain is guarded, so a poll returns false instead of throwing before
        // the adapter is set or has enough rows.
        return g != null && g.getAdapter() != null && g.getAdapter().getCount() > pos
                && text.equals(text(row(g, pos), field));
    }

    @Test
    public void newsTips() throws Exception {
        browse(HelpLadyActivity.class, "baoliao", R.id.lv_baoliao, BaoLiaoDetailActivity.class, "baoliao", 1,
                "http://api.app.example/sydavex/mobile/baoliao/baoliaoDetail?user_id=");
    }

    @Test
    public void reusedRowDropsStatusBadge() throws Exception {
        // The tip list loads for a logged-out user.
        PrefUtils.putCacheLoginState(false);
        seed("baoliao", "badge", 1);
        Activity a = Robolectric.buildActivity(HelpLadyActivity.class).setup().get();
        waitFor("list", () -> shows(a, R.id.lv_baoliao, 0, R.id.tv_baoliao_content, "badge0"));
        GridView g = grid(a, R.id.lv_baoliao);
        // page on to the oldest tip, the seeded one the station reported (status 2)
        while (!text(row(g, g.getAdapter().getCount() - 1), R.id.tv_baoliao_content).startsWith("东湖路积水已排除")) {
            int n = g.getAdapter().getCount();
            pull(a.findViewById(R.id.lv_baoliao), true);
            waitFor("older tips", () -> g.getAdapter().getCount() > n);
        }
        View reported = row(g, g.getAdapter().getCount() - 1);
        // The last row's badge image has a drawable.
        assertNotNull(((ImageView) reported.findViewById(R.id.iv_baoliao_caina)).getDrawable());
        // That same row is passed as convertView for position 0, so this checks that the adapter
        // clears the badge on reuse and does not only refill the text.
        View reused = g.getAdapter().getView(0, reported, g);
        assertEquals("badge0", text(reused, R.id.tv_baoliao_content));
        assertNull(((ImageView) reused.findViewById(R.id.iv_baoliao_caina)).getDrawable());
    }

    /** A failed load closes the loading dialog or the pull and says so; the lists stay usable. */
    @Test
    public void listsWhenTheServerFails() throws Exception {
        PrefUtils.putCacheLoginState(false);
        try {
            // While this property is set, calls to this path fail.
            System.setProperty("stub.down", "/baoliao/list");
            Activity a = Robolectric.buildActivity(HelpLadyActivity.class).setup().get();
            // The first page fails to load, so the wait needs both the failure toast and the
            // latest dialog closed.
            waitFor("new tips fail", () -> "网络连接失败".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
            // A header pull on the same failing path must also end and show the toast.
            failedPull(a, R.id.lv_baoliao, false);
            System.setProperty("stub.down", "/baoliao/hotBaoliaoList");
            // The toast is reset so the hot-tab wait cannot pass on the toast already shown.
            ShadowToast.reset();
            a.findViewById(R.id.tabHot).performClick();
            waitFor("hot tips fail", () -> "网络连接失败".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
            // The stub is restored, and switching back to the new tab must load the list again.
            System.clearProperty("stub.down");
            a.findViewById(R.id.tabNew).performClick();
            waitFor("new tips", () -> grid(a, R.id.lv_baoliao).getAdapter() != null);
            // Then only the load-more call fails, which checks the footer path.
            System.setProperty("stub.down", "/baoliao/list");
            failedPull(a, R.id.lv_baoliao, true);

            System.setProperty("stub.down", "/suishoupai/list");
            // The same check on the photo-post list uses a fresh PaiActivity.
            failedPull(Robolectric.buildActivity(PaiActivity.class).setup().get(), R.id.lv_pai, false);
        } finally {
            // The property is cleared in finally, so an assertion failure does not leave the stub
            // down for later tests.
            System.clearProperty("stub.down");
        }
    }

    static void failedPull(Activity a, int list, boolean up) {
        PullToRefreshGridView v = a.findViewById(list);
        // Resetting first means that only a toast from this pull can end the wait.
        ShadowToast.reset();
        pull(v, up);
        // isRefreshing right after the pull shows that the pull was accepted before the failure
        // ends it.
        assertTrue(v.isRefreshing());
        waitFor("pull ends", () -> !v.isRefreshing() && "网络连接失败".equals(toast()));
    }

    @Test
    public void photoPosts() throws Exception {
        browse(PaiActivity.class, "suishoupai", R.id.lv_pai, PaiDetailActivity.class, "pai", 2,
                "http://api.service.example/sydavex/mobile/suishoupai/suishoupaiDetail?user_id=");
    }

    /** Newest first, pull down, pull up for older ones of the same kind, hot by likes, a tap, a like broadcast back. */
    @SuppressWarnings("unchecked")
    void browse(Class<? extends Activity> screen, String kind, int list, Class<? extends Activity> detail,
            String extra, int type, String url) throws Exception {
        PrefUtils.putCacheLoginState(false);
        // The tag is unique per run, for example "baoliao123-", so the seeded rows read
        // "baoliao123-0" to "baoliao123-11".
        String tag = kind + System.nanoTime() + "-";
        List<String> ids = seed(kind, tag, 12);
        // Five different users like the fifth post (ids.get(4)), which gives it 5 likes so that it
        // leads the hot tab.
        for (int u = 1; u <= 5; u++) post("/" + kind + "/zan", "user_id", "80" + u, kind + "_id", ids.get(4));
        Activity a = Robolectric.buildActivity(screen).setup().get();
        // Newest first: row 0 is tag11.
        waitFor("newest", () -> shows(a, list, 0, R.id.tv_baoliao_content, tag + "11"));
        // A page holds 10 rows, so the first page is tag11 down to tag2.
        assertEquals(10, grid(a, list).getAdapter().getCount());

        // One more post is added after the first page, which only a header pull can show.
        ids.add(seed(kind, tag + "new", 1).get(0));
        pull(a.findViewById(list), false);
        waitFor("pull down", () -> shows(a, list, 0, R.id.tv_baoliao_content, tag + "new0"));
        pull(a.findViewById(list), true);
        // After the header pull the page is new0 and tag11 down to tag3 (10 rows). The footer pull
        // appends the next older posts, so row 10 is tag2 and row 11 is tag1.
        waitFor("pull up", () -> shows(a, list, 10, R.id.tv_baoliao_content, tag + "2"));
        assertEquals(tag + "1", text(row(grid(a, list), 11), R.id.tv_baoliao_content));
        assertFalse(((PullToRefreshGridView) a.findViewById(list)).isRefreshing());

        a.findViewById(R.id.tabHot).performClick();
        // The hot tab orders rows by likes, so the post with 5 likes (tag4) comes first.
        waitFor("hot", () -> shows(a, list, 0, R.id.tv_baoliao_content, tag + "4"));
        assertEquals("5", text(row(grid(a, list), 0), R.id.good_num));

        // Tapping a row while logged out opens Login instead of the page.
        grid(a, list).performItemClick(row(grid(a, list), 0), 0, 0);
        assertEquals(Login.class.getName(), nextClass());
        LoginHelper.loginNewUser();
        // The id of the newly logged-in user, which the page url must carry.
        String uid = ((AppContext) RuntimeEnvironment.getApplication()).user.getId();
        grid(a, list).performItemClick(row(grid(a, list), 0), 0, 0);
        Intent web = next();
        assertEquals(WebVideo.class.getName(), web.getComponent().getClassName());
        // WebVideo gets a serializable map holding type (1 for tips, 2 for photo posts), the url
        // and the tapped item's bean.
        HashMap<String, Object> map = (HashMap<String, Object>) web.getSerializableExtra("map");
        assertEquals(type, map.get("type"));
        // The expected url is the detail address with the user id and the kind's id parameter set
        // to the liked post, ids.get(4).
        assertEquals(url + uid + "&" + kind + "_id=" + ids.get(4), map.get("url"));
        String id = ((BaoLiao) map.get("baoliao")).getId();

        // the page opens as the item's detail screen, whose like comes back to the list row through the broadcast
        assertTrue(Robolectric.buildActivity(WebVideo.class, web).setup().get().isFinishing());
        Intent shown = next();
        assertEquals(detail.getName(), shown.getComponent().getClassName());
        assertEquals(id, ((BaoLiao) shown.getSerializableExtra(extra)).getId());
        Activity d = Robolectric.buildActivity(detail, shown).setup().get();
        // A like on the detail screen must show the success toast and raise the label count from 5
        // to 6.
        d.findViewById(R.id.tv_baoliao_zan).performClick();
        waitFor("like", () -> "点赞成功".equals(toast()));
        assertEquals("赞（6）", text(d.getWindow().getDecorView(), R.id.tv_baoliao_zan));
        // The list row's good_num is polled until it reads 6 as well, which shows the change came
        // back to the list.
        waitFor("row count", () -> shows(a, list, 0, R.id.good_num, "6"));
    }

    @Test
    public void detailScreen() throws Exception {
        // Likes and favourites need a logged-in user; the last step logs out to check this.
        LoginHelper.loginNewUser();
        String uid = ((AppContext) RuntimeEnvironment.getApplication()).user.getId();
        String tag = "detail" + System.nanoTime();
        String id = seed("baoliao", tag, 1).get(0);
        // The bean is parsed from the stub's own detail answer, the same way the app parses it, so
        // the screen gets a realistic item.
        BaoLiao item = new BaoLiaoList().parseJsonItem(post("/baoliao/detail", "baoliao_id", id, "user_id", uid));
        Activity d = Robolectric.buildActivity(BaoLiaoDetailActivity.class, new Intent().putExtra("baoliao", item))
                .setup().get();
        // The detail page url carries the user id and the tip id.
        String page = "http://service.example/sydavex/mobile/baoliao/baoliaoDetail?user_id=" + uid + "&baoliao_id=" + id;
        assertEquals(page, shadowOf((android.webkit.WebView) d.findViewById(R.id.webView)).getLastLoadedUrl());
        // The page served by the stub contains the seeded tip's text.
        assertTrue(get(page).contains(tag));
        assertEquals("赞（0）", text(d.getWindow().getDecorView(), R.id.tv_baoliao_zan));

        // The first like succeeds; the second one gets a different toast and leaves the count at
        // 1.
        d.findViewById(R.id.tv_baoliao_zan).performClick();
        waitFor("like", () -> "点赞成功".equals(toast()));
        d.findViewById(R.id.tv_baoliao_zan).performClick();
        waitFor("second like", () -> "您已经赞过了".equals(toast()));
        assertEquals("赞（1）", text(d.getWindow().getDecorView(), R.id.tv_baoliao_zan));
        // The served page then also reflects exactly one like.
        assertTrue(get(page).contains("赞 1"));

        // Favourites follow the same rule: the second tap is refused with its own toast.
        d.findViewById(R.id.tv_baoliao_shoucang).performClick();
        waitFor("favourite", () -> "收藏成功".equals(toast()));
        d.findViewById(R.id.tv_baoliao_shoucang).performClick();
        waitFor("favourite again", () -> "您已经收藏过了".equals(toast()));

        // the share board gets the title, the text with the tip and the tip's page
        d.findViewById(R.id.tv_baoliao_zhuanfa).performClick();
        // The share action logs under the ShareAction tag, and the first entry holds the shared
        // text and link.
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        assertTrue(shared.contains("->帮女郎->爆料转发->" + tag));
        // The shared link holds the tip id but no user id.
        assertTrue(shared.endsWith("/sydavex/mobile/baoliao/baoliaoDetail?baoliao_id=" + id));

        // With the login state cleared, a like sends the user to Login.
        PrefUtils.putCacheLoginState(false);
        d.findViewById(R.id.tv_baoliao_zan).performClick();
        assertEquals(Login.class.getName(), nextClass());
    }
}
