/*
 * Exercises the live TV screens under Robolectric against the stub server: Live shows the stream
 * and schedule, LiveActivity adds a comment panel, and Player plays full screen and reports its
 * position back. rows() and rowText() read list rows past any header the pull-to-refresh list
 * adds. leaveTwice() ends each screen test by checking that nothing stays scheduled on the main
 * looper once the screen is left, and waiting and tapping come from VideoSupport.
 */
package com.sydavex.ui;

import static android.os.Looper.getMainLooper;
import static com.sydavex.ui.VideoSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydavex.TestUtil;
import com.sydavex.bean.Program;
import com.sydavex.bean.Video;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live TV with the schedule (Live), schedule and comments (LiveActivity), full screen (Player). */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    @BeforeClass
    public static void server() {
        TestUtil.start();
    }

    static ListAdapter rows(ListView l) {
        ListAdapter a = l.getAdapter();
        // PullToRefreshListView adds header views, so its adapter is a HeaderViewListAdapter;
        // unwrapping it makes index 0 the first data row instead of a header.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static String rowText(ListView l, int i, int id) {
        // Builds the row fresh with no convertView and reads one TextView, so the value comes from
        // the adapter's data rather than what is on screen.
        return ((TextView) rows(l).getView(i, null, l).findViewById(id)).getText().toString();
    }

    /** Leaves the screen, back and away again: the half-minute on-air check stops with it, nothing stays queued. */
    static void leaveTwice(ActivityController<?> c) {
        // Pause, resume and pause again checks that a resume followed by another pause does not
        // leave a second periodic check behind.
        c.pause().resume().pause();
        // Idling 31 seconds runs anything due within one 30-second period, so a check still
        // scheduled would have re-queued itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        // getNextScheduledTaskTime returns zero when the main looper has nothing queued.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void liveStreamScheduleOnAirControlsAndFullScreen() throws Exception {
        ActivityController<Live> c = Robolectric.buildActivity(Live.class).setup();
        Live live = c.get();
        assertEquals("湖北电视台", ((TextView) live.findViewById(R.id.title)).getText().toString());
        io.vov.vitamio.widget.VideoView player = (io.vov.vitamio.widget.VideoView) live.findViewById(R.id.surface_view);
        ListView schedule = (ListView) live.findViewById(R.id.programList);
        // The schedule adapter and playback both start asynchronously; waiting on both avoids
        // asserting before either is ready.
        waitFor("schedule and stream", () -> schedule.getAdapter() != null && player.isPlaying());
        assertEquals(11, schedule.getAdapter().getCount());
        assertEquals("07:00", rowText(schedule, 1, R.id.programTime));

        // the programme on air by the clock, as the schedule's times frame it
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        // Zero-padded HH:mm strings sort as times, so compareTo works as a clock comparison.
        int onAir = -1;
        // A row is on air when its start is strictly before now and the next start strictly after;
        // with starts 07:00 and 08:30 and now 07:45 that row is chosen. The last programme has no
        // next row and is never picked, and if now equals a start time no row is, so every badge
        // is expected hidden.
        for (int i = 0; i + 1 < schedule.getAdapter().getCount(); i++) {
            Program p = (Program) schedule.getAdapter().getItem(i), next = (Program) schedule.getAdapter().getItem(i + 1);
            if (p.getPlay_time().compareTo(now) < 0 && next.getPlay_time().compareTo(now) > 0) onAir = i;
        }
        for (int i = 0; i < schedule.getAdapter().getCount(); i++) {
            View row = schedule.getAdapter().getView(i, null, schedule);
            // Exactly the computed row shows its on-air badge; the message carries the time so a
            // failure near a boundary can be read.
            assertEquals("row " + i + " at " + now, i == onAir ? View.VISIBLE : View.GONE,
                    row.findViewById(R.id.programOnAir).getVisibility());
        }

        View controls = live.findViewById(R.id.controlLayout);
        // Tapping the video area toggles the controls: the first tap shows them, the second makes
        // them invisible again.
        tap(live.findViewById(R.id.ll));
        assertEquals(View.VISIBLE, controls.getVisibility());
        tap(live.findViewById(R.id.ll));
        assertEquals(View.INVISIBLE, controls.getVisibility());
        tap(live.findViewById(R.id.scaleIV));
        // The scale button opens Player with the live channel as a Serializable Video extra.
        Intent full = started();
        assertEquals(Player.class.getName(), full.getComponent().getClassName());
        assertEquals("湖北电视台", ((Video) full.getSerializableExtra("video")).getTitle());
        leaveTwice(c);
    }

    @Test
    public void liveActivityCommentsRefusalsAndNewestFirst() throws Exception {
        // Starting with no login, so the first send is refused before any content check.
        login(null);
        ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class).setup();
        LiveActivity a = c.get();
        assertEquals("直播间", ((TextView) a.findViewById(R.id.title)).getText().toString());
        ListView schedule = (ListView) a.findViewById(R.id.programList);
        waitFor("schedule", () -> schedule.getAdapter() != null);
        assertEquals("夜间节目", rowText(schedule, 0, R.id.programName));

        // btn_right opens the comment panel.
        a.findViewById(R.id.btn_right).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.discussLayout).getVisibility());
        ListView comments = ((PullToRefreshListView) a.findViewById(R.id.discussList)).getRefreshableView();
        TextView edit = (TextView) a.findViewById(R.id.discussEdit);
        View send = a.findViewById(R.id.btnSubmit);
        send.performClick();
        assertEquals("请登录后再提交！", ShadowToast.getTextOfLatestToast());
        // After logging in, blank text and text with a sensitive word are each refused with their
        // own toast.
        login("1");
        edit.setText("   ");
        send.performClick();
        assertEquals("请输入内容再提交！", ShadowToast.getTextOfLatestToast());
        edit.setText("这里有赌博");
        send.performClick();
        assertEquals("内容含有敏感词汇", ShadowToast.getTextOfLatestToast());

        // nanoTime suffixes keep the texts unique, since the server keeps comments from earlier
        // runs and a plain text could match an old row.
        String first = "直播真好看" + System.nanoTime(), second = "主持人辛苦了" + System.nanoTime();
        for (String text : new String[] {first, second}) {
            edit.setText(text);
            send.performClick();
            // The list reloads newest first, so each posted comment should appear at row 0, and
            // the edit box is cleared after a successful send.
            waitFor("comment " + text, () -> rows(comments) != null && rowText(comments, 0, R.id.tvMessageContent).equals(text));
            assertEquals("", edit.getText().toString());
        }
        // After both sends the first comment has moved down to row 1, under the second.
        assertEquals(first, rowText(comments, 1, R.id.tvMessageContent));
        // The name on the row is the one the stub server returns for the logged-in user.
        assertEquals("小拉", rowText(comments, 0, R.id.tvPersonName));
        // the rows show on screen, newest first
        waitFor("rows laid out", () -> comments.getChildCount() > comments.getHeaderViewsCount() + 1);
        // The first child after the headers is the top visible row, checked against the newest
        // comment.
        View top = comments.getChildAt(comments.getHeaderViewsCount());
        assertTrue(top.isShown());
        assertEquals(second, ((TextView) top.findViewById(R.id.tvMessageContent)).getText().toString());
        leaveTwice(c);
    }

    @Test
    public void playerTitleStreamControlsAndBackWithPosition() throws Exception {
        // initalHubeiDS builds the live channel's Video, passed as the Serializable extra Player
        // reads.
        Intent i = new Intent(app(), Player.class).putExtra("video", Video.initalHubeiDS());
        Player p = Robolectric.buildActivity(Player.class, i).setup().get();
        assertEquals("湖北电视台", ((TextView) p.findViewById(R.id.channelName)).getText().toString());
        io.vov.vitamio.widget.VideoView player = (io.vov.vitamio.widget.VideoView) p.findViewById(R.id.surface_view);
        // Player shows a loading dialog while the stream prepares; it must be dismissed and
        // playback running before the controls are tested.
        waitFor("prepared and playing", () -> !ShadowDialog.getLatestDialog().isShowing() && player.isPlaying());

        View controls = p.findViewById(R.id.controlLayout);
        tap(p.findViewById(R.id.playerLayout));
        assertEquals(View.VISIBLE, controls.getVisibility());
        // The controls hide on a timer, so the test waits instead of tapping again.
        waitFor("controls hide by themselves", () -> controls.getVisibility() == View.INVISIBLE);

        // Back finishes the player with RESULT_OK and returns the playback position as a long; -1
        // as the default makes a missing extra fail instead of matching a zero position.
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertEquals(player.getCurrentPosition(), shadowOf(p).getResultIntent().getLongExtra("position", -1));
    }
}
