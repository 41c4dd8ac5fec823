/*
 * Gathers the steps the event, topic, poll and shake tests share. These are: faking a logged-in
 * user, polling for server answers while advancing the main looper, reading the activities started
 * on the application, and reaching the rows and texts of pull-to-refresh lists. The list helpers
 * unwrap the header adapter that the pull-to-refresh view adds, so row indexes count only the
 * app's own rows.
 */
package com.sydavex.ui;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydavex.TestUtil;
import com.sydavex.app.AppContext;
import com.sydavex.bean.User;
import com.sydavex.commons.PrefUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the events/topics/polls/shake tests. */
final class EventSupport {
    private EventSupport() {}

    static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    /** Logs in as Login does: the cached login flag and appContext.user. */
    static void login(String id) throws Exception {
        PrefUtils.putCacheLoginState(true);
        // Builds the user from the JSON fields the app parses: a name and portrait path derived
        // from the id, and xiaodian set to "0".
        app().user = User.parse("{\"id\":\"" + id + "\",\"nick_name\":\"用户" + id + "\",\"user_portrait_uri\":\"/p/" + id
                + ".png\",\"xiaodian\":\"0\"}");
    }

    /** Waits for server answers, letting the clock run so that layout passes and posted work happen. */
    static void waitFor(String what, BooleanSupplier done) {
        TestUtil.waitUntil(what, 15000, () -> {
            // Each poll advances the main looper's clock by 20 ms, so answers posted back to the
            // main thread get delivered between checks.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    static Intent started() {
        // Robolectric removes the intent it returns, so each call sees the next launch and never
        // repeats one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String startedClass() {
        Intent i = started();
        return i == null ? null : i.getComponent().getClassName();
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, Object> map(Intent i) {
        return (HashMap<String, Object>) i.getSerializableExtra("map");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The app's own adapter behind the pull-to-refresh header. */
    static BaseAdapter rows(ListView lv) {
        ListAdapter ad = lv.getAdapter();
        // The pull-to-refresh list wraps the app's adapter to add its header row; the cast to
        // BaseAdapter needs the unwrapped adapter.
        if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
        return (BaseAdapter) ad;
    }

    static int count(ListView lv) {
        // -1 means no adapter is set yet, so a wait for count 0 ends only once data has been
        // bound.
        return lv.getAdapter() == null ? -1 : rows(lv).getCount();
    }

    static View row(ListView lv, int i) {
        // Builds a fresh row view with nothing to recycle, so it shows the adapter's current data,
        // not the view on screen.
        return rows(lv).getView(i, null, lv);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The page a web view of the app loads, as the server serves it. */
    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response as UTF-8 text.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
