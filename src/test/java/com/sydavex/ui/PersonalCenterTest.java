/*
 * Checks the account screens under Robolectric: the main screen's More tab, the empty message,
 * report and collection screens, the order web page, the older personal centre AccoutManage with
 * its tabs, the start-mode setting, and the floating icon's popup with its daily quiz. Most checks
 * click a view and read which activity was started through next(), which idles the main looper and
 * names the intent's class without its package. Tests that need an account call
 * LoginHelper.loginNewUser(), and those using the popup build Start first, since the floating icon
 * and popup live on the application object.
 */
package com.sydavex.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydavex.TestUtil;
import com.sydavex.app.AppContext;
import com.sydavex.commons.PrefUtils;
import com.sydavex.fragment.NullFragment;
import com.sydavex.fragment.SettingFragment;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** More tab, empty screens, orders, the older personal centre, the floating popup, the daily quiz. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
    /**
     * The application cast to AppContext, so tests can read and set user, floatView, popWind and
     * ispoped directly.
     */
    AppContext app;

    @Before
    public void setUp() {
        // Runs before every test; the server keeps state across tests, so logged-in tests register
        // a new user each time.
        TestUtil.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    String opened(Activity a, int id) {
        // Clicks one view and names the screen it started, or null if it started none.
        a.findViewById(id).performClick();
        return next();
    }

    /** The next activity started, by its simple name. */
    String next() {
        // Idling first lets activity starts posted to the main looper reach the recorded list.
        shadowOf(getMainLooper()).idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        // The greedy pattern strips everything up to the last dot: com.sydavex.ui.Login becomes
        // Login.
        return i == null ? null : i.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    MainActivity moreTab() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.tabMoreButton).performClick();
        shadowOf(getMainLooper()).idle();
        // Clears whatever setup and the tab switch started, so the first opened() call sees only
        // its own click.
        shadowOf(app).clearNextStartedActivities();
        return m;
    }

    @Test
    public void moreTabLoggedOutAsksToLogIn() {
        MainActivity m = moreTab();
        assertEquals("立即登录", text(m, R.id.nick_name));
        assertEquals("登录后查看笑点", text(m, R.id.smail_count));
        // Each of these rows and the user icon needs an account, so while logged out they all
        // start Login; About does not.
        for (int id : new int[] {R.id.sbMessage, R.id.sbReport, R.id.sbCollection, R.id.sbOrder, R.id.settingBtn, R.id.user_icon}) {
            assertEquals("Login", opened(m, id));
        }
        assertEquals("About", opened(m, R.id.sbAbout));
    }

    @Test
    public void moreTabLoggedInShowsNamePointsAndOpensEachRow() throws Exception {
        LoginHelper.loginNewUser();
        MainActivity m = moreTab();
        // Points are fetched after the tab opens; a new user is expected to have 5, and the wait
        // allows 15 seconds.
        TestUtil.waitUntil("points", 15000, () -> "我的笑点：5".equals(text(m, R.id.smail_count)));
        assertEquals(app.user.getNick_name(), text(m, R.id.nick_name));
        assertEquals("Message", opened(m, R.id.sbMessage));
        assertEquals("MyReport", opened(m, R.id.sbReport));
        assertEquals("MyCollection", opened(m, R.id.sbCollection));
        assertEquals("Myorder", opened(m, R.id.sbOrder));
        // Once logged in, both the nickname and the settings button open Setting.
        assertEquals("Setting", opened(m, R.id.nick_name));
        assertEquals("Setting", opened(m, R.id.settingBtn));
    }

    @Test
    public void messageReportCollectionShowTheirEmptyState() {
        // Each screen is checked for a visible empty-state view, the same title text, and a left
        // button that finishes it.
        for (Class<? extends Activity> c : java.util.Arrays.asList(Message.class, MyReport.class, MyCollection.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            assertEquals(View.VISIBLE, a.findViewById(R.id.noData).getVisibility());
            assertEquals("我的消息", text(a, R.id.title));
            a.findViewById(R.id.left).performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void myOrderLoadsTheShopOrderPageForTheUser() throws Exception {
        LoginHelper.loginNewUser();
        Myorder o = Robolectric.buildActivity(Myorder.class).setup().get();
        assertEquals("我的订单", text(o, R.id.title));
        String url = shadowOf((android.webkit.WebView) o.findViewById(R.id.webview)).getLastLoadedUrl();
        // The trailing & makes the id match as a whole parameter: user 12 would not pass on a URL
        // holding userid=123&.
        assertTrue(url, url.contains("userid=" + app.user.getId() + "&") && url.contains("Orderlist"));
    }

    @Test
    public void olderPersonalCentreShowsProfileMoodTabsAndRows() throws Exception {
        LoginHelper.loginNewUser();
        // Zeroing the cached points makes the later wait prove the screen fetched 5 from the
        // server instead of showing the stored value.
        app.user.setXiaodian("0");
        AccoutManage m = Robolectric.buildActivity(AccoutManage.class).setup().get();
        TestUtil.waitUntil("points", 15000, () -> "5".equals(text(m, R.id.tvSmailCount)));
        assertEquals(app.user.getMobile_phone_number(), text(m, R.id.tvPhone));
        assertEquals(app.user.getNick_name(), text(m, R.id.tvPersonName));
        assertEquals(View.VISIBLE, m.findViewById(R.id.loginLayout).getVisibility());

        // The pen opens the mood dialog and button2 submits it: empty text and a sensitive word
        // are refused, and accepted text shows on the profile and is saved under sign in the
        // account_manage preferences.
        m.findViewById(R.id.imgPersonPen).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Button yes = d.findViewById(R.id.button2);
        yes.performClick();
        assertEquals("请输入心情再提交", ShadowToast.getTextOfLatestToast());
        ((TextView) d.findViewById(R.id.signEdit)).setText("我爱赌博");
        yes.performClick();
        assertEquals("含有敏感词汇...", ShadowToast.getTextOfLatestToast());
        ((TextView) d.findViewById(R.id.signEdit)).setText("今天很开心");
        yes.performClick();
        assertEquals("今天很开心", text(m, R.id.tvPersonSign));
        assertEquals("今天很开心", m.getSharedPreferences("account_manage", 0).getString("sign", ""));

        assertEquals("GiftCard", opened(m, R.id.centerGiftCard));
        assertEquals("Jackpot", opened(m, R.id.centerVouchers));
        assertEquals("MyReport", opened(m, R.id.centerMyReport));
        assertEquals("MyCollection", opened(m, R.id.centerMyCollection));
        m.findViewById(R.id.centerMyOrder).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        // The order row opens a web screen whose map extra carries the order page URL for this
        // user.
        assertTrue(((HashMap<?, ?>) web.getSerializableExtra("map")).get("url").toString().contains("userid=" + app.user.getId()));
        m.findViewById(R.id.ll_Joke).performClick();
        // The joke row passes the current points as the joke extra, 5 here.
        assertEquals("5", shadowOf(app).getNextStartedActivity().getStringExtra("joke"));

        // The message tab swaps a NullFragment into the container and retitles the screen.
        m.findViewById(R.id.tabCenterMessage).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NullFragment);
        assertEquals("我的消息", text(m, R.id.title));

        // The settings tab shows the nickname, and its edit row opens EditInfo in EDIT_NAME mode,
        // which starts with the current nickname.
        m.findViewById(R.id.tabCenterSetting).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(app.user.getNick_name(), text(m, R.id.nickname));
        m.findViewById(R.id.editNick).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(Setting.EditType.EDIT_NAME, ((HashMap<?, ?>) edit.getSerializableExtra("map")).get("operation"));
        EditInfo e = Robolectric.buildActivity(EditInfo.class, edit).setup().get();
        assertEquals(app.user.getNick_name(), text(e, R.id.text));
        assertEquals("About", opened(m, R.id.about));
        assertEquals("SetModule", opened(m, R.id.systemEnterModule));
    }

    @Test
    public void olderPersonalCentreLoggedOutSendsEveryRowToLogin() {
        AccoutManage m = Robolectric.buildActivity(AccoutManage.class).setup().get();
        assertEquals(View.VISIBLE, m.findViewById(R.id.unLoginLayout).getVisibility());
        assertEquals("Login", opened(m, R.id.login));
        assertEquals("Register", opened(m, R.id.register));
        for (int id : new int[] {R.id.centerGiftCard, R.id.centerVouchers, R.id.centerMyReport, R.id.centerMyCollection,
                R.id.centerMyOrder, R.id.ll_Joke, R.id.tabCenterSetting}) {
            assertEquals("Login", opened(m, id));
        }
        PrefUtils.putCacheLoginState(true); // logged in as far as the settings tab knows, no user loaded yet
        m.findViewById(R.id.tabCenterSetting).performClick();
        shadowOf(getMainLooper()).idle();
        // With the flag set but app.user still null, the settings tab opens yet each edit row
        // still sends the user to Login.
        for (int id : new int[] {R.id.editHead, R.id.editNick, R.id.editPassword}) {
            assertEquals("Login", opened(m, id));
        }
    }

    @Test
    public void rebuiltScreensShowOneFragmentAtATime() throws Exception {
        LoginHelper.loginNewUser();
        // Recreated after switching tabs, the centre must restore the settings fragment alone
        // rather than add a second one alongside it.
        ActivityController<AccoutManage> centre = Robolectric.buildActivity(AccoutManage.class).setup();
        centre.get().findViewById(R.id.tabCenterSetting).performClick();
        shadowOf(getMainLooper()).idle();
        AccoutManage m = centre.recreate().get();
        assertEquals(1, ((ViewGroup) m.findViewById(R.id.fragment_container)).getChildCount());
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingFragment);
        // The main screens keep hidden fragments in the container, so only visible children are
        // counted; after recreation the first tab is selected again whatever was chosen before.
        for (Class<? extends Activity> c : java.util.Arrays.asList(MainActivity.class, MainNewActivity.class)) {
            ActivityController<? extends Activity> main = Robolectric.buildActivity(c).setup();
            main.get().findViewById(R.id.tabMoreButton).performClick();
            shadowOf(getMainLooper()).idle();
            Activity a = main.recreate().get();
            shadowOf(getMainLooper()).idle();
            ViewGroup box = a.findViewById(R.id.fragment_container);
            int shown = 0;
            for (int i = 0; i < box.getChildCount(); i++) {
                if (box.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
            }
            assertEquals(1, shown);
            assertEquals(R.id.tabIndexButton, ((RadioGroup) a.findViewById(R.id.tabIndicators)).getCheckedRadioButtonId());
        }
    }

    @Test
    public void setModuleSavesTheStartMode() {
        SetModule s = Robolectric.buildActivity(SetModule.class).setup().get();
        // Each button stores its start mode in PrefUtils, and the toast says it applies from the
        // next start.
        s.findViewById(R.id.coolBtn).performClick();
        assertEquals("cool", PrefUtils.getProgramEnter());
        assertEquals("酷炫模式设置成功，下次启动生效", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.classicBtn).performClick();
        assertEquals("classic", PrefUtils.getProgramEnter());
    }

    /** The popup's button with this text, after the floating icon (made at start) opened it. */
    View popupButton(String label) {
        // Clicking the floating icon opens the popup; the label search throws AssertionError if no
        // button carries that text, and a child that is not a TextView would throw
        // ClassCastException.
        app.floatView.performClick();
        ViewGroup menu = (ViewGroup) app.popWind.getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (label.equals(((TextView) menu.getChildAt(i)).getText().toString())) return menu.getChildAt(i);
        }
        throw new AssertionError(label);
    }

    @Test
    public void popupHomeAndScanSwitchTheMainScreensTabAsATapDoes() throws Exception {
        Robolectric.buildActivity(Start.class).setup();
        ReflectionHelpers.setStaticField(MainActivity.class, "rg", null); // no main screen yet in this process
        // Another screen is in front, so the popup's scan button has no main screen to switch and
        // starts MainActivity instead.
        Robolectric.buildActivity(CardModelActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        popupButton("扫一扫").performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("MainActivity", next());

        // Logged out with a main screen built, scan needs an account: Login and MainActivity are
        // both started and the tab stays on the index.
        PrefUtils.putCacheLoginState(false);
        app.user = null;
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = m.findViewById(R.id.tabIndicators);
        shadowOf(app).clearNextStartedActivities();
        popupButton("扫一扫").performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Login", next()); // started last, so it shows over the main screen
        assertEquals("MainActivity", next());
        assertEquals(R.id.tabIndexButton, tabs.getCheckedRadioButtonId());

        // Logged in, scan switches the existing main screen to the scan tab and adds scanFragment,
        // and home switches back, as tapping the tabs would.
        LoginHelper.loginNewUser();
        popupButton("扫一扫").performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.tabScanButton, tabs.getCheckedRadioButtonId());
        assertTrue(ReflectionHelpers.<android.support.v4.app.Fragment>getField(m, "scanFragment").isAdded());
        popupButton("首页").performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.tabIndexButton, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void floatingIconTogglesThePopupWhoseButtonsOpenTheirScreens() {
        // Start creates the floating icon on the application; Jackpot is an ordinary screen for it
        // to float over.
        Robolectric.buildActivity(Start.class).setup();
        Robolectric.buildActivity(Jackpot.class).setup();
        assertEquals(View.VISIBLE, app.floatView.getVisibility());
        // The icon toggles: the first click shows the popup and the second hides it and clears
        // ispoped; the shown window is kept in a local so the hide check reads that same window.
        app.floatView.performClick();
        assertTrue(app.popWind.isShowing());
        android.widget.PopupWindow shown = app.popWind;
        app.floatView.performClick();
        assertFalse(shown.isShowing());
        assertFalse(app.ispoped);
        shadowOf(app).clearNextStartedActivities();
        // Each popup button closes the popup and starts its screen; help starts the guide Splash,
        // whose jump button finishes it without starting anything else.
        String[][] cases = {{"首页", "MainActivity"}, {"扫一扫", "MainActivity"}, {"摇一摇", "ShakeActivity"},
                {"个人中心", "AccoutManage"}, {"帮助", "Splash"}};
        for (String[] c : cases) {
            popupButton(c[0]).performClick();
            assertFalse(app.popWind != null && app.popWind.isShowing());
            Intent i = shadowOf(app).getNextStartedActivity();
            assertEquals(c[1], i.getComponent().getClassName().replaceAll(".*\\.", ""));
            if (c[1].equals("Splash")) {
                Activity guide = Robolectric.buildActivity(com.sydavex.ui.guide.Splash.class, i).setup().get();
                guide.findViewById(R.id.jumpButton).performClick();
                assertTrue(guide.isFinishing());
                assertNull(shadowOf(app).getNextStartedActivity());
            }
        }
    }

    void answer(boolean right) {
        // Clears old dialogs and toasts so the waits below see only this round's question and
        // reply.
        ShadowDialog.reset();
        ShadowToast.reset();
        popupButton("口令").performClick();
        // The question loads from the server; the wait ends once a dialog with its answer buttons,
        // ly_btn, is present.
        TestUtil.waitUntil("question", 15000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ly_btn) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.textView1)).getText().toString().endsWith("？"));
        ViewGroup answers = d.findViewById(R.id.ly_btn);
        assertEquals(3, answers.getChildCount());
        for (int i = 0; i < answers.getChildCount(); i++) {
            // Each answer button's tag is a map whose is_right value is 1 for the right answer and
            // 0 for a wrong one, and the first match is clicked.
            if ((right ? "1" : "0").equals(((HashMap<?, ?>) answers.getChildAt(i).getTag()).get("is_right"))) {
                answers.getChildAt(i).performClick();
                return;
            }
        }
    }

    @Test
    public void dailyQuizAsksTodaysQuestionAndCreditsARightAnswerOnce() throws Exception {
        Robolectric.buildActivity(Start.class).setup();
        Robolectric.buildActivity(Jackpot.class).setup();
        // Logged out, the quiz is refused with a toast before any question loads.
        popupButton("口令").performClick();
        assertEquals("请登录后再进行口令", ShadowToast.getTextOfLatestToast());

        LoginHelper.loginNewUser();
        answer(false);
        assertEquals("答案错误", ShadowToast.getTextOfLatestToast());
        shadowOf(app).clearNextStartedActivities();
        // A right answer opens DailyActivity with 10 as the xiaodian extra, and a second right
        // answer the same day is refused, so the points are credited once.
        answer(true);
        TestUtil.waitUntil("points screen", 15000, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent daily = shadowOf(app).getNextStartedActivity();
        assertEquals("DailyActivity", daily.getComponent().getClassName().replaceAll(".*\\.", ""));
        assertEquals("10", daily.getStringExtra("xiaodian"));
        answer(true);
        TestUtil.waitUntil("refusal", 15000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("今天的口令已经答过了", ShadowToast.getTextOfLatestToast());
    }
}
