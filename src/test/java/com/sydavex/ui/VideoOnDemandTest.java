/*
 * Exercises two video screens against the server. OnDemand loads categories into a ViewPager whose
 * fragments each hold a pull-to-refresh grid of videos. It pages in further videos on a pull from
 * the end and shows an HTML summary. VideoActivity lists programmes on the left and the chosen
 * programme's videos on the right. In both, a tap counts a play on the server and opens a web
 * screen with the user, or opens Login when logged out.
 */
package com.sydavex.ui;

import static com.sydavex.ui.VideoSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydavex.TestUtil;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** On-demand categories and videos (OnDemand), programmes with their videos (VideoActivity). */
@RunWith(RobolectricTestRunner.class)
public class VideoOnDemandTest {
    @BeforeClass
    public static void server() {
        TestUtil.start();
    }

    /**
     * FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>". This
     * returns null until the page's fragment exists.
     */
    static View page(OnDemand o, int pos) {
        Fragment f = o.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pos);
        return f == null ? null : f.getView();
    }

    /**
     * Zero while the adapter is unset, so a wait can poll before the first load.
     */
    static int count(GridView g) {
        return g.getAdapter() == null ? 0 : g.getAdapter().getCount();
    }

    /**
     * Builds a fresh row view for item i, with no view to reuse, and reads its title.
     */
    static String title(GridView g, int i) {
        return ((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.videoTitle)).getText().toString();
    }

    @Test
    public void onDemandCategoriesVideosPagingSummaryAndPlay() throws Exception {
        login("1");
        OnDemand o = Robolectric.buildActivity(OnDemand.class).setup().get();
        ViewPager pager = (ViewPager) o.findViewById(R.id.view_pager);
        waitFor("categories", () -> pager.getAdapter() != null);
        // The strip's first child holds one tab per category.
        ViewGroup strip = (ViewGroup) ((ViewGroup) o.findViewById(R.id.category_strip)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("都市早班车", ((TextView) strip.getChildAt(0)).getText().toString());
        // The summary is loaded as data, and its image path has been widened into a full address.
        String summary = shadowOf((WebView) o.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(summary, summary.contains("src=\"http://api.example:9080/upload/program/1.png"));

        // the summary panel slides in over the pager and out again
        o.findViewById(R.id.icon_category).performClick();
        // The panel replaces the pager while it is open.
        assertEquals(View.VISIBLE, o.findViewById(R.id.webviewLayout).getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        o.findViewById(R.id.icon_category_close).performClick();
        assertEquals(View.GONE, o.findViewById(R.id.webviewLayout).getVisibility());

        // first page newest first, then pull up for the rest, then nothing more
        waitFor("first page", () -> page(o, 0) != null && count((GridView) page(o, 0).findViewById(R.id.videosView)) == 4);
        GridView grid = (GridView) page(o, 0).findViewById(R.id.videosView);
        assertEquals("早班车：周末天气", title(grid, 0));
        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) page(o, 0).findViewById(R.id.videoScrollView);
        // Pulling from the end asks for the next page. 4 plus 2 makes 6; a further pull finds
        // nothing and shows the no-more toast.
        ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptr.setRefreshing();
        waitFor("second page", () -> count(grid) == 6);
        assertEquals("早班车：地铁新线开通", title(grid, 5));
        ptr.setRefreshing();
        waitFor("no more", () -> "没有更多视频了……".equals(ShadowToast.getTextOfLatestToast()));

        // a tap counts a play and opens the video's page with the user
        String plays = ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.videoPlayCount)).getText().toString();
        // The play text is "播放：N", so the server's page must then show N + 1 plays.
        int counted = Integer.parseInt(plays.replace("播放：", "")) + 1;
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent web = started();
        assertEquals(HTML5Web.class.getName(), web.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        HashMap<String, String> map = (HashMap<String, String>) web.getSerializableExtra("map");
        assertEquals("早班车：周末天气", map.get("title"));
        String url = map.get("url");
        assertTrue(url, url.endsWith("program_video_id=6&userid=1"));
        // The lambda cannot throw a checked exception, so a failed fetch becomes an AssertionError
        // and ends the wait with its cause.
        waitFor("play counted", () -> {
            try {
                // Qualified because this class's own page(OnDemand, int) hides the statically
                // imported page(String).
                return VideoSupport.page(url).contains("播放 " + counted + " 次");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(VideoSupport.page(url).contains("观众：小拉"));

        // an empty category, and a logged-out tap
        pager.setCurrentItem(2);
        waitFor("empty category", () -> "没有找到视频".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf((WebView) o.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("即将上线"));
        // Logged out, a tap on the first category's grid opens Login instead of a video.
        login(null);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(Login.class.getName(), started().getComponent().getClassName());
    }

    /**
     * A ListView with header views wraps its adapter in HeaderViewListAdapter. This returns the
     * data adapter underneath, or null before one is set.
     */
    static ListAdapter rows(PullToRefreshListView l) {
        ListAdapter a = l.getRefreshableView().getAdapter();
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    @Test
    public void programmesSummaryVideosPlayCountAndEmptyStates() throws Exception {
        login("1");
        VideoActivity v = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ListView left = (ListView) v.findViewById(R.id.backLeftListView);
        PullToRefreshListView right = (PullToRefreshListView) v.findViewById(R.id.backRightListView);
        waitFor("programmes and videos", () -> left.getAdapter() != null && rows(right) != null);
        assertEquals(3, left.getAdapter().getCount());
        assertEquals("都市早班车", ((TextView) v.findViewById(R.id.programName)).getText().toString());
        // The web view layout holds exactly one child.
        assertEquals(1, ((ViewGroup) v.findViewById(R.id.webviewLayout)).getChildCount());
        v.findViewById(R.id.programIntroduction).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.introductionLayout).getVisibility());

        left.performItemClick(left.getAdapter().getView(1, null, left), 1, 1);
        waitFor("programme 2 videos", () -> rows(right).getCount() == 2);
        assertEquals("笑啦剧场", ((TextView) v.findViewById(R.id.programName)).getText().toString());
        ListView rl = right.getRefreshableView();
        View row = rows(right).getView(0, null, rl);
        String before = ((TextView) row.findViewById(R.id.videoPlayCount)).getText().toString();
        // Position 1 is used because the pull-to-refresh header holds position 0, while getView
        // takes the unwrapped data index 0.
        rl.performItemClick(row, 1, 0);
        Intent web = started();
        assertEquals(WebVideo.class.getName(), web.getComponent().getClassName());
        HashMap<?, ?> map = (HashMap<?, ?>) web.getSerializableExtra("map");
        // type is stored as an Integer, hence the comparison with 0.
        assertEquals(0, map.get("type"));
        assertTrue(VideoSupport.page((String) map.get("url")).contains("笑啦剧场 第二集 相亲"));
        int n = Integer.parseInt(before.replace("播放：", ""));
        // The row's shown count goes up by one once the play is recorded.
        waitFor("count shown", () -> ((TextView) rows(right).getView(0, null, rl).findViewById(R.id.videoPlayCount))
                .getText().toString().equals("播放：" + (n + 1)));

        // a programme without videos: the retry sign; logged out: Login
        left.performItemClick(left.getAdapter().getView(2, null, left), 2, 2);
        // A programme without videos hides the list (INVISIBLE, not GONE) and shows the retry
        // sign. Choosing programme 2 again brings the list back.
        waitFor("no videos", () -> v.findViewById(R.id.noRightData).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, right.getVisibility());
        left.performItemClick(left.getAdapter().getView(1, null, left), 1, 1);
        waitFor("videos again", () -> right.getVisibility() == View.VISIBLE);
        login(null);
        rl.performItemClick(rows(right).getView(0, null, rl), 1, 0);
        assertEquals(Login.class.getName(), started().getComponent().getClassName());
    }
}
