/*
 * Drives the business-area waterfall and one shop's deal detail against the test server. shops
 * walks the view tree for views tagged with a Business, which serves both to count the loaded
 * shops and, through shop, to find one by id. waitFor polls for up to 15 seconds and advances the
 * main looper by 20 ms on each poll, so that delayed posts such as loads and banner rolls get to
 * run. The tests cover a first page of six, paging to eight, a tab change to markets, banners that
 * stop when the detail is destroyed, a detail destroyed before its answer, and a page answer that
 * arrives after a tab change.
 */
package com.sydavex.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sydavex.TestUtil;
import com.sydavex.bean.Business;
import com.sydavex.widget.JazzyViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Business-area deals: shops by tab in the waterfall, paging, and one shop's detail. */
@RunWith(RobolectricTestRunner.class)
public class BusinessAreaTest {

    private static void waitFor(String what, BooleanSupplier done) {
        TestUtil.waitUntil(what, 15000, () -> {
            // idleFor moves the clock forward as well as running posted work, so handlers posted
            // with a delay also fire while polling.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    /** The shop pictures the waterfall shows, found by the Business each carries as tag. */
    private static List<View> shops(View v, List<View> out) {
        // Stops at a tagged view and does not look inside it, so each shop is counted once.
        if (v.getTag() instanceof Business) out.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shops(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static View shop(View waterfall, String id) {
        // Returns null when no loaded shop has the id, which the assertNull checks use to show a
        // shop is absent.
        for (View v : shops(waterfall, new ArrayList<>())) if (((Business) v.getTag()).getId().equals(id)) return v;
        return null;
    }

    @Test
    public void shopsLoadByTabPageOnPullUpAndATapShowsTheDeal() throws Exception {
        TestUtil.start();
        LoginHelper.loginNewUser();
        BusinessArea area = Robolectric.buildActivity(BusinessArea.class).setup().get();
        View waterfall = area.findViewById(R.id.waterfall);
        waitFor("first page of supermarkets", () -> shops(waterfall, new ArrayList<>()).size() == 6);
        // Shop s07 would only come on the second page, so its absence shows the first page holds
        // six.
        assertNull("6 a page", shop(waterfall, "s07"));

        PullToRefreshScrollView scroll = area.findViewById(R.id.scrollView);
        // PULL_FROM_END makes setRefreshing load the next page rather than refresh from the top;
        // the mode is set back to BOTH afterwards.
        scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        scroll.setRefreshing();
        waitFor("next page", () -> shops(waterfall, new ArrayList<>()).size() == 8);
        scroll.setMode(PullToRefreshBase.Mode.BOTH);

        // Cleared so that the intent read after the tap is the one the tap started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shop(waterfall, "s01").performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BusinessAreaDetail.class.getName(), intent.getComponent().getClassName());
        ActivityController<BusinessAreaDetail> shown = Robolectric.buildActivity(BusinessAreaDetail.class, intent).setup();
        BusinessAreaDetail detail = shown.get();
        JazzyViewPager banners = detail.findViewById(R.id.scrollbars);
        LinearLayout pictures = detail.findViewById(R.id.picLayout);
        waitFor("banners", () -> banners.getAdapter() != null);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(1, pictures.getChildCount());
        assertEquals("邻家仓储徐东店", ((TextView) detail.findViewById(R.id.titleBusiness)).getText().toString());
        assertEquals("活动时间：2026-12-01至2026-12-31", ((TextView) detail.findViewById(R.id.timeBusiness)).getText().toString());
        // leaving the deal stops its banners rolling
        shown.pause().stop().destroy();
        // After destroy, six more seconds of looper time leave the current page unchanged, which
        // shows the roll was stopped.
        int page = banners.getCurrentItem();
        for (int i = 0; i < 6; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(page, banners.getCurrentItem());
        }
        // a deal left before its answer shows no banners
        ActivityController<BusinessAreaDetail> left = Robolectric.buildActivity(BusinessAreaDetail.class, intent).create();
        JazzyViewPager unanswered = left.get().findViewById(R.id.scrollbars);
        left.destroy();
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertNull(unanswered.getAdapter());

        // The second tab lists markets, of which three exist.
        area.findViewById(R.id.radioButton2).performClick();
        waitFor("markets", () -> shops(waterfall, new ArrayList<>()).size() == 3);
        assertNotNull(shop(waterfall, "m02"));
    }

    /** A finger pulling the list up from its end. */
    private static void pullUpByHand(PullToRefreshScrollView v) {
        // Scrolling far past the end leaves the view at its bottom, which pull-from-end needs
        // before it reacts.
        v.getRefreshableView().scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 370, 0));
        // The finger goes down at 370 and moves up in 20 px steps to 0, long enough to pass the
        // pull threshold.
        for (int y = 340; y >= 0; y -= 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    @Test
    public void aTabShowsOnlyItsOwnShopsWhenPagingMeetsATabChange() throws Exception {
        TestUtil.start();
        BusinessArea area = Robolectric.buildActivity(BusinessArea.class).setup().get();
        View waterfall = area.findViewById(R.id.waterfall);
        waitFor("first page of supermarkets", () -> shops(waterfall, new ArrayList<>()).size() == 6);
        PostSupport.pull(area.findViewById(R.id.scrollView), true);
        Thread.sleep(1000); // the next page is answered but not yet handled
        // Switching tab while the supermarket page is still unhandled must drop that late page, so
        // s07 never shows among the markets.
        area.findViewById(R.id.radioButton2).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shop(waterfall, "s07"));
        waitFor("markets", () -> shop(waterfall, "m02") != null);
        assertEquals(3, shops(waterfall, new ArrayList<>()).size());

        // after a pull-up by hand, going back to a tab shows that tab's first rows
        PullToRefreshScrollView scroll = area.findViewById(R.id.scrollView);
        pullUpByHand(scroll);
        // Markets have no further page, so the wait is for the refresh to finish rather than for
        // more shops.
        waitFor("no more markets", () -> !scroll.isRefreshing());
        area.findViewById(R.id.radioButton1).performClick();
        waitFor("supermarkets", () -> shop(waterfall, "s01") != null);
        // Going back to supermarkets shows their first six rows again, not the page reached before
        // the switch.
        assertEquals(6, shops(waterfall, new ArrayList<>()).size());
    }
}
