/*
 * Checks MainActivity's Home tab after TestUtil.start, which runs once for the class. It covers
 * the integrate list and the rolling banner, the Login gate a logged-out user meets, and where
 * each entry, banner, ad tile and list row leads once a new user is logged in. It then checks a
 * pull-to-refresh reload and the toast shown with no network. tapBanner, web and opens each turn a
 * tap into the screen it started, using the statically imported PostSupport helpers.
 */
package com.sydavex.ui.fragment;

import static com.sydavex.ui.PostSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import com.sydavex.widget.LoadingDialog;

import java.time.Duration;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home page (MainActivity's Home tab) from user/topic. */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {
    @BeforeClass
    public static void server() {
        TestUtil.start();
    }

    /** A tap on a banner (1 the first) once the pager has settled (a frame ends the roll's scroll). */
    static void tapBanner(ViewPager p, int item) {
        // Items are numbered with the copies, so items 1 to 3 are the three real pages.
        // setCurrentItem with false jumps without animation, so the tapped point lies on that item
        // straight away.
        p.computeScroll();
        p.setCurrentItem(item, false);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart and with no movement in between, read as
        // a tap and not a swipe.
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> web() {
        // The next started screen must be HTML5Web. Its "map" extra carries the page's title and
        // url.
        Intent i = next();
        assertEquals(HTML5Web.class.getName(), i.getComponent().getClassName());
        // getSerializableExtra returns a Serializable, hence the unchecked cast.
        return (Map<String, Object>) i.getSerializableExtra("map");
    }

    static void opens(Activity m, int id, Class<?> screen) {
        // nextClass is read right after the click, so it names the screen this tap started.
        m.findViewById(id).performClick();
        assertEquals(screen.getName(), nextClass());
    }

    @Test
    public void homePage() throws Exception {
        // The user is logged out, so the gated entries below lead to Login.
        PrefUtils.putCacheLoginState(false);
        Activity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = m.findViewById(R.id.lv_yueba);
        // The list is ready once its adapter holds the 3 integrate rows.
        waitFor("integrate list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // the first load shows the loading dialog until it is answered
        Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog).findFirst().orElse(null);
        assertNotNull(loading);
        assertFalse(loading.isShowing());
        assertEquals("周末去哪儿：城郊赏梅路线", text(row(list, 0), R.id.tv_title2));
        while (next() != null) ;

        // the page opens at its top, the banner first, though the list below has rows
        assertEquals(0, ((com.handmark.pulltorefresh.library.PullToRefreshScrollView) m.findViewById(R.id.ssv_index))
                .getRefreshableView().getScrollY());

        // the banner: three pages between two copies, one dot each, rolling on its own
        ViewPager pager = m.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) m.findViewById(R.id.ll_point)).getChildCount());
        // The pager starts on item 1, the first real page, since item 0 is a copy.
        assertEquals(1, pager.getCurrentItem());
        // After 5200 ms of looper time the roll has moved exactly one page, from item 1 to item 2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
        assertEquals(2, pager.getCurrentItem());

        // logged out: the gates
        tapBanner(pager, 1);
        // Both the banner and the first list row are gated by login.
        assertEquals(Login.class.getName(), nextClass());
        row(list, 0).performClick();
        assertEquals(Login.class.getName(), nextClass());
        // These six entries, ad1 among them, need a login; the three opened next do not.
        for (int id : new int[] {R.id.ad1, R.id.ll_ctjc, R.id.ll_yybnl, R.id.ll_yytjy, R.id.ll_yxl, R.id.ll_sqyh}) {
            opens(m, id, Login.class);
        }
        opens(m, R.id.ll_lszx, LawyerAskActivity.class);
        opens(m, R.id.ll_zb, Live.class);
        opens(m, R.id.ll_jmdb, OnDemand.class);

        // From here on a user is logged in, and that user's id and phone go into the page URLs.
        LoginHelper.loginNewUser();
        User u = ((AppContext) RuntimeEnvironment.getApplication()).user;
        // This suffix is appended to page URLs. For example, ad1 gives the ad page with id=1
        // followed by this suffix, as checked below.
        String who = "&userid=" + u.getId() + "&phone=" + u.getMobile_phone_number();
        int[] ids = {R.id.ll_ctjc, R.id.ll_yybnl, R.id.ll_yytjy, R.id.ll_yxl, R.id.ll_sqyh};
        Class<?>[] to = {CraftsmanWeb.class, BespeakHelpActivity.class, BespeakMediatorActivity.class, ShakeActivity.class,
                BusinessArea.class};
        // The five entries that led to Login now each open the screen at the same index in to.
        for (int i = 0; i < ids.length; i++) opens(m, ids[i], to[i]);

        // each banner (type 7) opens its integrate page
        String[] banners = {"笑啦：本周爆笑段子", "周末去哪儿：城郊赏梅路线", "老街美食地图"};
        // Banner item i+1 shows page i. Every type-7 banner opens HTML5Web titled 笑啦, and fetching
        // its url with get shows that banner's own title.
        for (int i = 0; i < banners.length; i++) {
            tapBanner(pager, i + 1);
            Map<String, Object> map = web();
            assertEquals("笑啦", map.get("title"));
            assertTrue(get((String) map.get("url")).contains(banners[i]));
        }
        Map<String, Object> map;

        // tiles by adlist type and sort: type 0 -> ad1-ad4, type 1 -> ad5-ad10, other types -> hengfu1-2;
        // the offline row (flag 0) for ad3 comes last and is left out
        int[] tiles = {R.id.ad1, R.id.ad2, R.id.ad3, R.id.ad4, R.id.ad5, R.id.ad6, R.id.ad7, R.id.ad8, R.id.ad9,
                R.id.ad10, R.id.hengfu1, R.id.hengfu2};
        String[] titles = {"新春年货节", "家电以旧换新", "冬季暖心团购", "家政服务上门", "社区团购", "周末亲子游", "社区义诊",
                "旧衣回收", "驾校报名优惠", "宠物寄养", "城市马拉松报名", "迎新音乐会"};
        // tiles[i] pairs with titles[i]: each tap opens HTML5Web with that title and a page that
        // contains it.
        for (int i = 0; i < tiles.length; i++) {
            m.findViewById(tiles[i]).performClick();
            map = web();
            assertEquals(titles[i], map.get("title"));
            assertTrue(titles[i], get((String) map.get("url")).contains(titles[i]));
        }
        m.findViewById(R.id.ad1).performClick();
        // This is the exact URL: the ad page for id 1 followed by the user suffix.
        assertEquals("http://api.example:9080/app/mobile/ad/page?id=1" + who, web().get("url"));

        // The second list row opens integrate id 12, the 老街美食地图 entry.
        row(list, 1).performClick();
        map = web();
        assertEquals("http://api.example:9080/app/mobile/integrate?id=12" + who, map.get("url"));
        assertTrue(get((String) map.get("url")).contains("老街美食地图"));

        // pull to refresh loads it again
        pull(m.findViewById(R.id.ssv_index), false);
        // The reload has finished once the scroll view stops refreshing.
        waitFor("reloaded", () -> !((com.handmark.pulltorefresh.library.PullToRefreshScrollView) m
                .findViewById(R.id.ssv_index)).isRefreshing());
        // There are still 3 dots and 3 rows after the reload, so the second load replaced the
        // first rather than adding to it.
        assertEquals(3, ((LinearLayout) m.findViewById(R.id.ll_point)).getChildCount());
        assertEquals(3, list.getAdapter().getCount());

        // no network: the toast instead of the page
        shadowOf((ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        m.findViewById(R.id.ad1).performClick();
        assertEquals("网络连接失败，请检查网络设置", toast());
        // No screen is started when the network is missing.
        assertNull(next());
    }
}
