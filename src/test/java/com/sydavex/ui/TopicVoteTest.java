/*
 * Logs in, opens HuoDongActivity's topic and poll tabs, and follows a row into TopicDetailActivity
 * or VoteDetailActivity, checking the texts the server's rows produce. A comment must pass two
 * local checks before it is sent. Once sent, it raises the count on the detail screen and, through
 * a broadcast, the count in the list row. Poll results are read back as label and percent pairs
 * and compared with shares of all stored votes, the new one included. The helpers tab and results
 * wrap the waiting and the view walking.
 */
package com.sydavex.ui;

import static com.sydavex.ui.EventSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydavex.TestUtil;
import com.sydavex.bean.Topic;
import com.sydavex.bean.Vote;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Topics and polls, reached through the tabs of HuoDongActivity. */
@RunWith(RobolectricTestRunner.class)
public class TopicVoteTest {
    @BeforeClass
    public static void server() {
        TestUtil.start();
    }

    /** Opens a tab and returns its list once the server's rows are in. */
    static ListView tab(HuoDongActivity a, int tab, int listId, int rows) {
        a.findViewById(tab).performClick();
        waitFor("tab rows", () -> a.findViewById(listId) != null && count(list(a, listId)) == rows);
        return list(a, listId);
    }

    /** The "n、name" and percent texts of the result bars. */
    static String results(VoteDetailActivity v) {
        ViewGroup ll = v.findViewById(R.id.ll_vote);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ll.getChildCount(); i += 2) {
            b.append(((TextView) ll.getChildAt(i)).getText()).append(' ')
                    .append(((TextView) ((ViewGroup) ll.getChildAt(i + 1)).getChildAt(1)).getText()).append(';');
        }
        return b.toString();
    }

    @Test
    public void commentIsCheckedStoredCountedAndBroadcastToList() throws Exception {
        login("3201");
        HuoDongActivity a = Robolectric.buildActivity(HuoDongActivity.class).setup().get();
        ListView lv = tab(a, R.id.tabTopic, R.id.lv_topic, 2);
        View row = row(lv, 0);
        assertEquals("2026-12-01", text(row, R.id.tv_topic_time));
        assertEquals("2", text(row, R.id.tv_topic_count));
        // Position 1 is clicked for data row 0; the intent carries that row's Topic.
        lv.performItemClick(row, 1, 0);
        Intent open = started();
        assertEquals("1", ((Topic) open.getSerializableExtra("topic")).getId());

        TopicDetailActivity d = Robolectric.buildActivity(TopicDetailActivity.class, open).setup().get();
        String url = shadowOf((WebView) d.findViewById(R.id.wv_topic)).getLastLoadedUrl();
        // The detail page url carries the topic id and the logged-in user's id.
        assertEquals("http://api.example/sydavex/mobile/topic/topicDetail?topic_id=1&user_id=3201", url);
        EditText input = d.findViewById(R.id.et_comment_content);
        View send = d.findViewById(R.id.btn_comment_submit);
        // Empty input and a sensitive word are both refused with a toast at once, before any
        // server call.
        send.performClick();
        assertEquals("请输出评论内容", toast());
        input.setText("楼下有人在搞赌博");
        send.performClick();
        assertEquals("含有敏感词汇...", toast());
        input.setText("错峰停车是好办法");
        send.performClick();
        // Only this third comment is sent, so the count rises from 2 to 3 and the field is
        // cleared.
        waitFor("comment saved", () -> "评论成功".equals(toast()));
        assertEquals("3", text(d, R.id.tv_topic_detail_count));
        assertEquals("", input.getText().toString());
        ListView comments = d.findViewById(R.id.lv_comments);
        // The new comment sits at the top, timed as just now and named after the user id.
        View mine = comments.getAdapter().getView(0, null, comments);
        assertEquals("错峰停车是好办法", text(mine, R.id.tv_comm_content));
        assertEquals("刚刚", text(mine, R.id.tv_comm_time));
        assertEquals("用户3201", text(mine, R.id.tv_nick_name));
        // the broadcast updates the list; the server's page shows the comment
        waitFor("count in list", () -> "3".equals(text(row(lv, 0), R.id.tv_topic_count)));
        assertTrue(page(url).contains("错峰停车是好办法"));
    }

    @Test
    public void singleChoiceVoteShowsSharesOfStoredVotes() throws Exception {
        login("3202");
        HuoDongActivity a = Robolectric.buildActivity(HuoDongActivity.class).setup().get();
        ListView lv = tab(a, R.id.tabVote, R.id.lv_vote, 2);
        View row = row(lv, 0);
        assertEquals("已有3人参加", text(row, R.id.tv_vote_count));
        lv.performItemClick(row, 1, 0);
        Intent open = started();
        assertEquals(VoteDetailActivity.class.getName(), open.getComponent().getClassName());

        VoteDetailActivity v = Robolectric.buildActivity(VoteDetailActivity.class, open).setup().get();
        RadioGroup rg = v.findViewById(R.id.rg_vote);
        waitFor("options", () -> rg.getChildCount() == 3);
        assertEquals("单选", text(v, R.id.vote_type));
        assertEquals("2026-11-20", text(v, R.id.vote_time));
        View submit = v.findViewById(R.id.btn_vote_submit);
        submit.performClick();
        assertEquals("请选择投票", toast());
        rg.check(1);
        submit.performClick();
        waitFor("results", () -> v.findViewById(R.id.rl_vote_after).getVisibility() == View.VISIBLE);
        // Three stored votes plus this one make four: 1 of 4 is 25%, 3 of 4 is 75%, and 0 is 0%.
        assertEquals("1、半小时以内 25%;2、半小时到一小时 75%;3、一小时以上 0%;", results(v));
        // After voting, the submit button is hidden and the result panel is shown.
        assertEquals(View.GONE, submit.getVisibility());
    }

    @Test
    public void multipleChoiceVoteNeedsOneBoxAndCountsEach() throws Exception {
        login("3203");
        // The Vote is built here and passed straight into the intent, without going through the
        // list.
        Vote vote = new Vote("2", "你希望社区增加哪些设施？（可多选）", "/upload/vote/2.png", "", "2", "1", "2026-11-25 10:00:00",
                "", "", "", "2");
        Intent i = new Intent(app(), VoteDetailActivity.class).putExtra("vote", vote);
        VoteDetailActivity v = Robolectric.buildActivity(VoteDetailActivity.class, i).setup().get();
        ViewGroup boxes = v.findViewById(R.id.ll_vote_check);
        waitFor("options", () -> boxes.getChildCount() == 3);
        assertEquals("多选", text(v, R.id.vote_type));
        View submit = v.findViewById(R.id.btn_vote_submit);
        submit.performClick();
        // Submitting with no box checked is refused at once.
        assertEquals("请选择投票，至少一项", toast());
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        submit.performClick();
        waitFor("results", () -> v.findViewById(R.id.rl_vote_after).getVisibility() == View.VISIBLE);
        // The shares match 3, 1 and 2 out of 6. Since 1 of 6 is 16.67 but shows as 16%, the
        // percent is cut, not rounded.
        assertEquals("1、健身器材 50%;2、儿童乐园 16%;3、充电桩 33%;", results(v));

        // a poll the server no longer has: its message
        Vote gone = new Vote("99", "已撤下的投票", "", "", "1", "1", "2026-11-25 10:00:00", "", "", "", "0");
        // Id 99 is unknown to the server, which answers with its no-such-poll message.
        Robolectric.buildActivity(VoteDetailActivity.class, new Intent(app(), VoteDetailActivity.class).putExtra("vote", gone)).setup();
        waitFor("refusal", () -> "投票不存在".equals(toast()));
    }
}
