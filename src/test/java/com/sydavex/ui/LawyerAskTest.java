/*
 * Drives the legal-question screens end to end in Robolectric against the stub server that
 * server() starts once per class. It covers the newest and hot lists with paging, the question
 * thread, the ask form with its attachments and checks, the record button's wake lock, and the
 * user's own questions. Static helpers reach into the screens through their views and fragment
 * tags: ask() seeds questions by posting straight to the server, pick() feeds a file through a
 * screen's chooser dialog and result, and voice() registers a fake duration with the media player
 * shadow. Tests that need a user call loginNew() first, so each starts from a fresh account with
 * no questions.
 */
package com.sydavex.ui;

import static com.sydavex.ui.EventSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydavex.TestUtil;
import com.sydavex.app.AppConfig;
import com.sydavex.bean.LawyerInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Legal questions: browse, read, ask, my questions, add detail. */
@RunWith(RobolectricTestRunner.class)
public class LawyerAskTest {
    /**
     * Server endpoint that ask() posts form fields to, so a test can give the user earlier
     * questions without driving the form.
     */
    static final String ASK = "http://api.example:9080/sydavex/mobile/lawyerask/addOrAppendLawyerAskInfo";

    @BeforeClass
    public static void server() {
        // Runs once before any test in the class; the server keeps its data between tests, which
        // is why each test that needs a user registers a new one.
        TestUtil.start();
    }

    /**
     * Registers and logs in a brand-new user, then reads the stored user's id back from AppConfig
     * as a number for ask(); a non-numeric saved id would throw NumberFormatException here.
     */
    static long loginNew() throws Exception {
        LoginHelper.loginNewUser();
        return Long.parseLong(AppConfig.getUser(app()).getId());
    }

