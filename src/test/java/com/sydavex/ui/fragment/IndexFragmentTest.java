package com.sydavex.ui.fragment;

import static com.sydavex.ui.PostSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sydavex.TestUtil;
import com.sydavex.app.AppContext;
import com.sydavex.bean.User;
import com.sydavex.commons.PrefUtils;
import com.sydavex.ui.*;

import java.time.Duration;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page (MainActivity's Home tab) from user/topic. */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {
    @BeforeClass
    public static void server() {
        TestUtil.start();
    }

    /** A tap on the first banner once the pager has settled (a frame ends the roll's scroll). */
    static void tapBanner(ViewPager p) {
        p.computeScroll();
        p.setCurrentItem(1, false);
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> web() {
        Intent i = next();
        assertEquals(HTML5Web.class.getName(), i.getComponent().getClassName());
        return (Map<String, Object>) i.getSerializableExtra("map");
    }

    static void opens(Activity m, int id, Class<?> screen) {
        m.findViewById(id).performClick();
        assertEquals(screen.getName(), nextClass());
    }

    @Test
    public void homePage() throws Exception {
        PrefUtils.putCacheLoginState(false);
        Activity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = m.findViewById(R.id.lv_yueba);
        waitFor("integrate list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("周末去哪儿：城郊赏梅路线", text(row(list, 0), R.id.tv_title2));
        while (next() != null) ;

        // the page opens at its top, the banner first, though the list below has rows
        assertEquals(0, ((com.handmark.pulltorefresh.library.PullToRefreshScrollView) m.findViewById(R.id.ssv_index))
                .getRefreshableView().getScrollY());

        // the banner: three pages between two copies, one dot each, rolling on its own
        ViewPager pager = m.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) m.findViewById(R.id.ll_point)).getChildCount());
        assertEquals(1, pager.getCurrentItem());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
        assertEquals(2, pager.getCurrentItem());

        // logged out: the gates
        tapBanner(pager);
        assertEquals(Login.class.getName(), nextClass());
        row(list, 0).performClick();
        assertEquals(Login.class.getName(), nextClass());
        for (int id : new int[] {R.id.ad1, R.id.ll_ctjc, R.id.ll_yybnl, R.id.ll_yytjy, R.id.ll_yxl, R.id.ll_sqyh}) {
            opens(m, id, Login.class);
        }
        opens(m, R.id.ll_lszx, LawyerAskActivity.class);
        opens(m, R.id.ll_zb, Live.class);
        opens(m, R.id.ll_jmdb, OnDemand.class);

        LoginHelper.loginNewUser();
        User u = ((AppContext) RuntimeEnvironment.getApplication()).user;
        String who = "&userid=" + u.getId() + "&phone=" + u.getMobile_phone_number();
        int[] ids = {R.id.ll_ctjc, R.id.ll_yybnl, R.id.ll_yytjy, R.id.ll_yxl, R.id.ll_sqyh};
        Class<?>[] to = {CraftsmanWeb.class, BespeakHelpActivity.class, BespeakMediatorActivity.class, ShakeActivity.class,
                BusinessArea.class};
        for (int i = 0; i < ids.length; i++) opens(m, ids[i], to[i]);

        tapBanner(pager); // the first banner is type 7
        Map<String, Object> map = web();
        assertEquals("http://api.example:9080/app/mobile/integrate?id=13" + who, map.get("url"));
        assertEquals("笑啦", map.get("title"));

        // tiles by adlist type and sort: type 0 sort 1 -> ad1, type 1 sort 1 -> ad5, other type sort 1 -> hengfu1
        m.findViewById(R.id.ad1).performClick();
        map = web();
        assertEquals("新春年货节", map.get("title"));
        assertEquals("http://api.example:9080/app/mobile/ad/page?id=1" + who, map.get("url"));
        assertTrue(get((String) map.get("url")).contains("新春年货节"));
        m.findViewById(R.id.ad5).performClick();
        assertEquals("社区团购", web().get("title"));
        m.findViewById(R.id.hengfu1).performClick();
        assertEquals("城市马拉松报名", web().get("title"));

        row(list, 1).performClick();
        map = web();
        assertEquals("http://api.example:9080/app/mobile/integrate?id=12" + who, map.get("url"));
        assertTrue(get((String) map.get("url")).contains("老街美食地图"));

        // pull to refresh loads it again
        pull(m.findViewById(R.id.ssv_index), false);
        waitFor("reloaded", () -> !((com.handmark.pulltorefresh.library.PullToRefreshScrollView) m
                .findViewById(R.id.ssv_index)).isRefreshing());
        assertEquals(3, ((LinearLayout) m.findViewById(R.id.ll_point)).getChildCount());
        assertEquals(3, list.getAdapter().getCount());

        // no network: the toast instead of the page
        shadowOf((ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        m.findViewById(R.id.ad1).performClick();
        assertEquals("网络连接失败，请检查网络设置", toast());
        assertNull(next());
    }
}
