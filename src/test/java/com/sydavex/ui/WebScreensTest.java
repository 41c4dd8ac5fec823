/*
 * Opens the app's web screens with the map extra they read (title, url, type) and checks what they
 * load. Robolectric's WebView shadow reads the last url and lets the chrome and view clients be
 * called by hand. The loading dialog must close when progress reaches 100, and sharing is read
 * back from the ShareAction log. Back presses are checked against full-screen video, the web
 * history and finishing. The flash sale screen and fragment are covered too, as is the orders
 * screen, whose links can change its title.
 */
package com.sydavex.ui;

import static com.sydavex.ui.VideoSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydavex.TestUtil;
import com.sydavex.fragment.MiaoShaFragment;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** Web screens, the flash sale and my orders. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Prefix of a programme video page. Tests append the video id and, for HTML5Web, the user id.
     */
    static final String VIDEO_PAGE = "http://api.video-host.example:9080/sydavex/mobile/program/toProgramVideoJsp?program_video_id=";

    @BeforeClass
    public static void server() {
        TestUtil.start();
    }

    /**
     * The map goes in as the "map" extra only when given; screens that build their own url take
     * null.
     */
    static <T extends Activity> T open(Class<T> c, HashMap<String, ?> map) {
        Intent i = new Intent(app(), c);
        if (map != null) i.putExtra("map", map);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    static ShadowWebView web(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id));
    }

    /**
     * A full back press: down, then up.
     */
    static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static String shared() {
        // The newest ShareAction log entry. With none, get(-1) throws and the test fails.
        return ShadowLog.getLogsForTag("ShareAction").get(ShadowLog.getLogsForTag("ShareAction").size() - 1).msg;
    }

    @Test
    public void html5WebShowsPageSharesGoesBackAndPlaysFullScreen() throws Exception {
        login("1");
        HashMap<String, String> map = new HashMap<>();
        map.put("title", "地铁新线");
        map.put("url", VIDEO_PAGE + "1&userid=1");
        map.put("type", "1");
        HTML5Web h = open(HTML5Web.class, map);
        assertEquals("地铁新线", title(h));
        ShadowWebView w = web(h, R.id.webView);
        assertEquals(VIDEO_PAGE + "1&userid=1", w.getLastLoadedUrl());
        assertTrue(page(w.getLastLoadedUrl()).contains("早班车：地铁新线开通"));
        // The loading dialog stays up until the chrome client reports progress 100, which is
        // called here directly.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        w.getWebChromeClient().onProgressChanged((WebView) h.findViewById(R.id.webView), 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        h.findViewById(R.id.right).performClick();
        // The shared text holds the title and ends with the page url.
        assertTrue(shared(), shared().contains("地铁新线") && shared().endsWith(VIDEO_PAGE + "1&userid=1"));

        // an HTML5 video goes full screen; back leaves it, then goes back through the history, then closes
        ((WebChromeClient) w.getWebChromeClient()).onShowCustomView(new View(h), () -> { });
        assertEquals(View.VISIBLE, h.findViewById(R.id.videoLayout).getVisibility());
        assertEquals(View.INVISIBLE, h.findViewById(R.id.nonVideoLayout).getVisibility());
        // The first back only leaves full screen. Then, with history, back calls goBack once and
        // the screen stays open; without history, it finishes.
        back(h);
        assertEquals(View.VISIBLE, h.findViewById(R.id.nonVideoLayout).getVisibility());
        w.setCanGoBack(true);
        back(h);
        assertEquals(1, w.getGoBackInvocations());
        assertFalse(h.isFinishing());
        w.setCanGoBack(false);
        back(h);
        assertTrue(h.isFinishing());

        map.put("type", "2");
        // type "2" hides the share button.
        assertEquals(View.GONE, open(HTML5Web.class, map).findViewById(R.id.right).getVisibility());
    }

    @Test
    public void webWebVideoAndCraftsmanWebLoadTheirPages() throws Exception {
        login("1");
        HashMap<String, String> shop = new HashMap<>();
        shop.put("title", "商城");
        shop.put("url", "http://app.example:8181/ec-web/login?userid=1");
        Web web = open(Web.class, shop);
        assertEquals("商城", title(web));
        // Web shows no share button, and its back press also steps through history.
        assertEquals(View.GONE, web.findViewById(R.id.right).getVisibility());
        ShadowWebView w = web(web, R.id.webview);
        assertTrue(page(w.getLastLoadedUrl()).contains("您好，小拉"));
        w.setCanGoBack(true);
        back(web);
        assertEquals(1, w.getGoBackInvocations());

        HashMap<String, Object> video = new HashMap<>();
        video.put("title", "精彩点播");
        video.put("url", VIDEO_PAGE + "2");
        // Here type is an Integer, unlike the String "1" given to HTML5Web.
        video.put("type", 0);
        WebVideo v = open(WebVideo.class, video);
        assertEquals("精彩点播", title(v));
        assertTrue(page(web(v, R.id.webView).getLastLoadedUrl()).contains("江滩公园改造完成"));
        v.findViewById(R.id.right).performClick();
        assertTrue(shared(), shared().contains("精彩点播"));

        CraftsmanWeb c = open(CraftsmanWeb.class, null);
        assertEquals("达人", title(c));
        String url = web(c, R.id.webview).getLastLoadedUrl();
        // CraftsmanWeb builds this url itself from the logged-in user's id.
        assertEquals("http://shop.host-two.example/jc-ec-web/login?userid=1&oldpage=/userclient/goToIndexPage", url);
        assertTrue(page(url).contains("王师傅：手工竹编"));
    }

    @Test
    public void flashSalePagesWithLoadingDialog() throws Exception {
        // No login here; the fragment url checked below carries no user id.
        MiaoShaActivity a = open(MiaoShaActivity.class, null);
        assertEquals("限时秒杀", title(a));
        // On this screen the share button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.right).getVisibility());
        ShadowWebView w = web(a, R.id.webview);
        assertTrue(page(w.getLastLoadedUrl()).contains("保温杯 秒杀价￥9.90"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        w.getWebChromeClient().onProgressChanged((WebView) a.findViewById(R.id.webview), 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        MiaoShaFragment f = new MiaoShaFragment();
        // executePendingTransactions runs the add now, so the fragment's view exists for the next
        // check.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals("http://api.app.example:8181/ec-web/channel/miaosha",
                shadowOf((WebView) f.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        // The fragment opens its own loading dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the pages asked the web screens to keep the zoom buttons hidden
        HashMap<String, String> map = new HashMap<>();
        map.put("title", "游戏");
        map.put("url", "http://api.example/sydavex/mobile/hudong/toYouxiJsp?user_id=1");
        // Zoom buttons are off in the Web screen's settings.
        assertFalse(((WebView) open(Web.class, map).findViewById(R.id.webview)).getSettings().getDisplayZoomControls());
    }

    @Test
    public void myOrdersShowTheUsersOrders() throws Exception {
        login("1");
        Myorder o = open(Myorder.class, null);
        assertEquals("我的订单", title(o));
        ShadowWebView w = web(o, R.id.webview);
        assertTrue(page(w.getLastLoadedUrl()).contains("土鸡蛋 30枚"));
        w.getWebChromeClient().onProgressChanged((WebView) o.findViewById(R.id.webview), 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Following this link inside the orders page switches the screen's title.
        w.getWebViewClient().shouldOverrideUrlLoading((WebView) o.findViewById(R.id.webview),
                "http://app.example/jc-ec-web/channel/banglvlang?userid=1");
        assertEquals("帮女郎推荐", title(o));
    }
}
