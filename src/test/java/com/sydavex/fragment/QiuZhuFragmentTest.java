/*
 * Drives HelpLadyActivity opened with type 1 against the stub server: submitting a help request
 * with a picture and a video, listing the user's own requests with pull-down and pull-up paging,
 * recovering when loads fail, and the hotline and login gates for a logged-out user. The static
 * helpers open the screen once its categories have loaded, answer a media picker with a file, and
 * read the my-requests list counting data rows only. The stub.down system property is set to a
 * path whose requests are expected to fail and is cleared afterwards.
 */
package com.sydavex.fragment;

import static com.sydavex.ui.PostSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydavex.TestUtil;
import com.sydavex.app.AppContext;
import com.sydavex.commons.PrefUtils;
import com.sydavex.ui.HelpLadyActivity;
import com.sydavex.ui.Login;
import com.sydavex.ui.LoginHelper;
import com.sydavex.ui.R;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Help requests (HelpLadyActivity type 1): asking, my requests, the hotline. */
@RunWith(RobolectricTestRunner.class)
public class QiuZhuFragmentTest {
    @BeforeClass
    public static void server() {
        TestUtil.start();
    }

    /**
     * A spinner holding three entries is taken as the sign that the category list has arrived;
     * until then the form cannot be filled.
     */
    static HelpLadyActivity open() {
        HelpLadyActivity a = Robolectric.buildActivity(HelpLadyActivity.class, new Intent().putExtra("type", 1))
                .setup().get();
        waitFor("categories", () -> a.findViewById(R.id.sp_select) != null
                && ((Spinner) a.findViewById(R.id.sp_select)).getCount() == 3);
        return a;
    }

    /**
     * Clicks the add button, then hands the file to answer for the picker that click opened.
     */
    static void pick(Activity a, int view, File f) throws Exception {
        a.findViewById(view).performClick();
        answer(a, f);
    }

    static ListView mine(Activity a) {
        // getRefreshableView gives the inner ListView, which holds the adapter and the header and
        // footer views.
        return ((PullToRefreshListView) a.findViewById(R.id.lv_my_qiuzhu)).getRefreshableView();
    }

    static boolean mineShows(Activity a, int count, int pos, String content) {
        ListView l = mine(a);
        // Header and footer views are subtracted so count means data rows, and pos is shifted past
        // the headers for the same reason: with one header and one footer, an adapter count of 12
        // means 10 requests.
        return l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == count
                && content.equals(text(row(l, pos + l.getHeaderViewsCount()), R.id.tv_my_qiuzhu_content));
    }

