/*
 * Tests the events list, the event detail and the sign-up form, with a separate user id in each
 * test. event fills only id, status and type. detail opens the detail screen with that event as
 * the huodong extra, and bar reads the visibility of its bottom join bar. The sign-up test follows
 * one event through form checks, the rules page, a photo pick, the upload, the broadcast that
 * hides the join bar, and the refusal of a second sign-up.
 */
package com.sydavex.ui;

import static com.sydavex.ui.EventSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.sydavex.TestUtil;
import com.sydavex.bean.HuoDong;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowLog;

/** Events: list, detail, sign-up. */
@RunWith(RobolectricTestRunner.class)
public class HuoDongTest {
    @BeforeClass
    public static void server() {
        TestUtil.start();
    }

    static HuoDong event(String id, String status, int type) {
        // Only these three fields are set; the detail tests show that the join bar depends on
        // status and type.
        HuoDong h = new HuoDong();
        h.setId(id);
        h.setStatus(status);
        h.setHuodongType(type);
        return h;
    }

    static HuoDongDetailActivity detail(HuoDong h) {
        Intent i = new Intent(app(), HuoDongDetailActivity.class).putExtra("huodong", h);
        return Robolectric.buildActivity(HuoDongDetailActivity.class, i).setup().get();
    }

    static int bar(Activity a) {
        return a.findViewById(R.id.rl_bottom).getVisibility();
    }

