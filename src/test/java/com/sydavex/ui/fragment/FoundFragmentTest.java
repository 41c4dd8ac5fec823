/*
 * Checks MainActivity's Found tab under Robolectric after TestUtil.start. One test waits until the
 * pull-to-refresh list holds three rows, reads the first row's title and counts, and taps the row
 * to see ArDetail started with that row's ArBean. The other sets the stub.down property to
 * /ar/getList so the tab's first load fails, waits for that refresh to end, then clears the
 * property and refreshes again to get the three rows. Both tests poll with TestUtil.waitUntil and
 * count rows through rows(), which looks past the list's header views.
 */
package com.sydavex.ui.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydavex.TestUtil;
import com.sydavex.bean.ArBean;
import com.sydavex.ui.ArDetail;
import com.sydavex.ui.MainActivity;
import com.sydavex.ui.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Found tab: the AR list from ar/getList; a tap opens ArDetail. */
@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest {

    /**
     * The pull-to-refresh list adds header views, so getAdapter returns a HeaderViewListAdapter
     * whose count includes them. The wrapped adapter counts only the data rows, which is what the
     * checks for 3 rows need. A null adapter comes back as null.
     */
    private static ListAdapter rows(ListView lv) {
        ListAdapter ad = lv.getAdapter();
        return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
    }

    @Test
    public void arItemsLoadOnRefreshAndATapOpensTheDetail() {
        TestUtil.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabFoundButton).performClick();
        // Runs the work the tab click posted to the main looper before the list is looked up.
        shadowOf(getMainLooper()).idle();
        ListView lv = ((PullToRefreshListView) main.findViewById(R.id.rv_list)).getRefreshableView();
        // Each poll moves the main looper on 20 ms so that posted and delayed work, including the
        // tab's load, can run. The null check comes first because rows() gives null until an
        // adapter is set.
        TestUtil.waitUntil("AR list", 15000, () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return lv.getAdapter() != null && rows(lv).getCount() == 3;
        });
        // The title TextView sits beside the list in the same parent layout, so it is found from
        // the list's parent.
        assertEquals("发现", ((TextView) ((View) main.findViewById(R.id.rv_list).getParent()).findViewById(R.id.title)).getText().toString());
        // Builds row 0 from scratch, with no view to reuse; the same view is passed back for item
        // 1 further down.
        View row = rows(lv).getView(0, null, lv);
        assertEquals("黄鹤楼AR", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1260", ((TextView) row.findViewById(R.id.bt_click)).getText().toString());
        assertEquals("86", ((TextView) row.findViewById(R.id.bt_collection)).getText().toString());

        // Drops the screens queued so far, so getNextStartedActivity returns only the one this tap
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.findViewById(R.id.layout).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArDetail.class.getName(), detail.getComponent().getClassName());
        // The extra carries the whole ArBean of row 0, whose id is "1".
        assertEquals("1", ((ArBean) detail.getSerializableExtra("arbean")).getId());
        // the row, reused for the next item, shows it
        assertEquals("长江大桥AR", ((TextView) rows(lv).getView(1, row, lv).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aFailedLoadEndsTheRefreshSoTheNextPullLoads() {
        TestUtil.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The property is set before the tab is opened, so the tab's first load of /ar/getList is
        // the one that fails. System properties hold for the whole JVM, hence the finally below.
        System.setProperty("stub.down", "/ar/getList");
        try {
            main.findViewById(R.id.tabFoundButton).performClick();
            // past the 100 ms after which the tab starts its refresh
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
            PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.rv_list);
            // The wait ends once the failed load has turned refreshing off; per the test's name,
            // this is what lets setRefreshing start a new load.
            TestUtil.waitUntil("refresh ended", 15000, () -> !ptr.isRefreshing());

            // Cleared before the second refresh so that this load succeeds.
            System.clearProperty("stub.down");
            // Starts a refresh from code, as a pull would.
            ptr.setRefreshing();
            ListView lv = ptr.getRefreshableView();
            TestUtil.waitUntil("AR list", 15000, () -> {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                return lv.getAdapter() != null && rows(lv).getCount() == 3;
            });
        } finally {
            // Clears the property even when a wait or an assertion throws, so later tests in the
            // same JVM load normally.
            System.clearProperty("stub.down");
        }
    }
}