    @Test
    public void askForHelpThenMyRequests() throws Exception {
        Media.install();
        LoginHelper.loginNewUser();
        String uid = ((AppContext) RuntimeEnvironment.getApplication()).user.getId();
        HelpLadyActivity a = open();
        Spinner sp = a.findViewById(R.id.sp_select);
        // Position 1 is the first real category; position 0 is the unselected choice the form
        // resets to, as checked after the upload.
        assertEquals("消费维权", sp.getItemAtPosition(1));
        sp.setSelection(1);
        // nanoTime makes the text unique, so the list checks find this request and no earlier one.
        String text = "买到假货" + System.nanoTime();
        ((EditText) a.findViewById(R.id.et_describe)).setText(text);
        a.findViewById(R.id.btn_qiuzhu_submit).performClick();
        // Category and text alone are refused until a picture is chosen.
        assertEquals("请选择图片", toast());

        // a video whose provider gives no file path is not taken
        a.findViewById(R.id.iv_add_video).performClick();
        // Answers the video picker with a content URI that resolves to no file.
        Shadows.shadowOf(a).receiveResult(Shadows.shadowOf(a).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/none")));
        pick(a, R.id.iv_add_image, png(new File(a.getCacheDir(), "receipt.png")));
        pick(a, R.id.iv_add_video, png(new File(a.getCacheDir(), "shop.mp4")));
        a.findViewById(R.id.btn_qiuzhu_submit).performClick();
        // The upload runs in the background; its success toast marks the end.
        waitFor("upload", () -> "上传成功".equals(toast()));
        assertEquals("", ((EditText) a.findViewById(R.id.et_describe)).getText().toString());
        assertEquals(0, sp.getSelectedItemPosition());
        // the form is cleared, files too: a second submit asks for a picture again
        a.findViewById(R.id.btn_qiuzhu_submit).performClick();
        assertEquals("请选择图片", toast());

        // my requests: the new one, awaiting review, with both attachments counted
        ((RadioButton) a.findViewById(R.id.btn_right)).setChecked(true);
        // Switching to the right tab loads my requests; a fresh user must have exactly the one
        // just submitted.
        waitFor("my requests", () -> mineShows(a, 1, 0, text));
        assertEquals("待审核", text(row(mine(a), mine(a).getHeaderViewsCount()), R.id.btn_state1));
        // Two attachments, the picture and the real video; the content URI answered earlier is not
        // counted.
        assertEquals("2", text(row(mine(a), mine(a).getHeaderViewsCount()), R.id.tv_fujian_count));

        // Eleven more requests posted straight to the server make twelve, more than one page.
        for (int i = 0; i < 11; i++) {
            post("/qiuzhu/qiuzhu", "user_id", uid, "qiuzhu_type_id", "3", "content", "more" + i, "phone_number", "1");
        }
        pull(a.findViewById(R.id.lv_my_qiuzhu), false);
        // Pull down reloads the first page: 10 rows, newest first, so the last one posted (more10)
        // is on top.
        waitFor("pull down", () -> mineShows(a, 10, 0, "more10"));
        pull(a.findViewById(R.id.lv_my_qiuzhu), true);
        // Pull up appends the next page: 12 rows, with the form's request, the oldest, last at
        // index 11.
        waitFor("pull up", () -> mineShows(a, 12, 11, text));
    }

    /** Failed loads end the wait and leave the form and my requests usable. */
    @Test
    public void whenTheServerFails() throws Exception {
        LoginHelper.loginNewUser();
        String uid = ((AppContext) RuntimeEnvironment.getApplication()).user.getId();
        try {
            // The category list fails to load, so no type can be chosen and submit stops at the
            // type check.
            System.setProperty("stub.down", "/qiuzhutype/list");
            HelpLadyActivity a = Robolectric.buildActivity(HelpLadyActivity.class, new Intent().putExtra("type", 1))
                    .setup().get();
            a.findViewById(R.id.btn_qiuzhu_submit).performClick();
            assertEquals("请选择求助类型", toast());

            // Moves the failure to the my-requests list while the screen stays open.
            System.setProperty("stub.down", "/qiuzhu/myQiuzhuList");
            ((RadioButton) a.findViewById(R.id.btn_right)).setChecked(true);
            PullToRefreshListView list = a.findViewById(R.id.lv_my_qiuzhu);
            // Pull up with nothing loaded must still end the refreshing state.
            pull(list, true);
            waitFor("pull up on nothing", () -> !list.isRefreshing());
            pull(list, false);
            // A failed pull down must both stop refreshing and report the network failure.
            waitFor("failed pull down", () -> !list.isRefreshing() && "网络连接失败".equals(toast()));

            System.clearProperty("stub.down");
            // With the server answering again, the next pull down shows the single request just
            // posted.
            post("/qiuzhu/qiuzhu", "user_id", uid, "qiuzhu_type_id", "3", "content", "first", "phone_number", "1");
            pull(list, false);
            waitFor("pull down", () -> mineShows(a, 1, 0, "first"));
        } finally {
            // Cleared in finally as well, so a failed assertion cannot leave the path failing for
            // later tests.
            System.clearProperty("stub.down");
        }
    }

    @Test
    public void hotlineDiallerAndLoginGates() throws Exception {
        // Logged out: the hotline still works, while submit and the my-requests tab send the user
        // to Login.
        PrefUtils.putCacheLoginState(false);
        HelpLadyActivity a = open();
        // The hotline row calls directly, while the title's right button only opens the dialler.
        a.findViewById(R.id.ll_call_up).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-55501234", call.getDataString());
        a.findViewById(R.id.right).performClick();
        assertEquals(Intent.ACTION_DIAL, next().getAction());

        a.findViewById(R.id.btn_qiuzhu_submit).performClick();
        assertEquals(Login.class.getName(), nextClass());
        ((RadioButton) a.findViewById(R.id.btn_right)).setChecked(true);
        assertEquals(Login.class.getName(), nextClass());
    }
}
