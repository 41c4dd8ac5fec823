/*
 * Checks the shop tab for a login that comes after MainActivity is built: login(null) runs before
 * setup and login("1") after it. The fragment, read by reflection, loads the shop login URL for
 * the current user into its WebView. Its loading dialog closes at progress 100, and its title
 * follows the URLs passed through the WebView client. After the user changes and the tab is opened
 * again, the fragment loads the new user's shop.
 */
package com.sydavex.ui.fragment;

import static com.sydavex.ui.VideoSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.sydavex.TestUtil;
import com.sydavex.ui.MainActivity;
import com.sydavex.ui.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The shop tab, for a user who logged in after the start. */
@RunWith(RobolectricTestRunner.class)
public class SeckillFragmentTest {
    @Test
    public void shopTabShowsTheUsersShopAndItsTitleFollowsThePage() throws Exception {
        TestUtil.start();
        login(null);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        login("1");
        m.findViewById(R.id.tabSeckillButton).performClick();
        // The fragment is read from MainActivity's seckillFragment field by reflection.
        Field f = MainActivity.class.getDeclaredField("seckillFragment");
        f.setAccessible(true);
        SeckillFragment s = (SeckillFragment) f.get(m);
        // Waits until the fragment has its WebView, that is, until the tab has been shown.
        waitFor("shop tab shown", () -> s.wView != null);
        TextView title = (TextView) s.getView().findViewById(R.id.title);
        assertEquals("商城", title.getText().toString());
        ShadowWebView w = shadowOf(s.wView);
        // The shop opens on the login URL for user 1.
        assertEquals("http://shop.example/ec-web/login?userid=1", w.getLastLoadedUrl());
        assertTrue(page(w.getLastLoadedUrl()).contains("<h2>小拉商城</h2><p>您好，小拉</p>"));
        // The loading dialog stays shown until progress 100 is reported through the chrome client.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        w.getWebChromeClient().onProgressChanged(s.wView, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String sale = "http://shop.example/ec-web/channel/seckill?userid=1";
        // Called the way the WebView would call it on a link. The fragment loads the URL and sets
        // the title from it.
        w.getWebViewClient().shouldOverrideUrlLoading(s.wView, sale);
        assertEquals("限享秒杀", title.getText().toString());
        assertEquals(sale, w.getLastLoadedUrl());
        assertTrue(page(sale).contains("保温杯"));
        // The order list URL gives the title 我的订单.
        w.getWebViewClient().shouldOverrideUrlLoading(s.wView, "http://shop.example/ec-web/site/mobile/Orderlist_JCEC?userid=1");
        assertEquals("我的订单", title.getText().toString());

        // another user logs in: the tab opens that user's shop
        m.findViewById(R.id.tabIndexButton).performClick();
        login("2");
        m.findViewById(R.id.tabSeckillButton).performClick();
        // The tab has followed the new user once its last URL carries userid=2.
        waitFor("second user's shop", () -> "http://shop.example/ec-web/login?userid=2".equals(shadowOf(s.wView).getLastLoadedUrl()));
    }
}
