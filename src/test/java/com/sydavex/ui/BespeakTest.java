/*
 * Exercises the helper and mediator booking forms. people() waits for the list of bookable
 * persons, pickDate and pickHour drive the calendar and hour pop-ups with synthetic clicks and
 * touches, fill sets the text fields, and submit returns the toast a tap on confirm brings. book
 * submits one form, waits for BespeakResultActivity, resumes the form and expects it to show the
 * booking as done. refused then submits a second form, opened earlier with the same choices, and
 * expects the result screen with type 1 on every try. The test server is started once for the
 * whole class.
 */
package com.sydavex.ui;

import static com.sydavex.ui.EventSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sydavex.TestUtil;
import com.sydavex.widget.MonthDateView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bookings: a helper or a mediator, on a day and hour picked in the pop-ups. */
@RunWith(RobolectricTestRunner.class)
public class BespeakTest {
    @BeforeClass
    public static void server() {
        TestUtil.start();
    }

    /**
     * Calendar.add rolls the month and year over, so day(-1) on the 1st gives the last day of the
     * previous month.
     */
    static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return c;
    }

    /**
     * Uses the same pattern the date field shows, so the result can be compared with its text.
     */
    static String ymd(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static void touch(View v, float x, float y, int... actions) {
        // Every action is sent at the same point with down and event time 0, so DOWN then UP reads
        // as a tap.
        for (int action : actions) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static View popup() {
        PopupWindow p = shadowOf(app()).getLatestPopupWindow();
        return p.getContentView();
    }

    /** Opens the calendar, moves to the month of the day, taps the day and confirms. */
    static void pickDate(Activity a, Calendar day) {
        a.findViewById(R.id.meet_date).performClick();
        View pop = popup();
        MonthDateView m = (MonthDateView) pop.findViewById(R.id.monthDateView);
        // A fixed 350 by 240 layout gives seven columns 50 px wide and six rows 40 px high, and
        // the touch coordinates below rely on that grid.
        m.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        m.layout(0, 0, 350, 240);
        // Jumping to today first means the month difference below is counted from the month the
        // view then shows.
        pop.findViewById(R.id.tv_today).performClick();
        // The selected month is compared as 1-based, hence the +1 on Calendar.MONTH; for example,
        // a view on January 2025 and a day in December 2024 give -12 + 12 - 1 = -1, so one tap on
        // the left arrow.
        int months = (day.get(Calendar.YEAR) - m.getmSelYear()) * 12 + day.get(Calendar.MONTH) + 1 - m.getmSelMonth();
        for (; months > 0; months--) pop.findViewById(R.id.iv_right).performClick();
        for (; months < 0; months++) pop.findViewById(R.id.iv_left).performClick();
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so this is the day's index in a Sunday-first grid; in a
        // month starting on Wednesday (4), day 10 gives 3 + 9 = 12, that is column 5 and row 1,
        // touched at (275, 60).
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        touch(m, (cell % 7 + 0.5f) * 50, (cell / 7 + 0.5f) * 40, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        pop.findViewById(R.id.date_confirm).performClick();
    }

    /** Opens the hour picker (starting at 14), drags it by steps rows (up = later) and confirms. */
    static void pickHour(Activity a, int steps) {
        a.findViewById(R.id.meet_hour).performClick();
        View pop = popup();
        View pv = pop.findViewById(R.id.minute_pv);
        // One row of the picker is 40 dp, converted to pixels with the screen density.
        float row = 40 * pv.getResources().getDisplayMetrics().density;
        touch(pv, 10, 200, MotionEvent.ACTION_DOWN);
        // Moving the finger up by steps rows scrolls to later hours and a negative value moves to
        // earlier ones, so from 14 a step of 1 gives 15:00, -2 gives 12:00 and -4 gives 10:00.
        touch(pv, 10, 200 - steps * row, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        pop.findViewById(R.id.time_confirm).performClick();
    }

    /**
     * An empty string clears a field, which the validation cases use to leave a value out.
     */
    static void fill(Activity a, String description, String name, String phone, String address) {
        ((EditText) a.findViewById(R.id.meet_description)).setText(description);
        ((EditText) a.findViewById(R.id.meet_name)).setText(name);
        ((EditText) a.findViewById(R.id.meet_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.meet_address)).setText(address);
    }

    static ListView people(Activity a, int n) {
        ListView lv = (ListView) a.findViewById(R.id.lv_help_woman);
        // Waits until the adapter holds exactly n people, as loaded from the server.
        waitFor("people", () -> lv.getAdapter().getCount() == n);
        return lv;
    }

    static String submit(Activity a) {
        // Clears earlier toasts so that the toast returned is the one this submit produced.
        ShadowToast.reset();
        a.findViewById(R.id.confirm).performClick();
        return toast();
    }

    /** Submits, waits for the result screen and comes back to the form, which then shows the booking. */
    static Intent book(ActivityController<? extends Activity> c) {
        c.get().findViewById(R.id.confirm).performClick();
        // Peeking does not consume the intent, so started() can still take it and check its class.
        waitFor("result screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent result = started();
        assertEquals(BespeakResultActivity.class.getName(), result.getComponent().getClassName());
        // Pausing and resuming makes the form load again, after which it shows the stored booking
        // with its confirm button disabled.
        c.pause().resume();
        waitFor("booked", () -> "已预约".equals(text(c.get(), R.id.confirm)));
        assertFalse(c.get().findViewById(R.id.confirm).isEnabled());
        return result;
    }

    /** A form opened before the booking went in: the server refuses it, and each new submit is answered. */
    static void refused(Activity second) {
        // Two rounds show that each new submit is answered again with a failed result, type 1, and
        // that the loading dialog is closed each time.
        for (int i = 0; i < 2; i++) {
            second.findViewById(R.id.confirm).performClick();
            waitFor("refusal", () -> shadowOf(app()).peekNextStartedActivity() != null);
            assertEquals(1, started().getIntExtra("type", -1));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void bookHelperOnPickedDayAndHour() throws Exception {
        LoginHelper.loginNewUser();
        ActivityController<BespeakHelpActivity> c = Robolectric.buildActivity(BespeakHelpActivity.class).setup();
        BespeakHelpActivity a = c.get();
        ListView lv = people(a, 3);
        // Picking the second person checks only that row, which shows the list keeps a single
        // choice.
        lv.performItemClick(null, 1, 0);
        assertTrue(((CheckedTextView) row(lv, 1).findViewById(R.id.choice)).isChecked());
        assertFalse(((CheckedTextView) row(lv, 0).findViewById(R.id.choice)).isChecked());
        Calendar tomorrow = day(1);
        pickDate(a, tomorrow);
        assertEquals(ymd(tomorrow), text(a, R.id.meet_date));
        pickHour(a, 1);
        assertEquals("15:00", text(a, R.id.meet_hour));
        fill(a, "家里老人走失了，需要帮忙寻找。", "王芳", "13812345678", "");
        // This second form gets the same person, day and hour before the first one is booked, so
        // its submit reaches a slot that is already taken.
        BespeakHelpActivity second = Robolectric.buildActivity(BespeakHelpActivity.class).setup().get();
        people(second, 3).performItemClick(null, 1, 0);
        pickDate(second, tomorrow);
        pickHour(second, 1);
        fill(second, "家里老人走失了，需要帮忙寻找。", "王芳", "13812345678", "");
        Intent result = book(c);
        refused(second);
        assertEquals(0, result.getIntExtra("type", -1));
        BespeakResultActivity r = Robolectric.buildActivity(BespeakResultActivity.class, result).setup().get();
        assertEquals("预约成功", text(r, R.id.ico_result));
        assertEquals(ymd(tomorrow), text(a, R.id.meet_date));
        // After booking, the form shows the stored hour with seconds, an empty address as its
        // placeholder text, and only the booked person in the list.
        assertEquals("15:00:00", text(a, R.id.meet_hour));
        assertEquals("未填写", text(a, R.id.meet_address));
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("小芳", text(row(lv, 0), R.id.bespeak_name));
    }

    @Test
    public void helperFormChecksInOrder() throws Exception {
        LoginHelper.loginNewUser();
        BespeakHelpActivity a = Robolectric.buildActivity(BespeakHelpActivity.class).setup().get();
        ListView lv = people(a, 3);
        // Each missing choice is reported in order: person, then date, then hour.
        assertEquals("请选择您要预约的帮女郎!", submit(a));
        lv.performItemClick(null, 0, 0);
        assertEquals("请选择您要预约的日期!", submit(a));
        // Yesterday is accepted by the calendar; only after an hour is picked does submit reject
        // the time, and the date is then moved two days ahead.
        pickDate(a, day(-1));
        assertEquals("您选择您要预约的时间!", submit(a));
        pickHour(a, 0);
        assertEquals("请您选择正确的时间!", submit(a));
        pickDate(a, day(2));
        // Each row is description, name, phone and address, then the expected toast; a
        // 1001-character description, a 7-character name and a 31-character address are each one
        // over a limit.
        String[][] cases = {{"", "", "", "", "请描述您的具体情况!"}, {"长".repeat(1001), "", "", "", "描述详情字数不能超过1000"},
                {"邻居噪音", "", "", "", "请正确输入您的姓名!"}, {"邻居噪音", "欧阳娜娜娜娜娜", "", "", "请正确输入您的姓名!"},
                {"邻居噪音", "王芳", "", "", "请填写您的电话!"}, {"邻居噪音", "王芳", "12345", "", "请填写正确的手机号码"},
                {"邻居噪音", "王芳", "13812345678", "路".repeat(31), "输入的地址字数不能超过30"}};
        for (String[] k : cases) {
            fill(a, k[0], k[1], k[2], k[3]);
            assertEquals(k[4], submit(a));
        }
        // The failure result screen is built straight from an intent with type 1, which hides the
        // notice line.
        Intent failed = new Intent(app(), BespeakResultActivity.class).putExtra("type", 1);
        BespeakResultActivity r = Robolectric.buildActivity(BespeakResultActivity.class, failed).setup().get();
        assertEquals("预约失败", text(r, R.id.ico_result));
        assertEquals(View.GONE, r.findViewById(R.id.tv_notice1).getVisibility());
    }

    @Test
    public void bookMediatorAndNoonTodayIsAccepted() throws Exception {
        LoginHelper.loginNewUser();
        // Saved so that the finally block can restore the default zone for later tests.
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now nine in the morning, so noon today is still ahead
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is kept in -12..11, and UTC hour plus offset is 9: for UTC hour 20, (9 - 20 +
        // 36) % 24 - 12 = -11, so GMT-11; adding 36 keeps the left side positive even at UTC hour
        // 23.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (9 - utcHour + 36) % 24 - 12)));
        try {
            ActivityController<BespeakMediatorActivity> c = Robolectric.buildActivity(BespeakMediatorActivity.class).setup();
            BespeakMediatorActivity a = c.get();
            ListView lv = people(a, 2);
            lv.performItemClick(null, 0, 0);
            pickDate(a, day(0));
            pickHour(a, -2);
            assertEquals("12:00", text(a, R.id.meet_hour));
            fill(a, "与邻居因漏水产生纠纷，希望调解。", "", "", "");
            // Noon today passes the date and time checks, since the error reached is the empty
            // name that follows them.
            assertEquals("请正确输入您的姓名!", submit(a));

            pickDate(a, day(1));
            pickHour(a, -4);
            fill(a, "与邻居因漏水产生纠纷，希望调解。", "李强", "13912345678", "汉阳区钟家村");
            BespeakMediatorActivity second = Robolectric.buildActivity(BespeakMediatorActivity.class).setup().get();
            people(second, 2).performItemClick(null, 0, 0);
            pickDate(second, day(1));
            pickHour(second, -4);
            fill(second, "与邻居因漏水产生纠纷，希望调解。", "李强", "13912345678", "");
            assertEquals(0, book(c).getIntExtra("type", -1));
            refused(second);
            // The booking made for tomorrow is shown with the 10:00 hour picked by four steps
            // down.
            assertEquals("10:00:00", text(a, R.id.meet_hour));
            assertEquals("张建国", text(row(lv, 0), R.id.bespeak_name));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