    /** A question the user asked earlier (made on the server directly); returns its answer. */
    static String ask(long user, String title, String description) throws Exception {
        // Fields are form-encoded by hand: only title and description go through URLEncoder with
        // UTF-8 because they carry Chinese text, while the numeric fields need no escaping.
        String body = "type=0&ask_id=0&is_show=1&userid=" + user + "&title=" + URLEncoder.encode(title, "UTF-8")
                + "&description=" + URLEncoder.encode(description, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(ASK).openConnection();
        // With setDoOutput set, HttpURLConnection sends the request as a POST carrying the body
        // written below.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request and waits for the reply; an HTTP error status
        // of 400 or above throws IOException here instead of returning the error body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static ListView list(Fragment f) {
        // The pull-to-refresh widget wraps the real ListView, and rows and counts are read from
        // that inner view.
        return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_to_refresh_lawyer)).getRefreshableView();
    }

    @SuppressWarnings("unchecked")
    static void pullUp(Fragment f) throws Exception {
        PullToRefreshListView ptr = (PullToRefreshListView) f.getView().findViewById(R.id.pull_to_refresh_lawyer);
        // The listener is private to the library's base class, so reflection fetches it and
        // onPullUpToRefresh is called directly to load the next page without simulating a drag;
        // the unchecked cast is why the warning is suppressed.
        Field l = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        l.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) l.get(ptr)).onPullUpToRefresh(ptr);
    }

    static LawyerInfo item(ListView lv, int i) {
        return (LawyerInfo) rows(lv).getItem(i);
    }

    /** Pulls up until the list says there is no more; every page continues the order. */
    static void pullToEnd(Fragment f, java.util.Comparator<LawyerInfo> order) throws Exception {
        ListView lv = list(f);
        ShadowToast.reset();
        // The toast reset above means the no-more message can only come from this list; the loop
        // stops on that message or after 20 pages, so a list that never ends fails the assertion
        // below instead of hanging.
        for (int page = 0; page < 20 && !"没有更多了！".equals(toast()); page++) {
            int before = count(lv);
            pullUp(f);
            // Each pull must either grow the list or produce the no-more toast, otherwise waitFor
            // fails the test.
            waitFor("next page", () -> count(lv) > before || "没有更多了！".equals(toast()));
        }
        assertEquals("没有更多了！", toast());
        // Checks every adjacent pair across all loaded pages, so a later page that restarts the
        // order fails. For the newest list the comparator is compare(y.id, x.id): ids 9 then 8
        // give compare(8, 9) = -1 and pass, while 8 then 9 give 1 and fail.
        for (int i = 1; i < count(lv); i++) assertTrue(order.compare(item(lv, i - 1), item(lv, i)) <= 0);
    }

    @Test
    public void browseNewestAndHotListsPagedWithoutLogin() throws Exception {
        LawyerAskActivity a = Robolectric.buildActivity(LawyerAskActivity.class).setup().get();
        // the window lays out under the translucent status bar: the title keeps below it
        View decor = a.getWindow().getDecorView();
        // Supplies a 24-pixel top system inset, as if a status bar covered the top of the window,
        // and asks for a new layout so the title's position reflects it.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build());
        decor.requestLayout();
        // Idling the main looper runs the pending inset dispatch and layout before the title's
        // position is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] at = new int[2];
        a.findViewById(R.id.title).getLocationInWindow(at);
        assertTrue("title at y=" + at[1], at[1] >= 24);
        Fragment newest = a.getSupportFragmentManager().findFragmentByTag("new");
        Fragment hot = a.getSupportFragmentManager().findFragmentByTag("hot");
        ListView lv = list(newest);
        // Both tabs load their first page on creation even though only one is shown; five rows
        // each is the first page the stub server returns.
        waitFor("newest", () -> count(lv) == 5 && count(list(hot)) == 5);
        View first = row(lv, 0);
        assertEquals(item(lv, 0).getTitle(), text(first, R.id.title));
        assertEquals(item(lv, 0).getClick_count() + "人浏览", text(first, R.id.click_count));
        // Newest sorts by id, highest first; at least seven rows means at least one page arrived
        // beyond the first five.
        pullToEnd(newest, (x, y) -> Long.compare(y.getId(), x.getId()));
        assertTrue(count(lv) >= 7);

        a.findViewById(R.id.rl_hotest).performClick();
        waitFor("hot tab", () -> hot.isVisible() && !newest.isVisible());
        // Hot sorts by click count, highest first, and once both lists are exhausted they must
        // hold the same number of questions.
        pullToEnd(hot, (x, y) -> Integer.compare(y.getClick_count(), x.getClick_count()));
        assertEquals(count(lv), count(list(hot)));

        ListView hl = list(hot);
        // The position passed counts header rows, so getHeaderViewsCount() is the first data row.
        hl.performItemClick(null, hl.getHeaderViewsCount(), 0);
        Intent open = started();
        assertEquals(LawyerAskDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(item(hl, 0).getTitle(), open.getStringExtra("title"));
        // The default of true makes this check meaningful: it passes only when the list puts
        // isSelf as false explicitly.
        assertFalse(open.getBooleanExtra("isSelf", true));
        // asking needs a login
        a.findViewById(R.id.ask).performClick();
        assertEquals(Login.class.getName(), startedClass());
    }

    static LawyerAskDetailActivity detail(Intent i) {
        // setup() drives the activity through create, start and resume with the given intent
        // before returning it.
        return Robolectric.buildActivity(LawyerAskDetailActivity.class, i).setup().get();
    }

    static ListView thread(Activity d) {
        ListView lv = (ListView) d.findViewById(R.id.lv_lawyer_detail);
        // A null adapter is taken to mean the thread has not loaded yet; the wait ends as soon as
        // one is attached.
        waitFor("thread", () -> lv.getAdapter() != null);
        return lv;
    }

    @Test
    public void readQuestionWithLawyersAnswer() {
        // These are the extras the list would pass; the header shows the count as given, so 88
        // becomes 88人浏览, and the time reformatted as a date-only label.
        Intent i = new Intent(app(), LawyerAskDetailActivity.class).putExtra("id", 3L).putExtra("title", "交通事故对方全责如何索赔")
                .putExtra("count", 88).putExtra("time", "2026-11-25 10:05:00");
        LawyerAskDetailActivity d = detail(i);
        ListView lv = thread(d);
        assertEquals("发布时间 2026年11月25日", text(d, R.id.created_time));
        assertEquals("88人浏览", text(d, R.id.click_count));
        // Three rows: the question first, the lawyer's answer second, and a further row not
        // checked here.
        assertEquals(3, lv.getAdapter().getCount());
        View q = lv.getAdapter().getView(0, null, lv), answer = lv.getAdapter().getView(1, null, lv);
        assertTrue(text(q, R.id.description).startsWith("骑电动车被小轿车撞伤"));
        assertEquals("提交时间：2026年11月25日", text(q, R.id.created_time));
        assertTrue(text(answer, R.id.description).contains("事故认定书"));
        // For someone else's question the bottom button invites a new question, and while logged
        // out it leads to Login.
        assertEquals("我要咨询", text(d, R.id.ask_lawyer));
        d.findViewById(R.id.ask_lawyer).performClick();
        assertEquals(Login.class.getName(), startedClass());
    }

    static File photo() throws Exception {
        // A real JPEG of 64 by 48 pixels, so anything decoding or uploading the picture gets valid
        // image bytes.
        File f = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Picks a file for the form through the screen's own chooser dialog (item 0: the gallery/local file). */
    static void pick(Activity a, View button, Uri file) {
        button.performClick();
        // The button click must have opened an AlertDialog; otherwise getLatestAlertDialog returns
        // an older dialog or null and the pick fails.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The intent the screen started for a result is handed back to receiveResult so the shadow
        // matches it to its request code; the data Uri stands for the chosen file.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
    }

    static View plus(GridView gv) {
        BaseAdapter ad = (BaseAdapter) gv.getAdapter();
        // The last cell of the upload grid is the add tile, so after n picks the adapter holds n +
        // 1 cells, for example 2 after one photo.
        return ad.getView(ad.getCount() - 1, null, gv).findViewById(R.id.iv_content);
    }

    static Uri voice(int millis) throws Exception {
        // The temp file is empty; it becomes readable to the screen only through the media info
        // registered below, keyed by the plain path parsed as a Uri. An unregistered file, like
        // the broken ones in the tests, makes the screen report it cannot read the recording.
        Uri u = Uri.fromFile(File.createTempFile("voice", ".amr"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(u.getPath())),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        return u;
    }

    @Test
    public void askQuestionWithPhotoAndVoiceThenSeeItInMyQuestions() throws Exception {
        // A new user has no questions, so the history list holds exactly the one asked here.
        loginNew();
        NewAskActivity a = Robolectric.buildActivity(NewAskActivity.class).setup().get();
        Fragment form = a.getSupportFragmentManager().findFragmentByTag("ask");
        View v = form.getView();
        GridView gv = (GridView) v.findViewById(R.id.gv_upload);
        ((EditText) v.findViewById(R.id.ask_new_title)).setText("单位拖欠工资");
        ((EditText) v.findViewById(R.id.ask_new_description)).setText("工厂已经两个月没发工资了，该怎么办？");
        // The grid's add tile is used for pictures only after add_photo has been clicked.
        v.findViewById(R.id.add_photo).performClick();
        pick(a, plus(gv), Uri.fromFile(photo()));
        assertEquals("1", text(v, R.id.tv_add_photo));
        // One photo plus the add tile.
        assertEquals(2, gv.getAdapter().getCount());
        // The voice goes through its own button rather than the add tile, and its grid cell then
        // shows the 12000 ms duration as 12.0秒.
        pick(a, v.findViewById(R.id.add_voice), voice(12000));
        assertEquals("12.0秒", text(gv.getAdapter().getView(0, null, gv), R.id.record_time));
        v.findViewById(R.id.ask_lawyer).performClick();
        // Waits for the success toast; the screen then moves to the history tab by itself.
        waitFor("upload", () -> "上传成功，2秒后跳转历史咨询页面！".equals(toast()));
        Fragment history = a.getSupportFragmentManager().findFragmentByTag("history");
        ListView lv = (ListView) history.getView().findViewById(R.id.lv_history);
        // Polls until the history fragment is visible and has loaded the one question.
        waitFor("my questions", () -> history.isVisible() && lv.getAdapter().getCount() == 1);
        View mine = lv.getAdapter().getView(0, null, lv);
        assertEquals("单位拖欠工资", text(mine, R.id.ask_title));
        // The status shown is the one the stub server reports for this question.
        assertEquals("已答复", text(mine, R.id.ask_status));
        // the photo went up as the question's picture
        String pic = item(lv, 0).getPic_url();
        assertTrue(pic.endsWith(".jpg"));
        // pic_url is a server-relative path under the /app prefix; fetching it confirms the upload
        // stored non-empty bytes.
        assertTrue(new URL("http://api.example:9080/app" + pic).openStream().readAllBytes().length > 0);
        // After a successful submit the form is left blank for the next question.
        assertEquals("", text(v, R.id.ask_new_title));
    }

    @Test
    public void askFormChecksInOrderAndFileLimits() throws Exception {
        loginNew();
        NewAskActivity a = Robolectric.buildActivity(NewAskActivity.class).setup().get();
        View v = a.getSupportFragmentManager().findFragmentByTag("ask").getView();
        EditText title = (EditText) v.findViewById(R.id.ask_new_title), desc = (EditText) v.findViewById(R.id.ask_new_description);
        // Each case passes every check before the one it targets, so the toasts prove the checks
        // run in this order: empty title, title over 30 characters (31 here), empty description,
        // description outside 10 to 1000 characters (3 here).
        String[][] cases = {{"", "", "请描述您的问题！"}, {"问".repeat(31), "", "标题字数应该不多于30字！"},
                {"标题", "", "请补充您问题的详细描述！"}, {"标题", "太短了", "您的详细描述字数应该在10-1000之间！"}};
        for (String[] c : cases) {
            title.setText(c[0]);
            desc.setText(c[1]);
            v.findViewById(R.id.ask_lawyer).performClick();
            assertEquals(c[2], toast());
        }
        GridView gv = (GridView) v.findViewById(R.id.gv_upload);
        v.findViewById(R.id.add_photo).performClick();
        // Five photos reach the limit, so the next tap on the add tile only shows the refusal
        // toast.
        for (int i = 0; i < 5; i++) pick(a, plus(gv), Uri.fromFile(photo()));
        plus(gv).performClick();
        assertEquals("您选择的图片不能超过5张！", toast());
        // An empty file with no registered media info cannot be read, 61000 ms is over the 60 s
        // limit, and 3000 ms is accepted, after which a second voice is refused.
        pick(a, v.findViewById(R.id.add_voice), Uri.fromFile(File.createTempFile("broken", ".amr")));
        assertEquals("无法读取您选择的录音", toast());
        pick(a, v.findViewById(R.id.add_voice), voice(61000));
        assertEquals("您选择的录音不能超过60s", toast());
        pick(a, v.findViewById(R.id.add_voice), voice(3000));
        v.findViewById(R.id.add_voice).performClick();
        assertEquals("您只能上传一个录音！", toast());
        File big = File.createTempFile("video", ".mp4");
        try (RandomAccessFile r = new RandomAccessFile(big, "rw")) {
            // 21L << 20 is 21 × 1,048,576 = 22,020,096 bytes, just over the 20 MB limit; setLength
            // makes the file that long without writing the data.
            r.setLength(21L << 20);
        }
        pick(a, v.findViewById(R.id.add_video), Uri.fromFile(big));
        assertEquals("您选择的视频大小超过了20M", toast());
        assertEquals(0, gv.getAdapter().getCount());
    }

    static void cancelTouch(View v) {
        // An ACTION_CANCEL at time 0 and position 0,0; the record button must accept a cancel that
        // arrives with no touch begun.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    @Test
    public void recordButtonCancelledUnusedAndLeftWhileRecording() throws Exception {
        loginNew();
        ActivityController<NewAskActivity> c = Robolectric.buildActivity(NewAskActivity.class).setup();
        View rec = c.get().getSupportFragmentManager().findFragmentByTag("ask").getView().findViewById(R.id.recording);
        cancelTouch(rec);
        // A long click starts recording, which holds a wake lock until the screen releases it.
        rec.performLongClick();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Leaving the screen while still recording must release the lock; the check reads the
        // latest lock the power manager shadow saw.
        c.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void myQuestionsShowStatusAndClosedNotice() throws Exception {
        long me = loginNew();
        // Three questions are seeded on the server; the list shows the last one asked at row 0, as
        // the notice checked below confirms.
        ask(me, "邻居占用楼道", "邻居把杂物堆在楼道里，劝说也不听。");
        ask(me, "公司拖欠工资", "公司已经三个月没发工资了，怎么维权？");
        ask(me, "赌球输了钱", "朋友拉我赌球输了钱，现在被催债。");
        NewAskActivity a = Robolectric.buildActivity(NewAskActivity.class).setup().get();
        // In this activity rl_hotest switches to the history tab.
        a.findViewById(R.id.rl_hotest).performClick();
        ListView lv = (ListView) a.getSupportFragmentManager().findFragmentByTag("history").getView().findViewById(R.id.lv_history);
        waitFor("my questions", () -> lv.getAdapter().getCount() == 3);
        // Row 0 is closed, row 1 answered and row 2 still awaiting a reply, as the stub server
        // reports them.
        String[] status = {"已关闭", "已答复", "待答复"};
        for (int i = 0; i < 3; i++) assertEquals(status[i], text(lv.getAdapter().getView(i, null, lv), R.id.ask_status));

        lv.performItemClick(null, 0, 0);
        LawyerAskDetailActivity d = detail(started());
        ListView t = thread(d);
        assertEquals("我的咨询", text(d, R.id.title));
        // Opened from the user's own list, the detail screen titles itself as the user's question
        // and hides the rl_click block.
        assertEquals(View.GONE, d.findViewById(R.id.rl_click).getVisibility());
        // The closing notice is the thread's last row, carrying the refusal reason.
        View notice = t.getAdapter().getView(t.getAdapter().getCount() - 1, null, t);
        assertEquals("温馨提示：由于您的问题涉及赌博等违法活动，该提问已被关闭。", text(notice, R.id.refuse_reason));
    }

    @Test
    public void addDetailToMyQuestionAndSeeItInTheThread() throws Exception {
        long me = loginNew();
        // One seeded question, whose thread starts with two rows.
        ask(me, "没签劳动合同", "入职半年了公司一直不签劳动合同。");
        NewAskActivity a = Robolectric.buildActivity(NewAskActivity.class).setup().get();
        a.findViewById(R.id.rl_hotest).performClick();
        ListView lv = (ListView) a.getSupportFragmentManager().findFragmentByTag("history").getView().findViewById(R.id.lv_history);
        waitFor("my questions", () -> lv.getAdapter().getCount() == 1);
        lv.performItemClick(null, 0, 0);
        LawyerAskDetailActivity d = detail(started());
        ListView t = thread(d);
        assertEquals(2, t.getAdapter().getCount());
        // For the user's own question the bottom button offers to add detail and starts
        // AddAskActivity for a result.
        assertEquals("我要追加", text(d, R.id.ask_lawyer));
        d.findViewById(R.id.ask_lawyer).performClick();
        // Building AddAskActivity from that started intent gives it the question's title and
        // whatever extras the detail screen passed.
        Intent add = shadowOf(d).getNextStartedActivityForResult().intent;
        AddAskActivity form = Robolectric.buildActivity(AddAskActivity.class, add).setup().get();
        assertEquals("没签劳动合同", text(form, R.id.talk_title));
        // The add-detail form has the same record button and voice checks as the ask form.
        cancelTouch(form.findViewById(R.id.recording));
        pick(form, form.findViewById(R.id.add_voice), Uri.fromFile(File.createTempFile("broken", ".amr")));
        assertEquals("无法读取您选择的录音", toast());
        EditText desc = (EditText) form.findViewById(R.id.ask_new_description);
        // Four characters fail the same 10 to 1000 length rule as the ask form.
        desc.setText("太短");
        form.findViewById(R.id.ask_lawyer).performClick();
        assertEquals("您的详细描述字数应该在10-1000之间！", toast());
        desc.setText("补充：公司还拖欠了两个月工资没发。");
        form.findViewById(R.id.ask_lawyer).performClick();
        // A successful append finishes the form with RESULT_OK; polling isFinishing waits out the
        // server round trip.
        waitFor("append", () -> form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The two activities were built separately, so the form's result has to be delivered to
        // the detail screen by hand, which makes it reload the thread.
        shadowOf(d).receiveResult(add, Activity.RESULT_OK, null);
        // Two rows become four: the appended detail lands at row 1 after the question, and the
        // server's new reply at row 2.
        waitFor("reloaded thread", () -> t.getAdapter().getCount() == 4);
        assertEquals("补充：公司还拖欠了两个月工资没发。", text(t.getAdapter().getView(1, null, t), R.id.description));
        assertTrue(text(t.getAdapter().getView(2, null, t), R.id.description).contains("劳动监察"));
    }
}