    @Test
    public void eventsShowStatusAndCountAndOpenDetailAfterLogin() throws Exception {
        ActivityController<HuoDongActivity> c = Robolectric.buildActivity(HuoDongActivity.class).setup();
        HuoDongActivity a = c.get();
        ListView lv = list(a, R.id.lv_huodong);
        // Three events come back from the server; row 0 is running with 12 sign-ups and row 2 has
        // ended.
        waitFor("events", () -> count(lv) == 3);
        View first = row(lv, 0), ended = row(lv, 2);
        assertEquals("社区亲子运动会", text(first, R.id.tv_huodong_title));
        assertEquals("进行中", text(first, R.id.btn1));
        assertEquals("已有12人参加", text(first, R.id.tv_count));
        assertEquals("已结束", text(ended, R.id.btn1));
        // logged out, a row and "my events" lead to Login
        first.performClick();
        // While logged out, tapping a row opens Login instead of the detail.
        assertEquals(Login.class.getName(), startedClass());
        a.findViewById(R.id.btn_right).performClick();
        assertEquals(Login.class.getName(), startedClass());

        login("3101");
        // back from Login on "my events": this user has joined none
        c.pause().resume();
        waitFor("my events after login", () -> count(lv) == 0);
        // The row view built before login now opens the detail for event 1.
        first.performClick();
        Intent open = started();
        assertEquals(HuoDongDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", ((HuoDong) open.getSerializableExtra("huodong")).getId());
        // my events: this user has joined none
        Object all = rows(lv);
        a.findViewById(R.id.btn_left).performClick();
        waitFor("all events again", () -> rows(lv) != all);
        a.findViewById(R.id.btn_right).performClick();
        waitFor("my events", () -> count(lv) == 0);
        // turned: the restored tab alone fills the container
        c.recreate();
        // After recreation, the container must hold only the restored tab, not a second copy of
        // it.
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void detailShowsPageAndJoinBar() throws Exception {
        HuoDongDetailActivity ended = detail(event("3", "2", 0));
        // Status 2 hides the join bar, and so does type 1 even while the event is open; status 0
        // with type 0 shows it.
        assertEquals(View.GONE, bar(ended));
        assertEquals(View.GONE, bar(detail(event("2", "0", 1))));

        HuoDongDetailActivity d = detail(event("2", "0", 0));
        assertEquals(View.VISIBLE, bar(d));
        d.findViewById(R.id.rl_bottom).performClick();
        // While logged out, the join bar opens Login.
        assertEquals(Login.class.getName(), startedClass());
        String url = shadowOf((WebView) d.findViewById(R.id.wv_huodong)).getLastLoadedUrl();
        // The web view's last loaded page is fetched directly and must show the event's title.
        assertTrue(page(url).contains("新年书法义写春联"));

        login("3102");
        d = detail(event("2", "0", 0));
        d.findViewById(R.id.rl_bottom).performClick();
        Intent join = started();
        assertEquals(HuoDongJoinActivity.class.getName(), join.getComponent().getClassName());
        // Once logged in, the bar opens the sign-up form for this event's id.
        assertEquals("2", join.getStringExtra("huodongId"));
        d.findViewById(R.id.right).performClick();
        // Sharing is checked through the first message logged under ShareAction, which includes
        // the detail page's address.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.contains("->活动->转发 / " + url));
    }

    @Test
    public void signUpLoadsRegionsChecksFormUploadsAndHidesJoinBar() throws Exception {
        login("3103");
        // This detail screen stays open so it can receive the sign-up broadcast later.
        HuoDongDetailActivity d = detail(event("2", "0", 0));
        Intent i = new Intent(app(), HuoDongJoinActivity.class).putExtra("huodongId", "2");
        HuoDongJoinActivity j = Robolectric.buildActivity(HuoDongJoinActivity.class, i).setup().get();
        Spinner province = j.findViewById(R.id.sp_province), city = j.findViewById(R.id.sp_city),
                area = j.findViewById(R.id.sp_area);
        // Regions load from the server: the default province and city first, then three districts.
        waitFor("districts", () -> area.getAdapter() != null && area.getAdapter().getCount() == 3);
        assertEquals("湖北省", province.getSelectedItem());
        assertEquals("武汉市", city.getSelectedItem());
        province.setSelection(1);
        // Choosing the second province reloads the cities and the districts.
        waitFor("cities of 湖南省", () -> "长沙市".equals(city.getAdapter().getItem(0)) && area.getAdapter().getCount() == 2);

        View submit = j.findViewById(R.id.btn_join_submit);
        // Each submit toasts the first empty field in this order, and that field is then filled
        // for the next round.
        String[][] steps = {{"姓名不能为空", "王小明"}, {"年龄不能为空", "30"}, {"职业不能为空", "教师"}, {"电话不能为空", "13800000000"}};
        int[] fields = {R.id.et_join_name, R.id.et_join_age, R.id.et_join_job, R.id.et_join_phone};
        for (int k = 0; k < fields.length; k++) {
            submit.performClick();
            assertEquals(steps[k][0], toast());
            ((EditText) j.findViewById(fields[k])).setText(steps[k][1]);
        }
        submit.performClick();
        // With every field filled, the form still asks for the rules, which the rules link opens
        // as a Web page.
        assertEquals("请先查看报名规则", toast());
        j.findViewById(R.id.tv_huodong_rule).performClick();
        Intent rules = started();
        assertEquals(Web.class.getName(), rules.getComponent().getClassName());
        assertTrue(page((String) map(rules).get("url")).contains("报名须知"));
        j.findViewById(R.id.rb_girl).performClick();

        // a photo from the gallery
        File photo = File.createTempFile("join", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        j.findViewById(R.id.iv_join_add_image).performClick();
        Intent pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://gallery.example/images/7");
        // The fake cursor answers any query on this URI with the photo's path, so the form can
        // turn the gallery result into a file.
        shadowOf(j.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return photo.getPath();
            }
        });
        Drawable before = ((ImageView) j.findViewById(R.id.iv_join_add_image)).getDrawable();
        shadowOf(j).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The picked photo replaces the add-image drawable.
        assertNotSame(before, ((ImageView) j.findViewById(R.id.iv_join_add_image)).getDrawable());

        ((CheckBox) j.findViewById(R.id.cb_join_rule)).setChecked(true);
        submit.performClick();
        waitFor("sign-up", j::isFinishing);
        assertEquals("报名成功", toast());
        // The detail screen opened earlier hides its join bar when the broadcast arrives.
        waitFor("join bar hidden by the broadcast", () -> bar(d) == View.GONE);

        // the server keeps the sign-up: a new detail screen hides the bar, my events lists it
        HuoDongDetailActivity again = detail(event("2", "0", 0));
        // A new detail screen learns from the server that this user has joined, and hides the bar.
        waitFor("is_joined", () -> bar(again) == View.GONE);
        HuoDongActivity a = Robolectric.buildActivity(HuoDongActivity.class).setup().get();
        ListView lv = list(a, R.id.lv_huodong);
        waitFor("events", () -> count(lv) == 3);
        a.findViewById(R.id.btn_right).performClick();
        // My events now lists this one event, with this user as its only participant.
        waitFor("my events", () -> count(lv) == 1);
        assertEquals("已有1人参加", text(row(lv, 0), R.id.tv_count));

        // a second sign-up is refused
        HuoDongJoinActivity j2 = Robolectric.buildActivity(HuoDongJoinActivity.class, i).setup().get();
        // The same values and the ticked box pass the form checks, but the server refuses the
        // repeat sign-up and the form stays open.
        for (int k = 0; k < fields.length; k++) ((EditText) j2.findViewById(fields[k])).setText(steps[k][1]);
        ((CheckBox) j2.findViewById(R.id.cb_join_rule)).setChecked(true);
        j2.findViewById(R.id.btn_join_submit).performClick();
        waitFor("refusal", () -> "您已报名该活动".equals(toast()));
        assertFalse(j2.isFinishing());
    }
}
