/*
 * Checks gift cards, points history with its mall link, and vouchers. User 1 has seeded data and
 * user 3401 has none. A null user must send both the gift card and the points screens to Login.
 * Each test logs in through EventSupport.login before it builds its screen.
 */
package com.sydavex.ui;

import static com.sydavex.ui.EventSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sydavex.TestUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Gift cards, points history with the mall, vouchers, for the seeded user 1. */
@RunWith(RobolectricTestRunner.class)
public class GiftJokeTest {
    @BeforeClass
    public static void server() {
        TestUtil.start();
    }

    @Test
    public void giftCardsListAndOpenTheirPage() throws Exception {
        login("1");
        GiftCard g = Robolectric.buildActivity(GiftCard.class).setup().get();
        assertEquals("礼品卡", text(g, R.id.title));
        ListView lv = list(g, R.id.giftListView);
        waitFor("gift cards", () -> count(lv) > 0);
        // The seeded card is in the last row.
        int last = count(lv) - 1;
        View seeded = row(lv, last);
        assertEquals("100元加油礼品卡", text(seeded, R.id.giftName));
        // List positions count the pull-to-refresh header, so adapter row last is list position
        // last + 1.
        lv.performItemClick(seeded, last + 1, last);
        Intent web = started();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        // The started Web screen gets its address in the map extra, and the page behind it must
        // name the card.
        assertTrue(page((String) map(web).get("url")).contains("100元加油礼品卡"));
    }

    @Test
    public void pointsHistoryShowsRowsAndMall() throws Exception {
        login("1");
        Intent i = new Intent(app(), Joke.class).putExtra("joke", "25");
        Joke j = Robolectric.buildActivity(Joke.class, i).setup().get();
        // The balance shown comes from the joke extra.
        assertEquals("25", text(j, R.id.myJokePoint));
        ListView lv = list(j, R.id.jokeListView);
        waitFor("points history", () -> count(lv) >= 2);
        // The oldest entry, the registration bonus, is the last row; its amount and balance are
        // both 20.
        View first = row(lv, count(lv) - 1);
        assertEquals("注册赠送", text(first, R.id.jokeBusinessAct));
        assertEquals("20", text(first, R.id.jokeBusinessAmount));
        assertEquals("20", text(first, R.id.jokeBusinessBalance));
        assertEquals("2026-11-01 09:00:00", text(first, R.id.jokeBusinessTime));
        j.findViewById(R.id.mallBtn).performClick();
        // The mall address carries the logged-in user's id.
        assertEquals("http://app.example:8181/ec-web/login?userid=1", map(started()).get("url"));
    }

    @Test
    public void emptyListsShowNoDataAndLoggedOutGoesToLogin() throws Exception {
        login("3401");
        GiftCard g = Robolectric.buildActivity(GiftCard.class).setup().get();
        Joke j = Robolectric.buildActivity(Joke.class).setup().get();
        waitFor("no gift cards", () -> g.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        waitFor("no points", () -> j.findViewById(R.id.noData).getVisibility() == View.VISIBLE);

        Jackpot v = Robolectric.buildActivity(Jackpot.class).setup().get();
        assertEquals("优惠券", text(v, R.id.title));
        // The voucher screen hides its list and shows noData without any wait.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.jackpotListView).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.noData).getVisibility());

        // With the user cleared, both screens send the user to Login as soon as they are set up.
        app().user = null;
        Robolectric.buildActivity(GiftCard.class).setup();
        assertEquals(Login.class.getName(), startedClass());
        Robolectric.buildActivity(Joke.class).setup();
        assertEquals(Login.class.getName(), startedClass());
    }
}
