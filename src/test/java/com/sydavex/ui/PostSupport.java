/*
 * Static helpers that the Robolectric screen tests share. They call the stub server directly over
 * HTTP as a second client, release pulls on pull-to-refresh lists and step the main looper while
 * polling. They also read which activity the app started and which toast it showed last. answer
 * and the nested Media provider work as a pair: answer either records a gallery pick in
 * Media.paths or writes a PNG at the path that Media.call last stored in scanned. The app reads
 * both back through the media-store authority, but only after Media.install has registered the
 * provider.
 */
package com.sydavex.ui;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sydavex.TestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the home page / news tip / photo post / help request tests. */
public final class PostSupport {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private PostSupport() {}

    /** A form POST to the stub server as another client sends it (e.g. another user's post); returns the body. */
    public static String post(String path, String... kv) throws Exception {
        // kv is read as name/value pairs, so "a","1","b","x y" builds "&a=1&b=x+y" and
        // substring(1) later drops the leading '&'. kv must hold an even number of entries, and at
        // least two, or indexing or substring throws.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/sydavex/mobile" + path).openConnection();
        // Turning output on makes HttpURLConnection send the written body as a POST.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(b.substring(1).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException for an error status, so a failing stub call fails
        // the calling test instead of returning a body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static String get(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A pull released on the view: down from the header, up from the footer (the library then calls the screen's listener). */
    public static void pull(PullToRefreshBase<?> v, boolean up) {
        // The current mode is saved so that it can be put back once the pull has been released.
        PullToRefreshBase.Mode mode = v.getMode();
        // In PULL_FROM_END mode the library takes the refresh as a footer pull, which the screens
        // use to load more rows.
        if (up) v.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // false is the library's doScroll flag, so the refresh starts without animating the header
        // into view.
        v.setRefreshing(false);
        v.setMode(mode);
    }

    /** Waits for server answers, letting the clock run so that posted work happens. */
    public static void waitFor(String what, BooleanSupplier done) {
        // TestUtil.waitUntil repeats the lambda until it is true or the 15000 limit runs out.
        TestUtil.waitUntil(what, 15000, () -> {
            // Each poll moves fake time on by 20 ms, so posted callbacks and delayed runnables on
            // the main thread run between checks.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    public static Intent next() {
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // once and null comes back when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String nextClass() {
        Intent i = next();
        // A null intent is passed through as null, so callers can assert that nothing was started.
        return i == null ? null : i.getComponent().getClassName();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Row pos as the list draws it. */
    public static View row(AdapterView<?> list, int pos) {
        // A null convertView makes the adapter build a fresh row instead of filling a recycled
        // one.
        return list.getAdapter().getView(pos, null, list);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static File png(File f) throws Exception {
        // Parent directories are created first, so a path under a directory that does not exist
        // yet still works.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Answers the screen the activity started for a result: a camera writes where it was asked, a gallery picks the file. */
    public static Intent answer(Activity a, File picked) throws Exception {
        // Takes the latest startActivityForResult and consumes it. It throws if the activity
        // started nothing for a result.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        // For a capture request, the result intent carries no data, because the camera is expected
        // to have written to the path it was given.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            // Media.scanned must already have been set by Media.call; otherwise new File(null)
            // throws.
            png(new File(Media.scanned));
        } else {
            // The next uri number is the map size plus one, so with two picks already recorded the
            // third gets images/3.
            answer.setData(Uri.parse("content://media/external/images/" + (Media.paths.size() + 1)));
            // The uri is mapped to the picked file, so that query can answer with its path.
            Media.paths.put(answer.getDataString(), picked.getPath());
        }
        // Delivers RESULT_OK with the answer to the activity's onActivityResult for the same
        // request.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, answer);
        return asked;
    }

    /** The media store as a gallery or camera leaves it: a picked item answers its file path, a scanned file a content uri. */
    public static class Media extends ContentProvider {
        /**
         * Maps a content uri string to a file path. answer fills it and query reads it; being
         * static, it is shared by every caller.
         */
        static final Map<String, String> paths = new HashMap<>();
        /**
         * Holds the arg of the last call, which answer uses as the file the camera writes.
         */
        static String scanned;

        public static void install() {
            // Registers the provider under MediaStore.AUTHORITY, so the app's content resolver
            // queries reach this class.
            Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Always one row in one DATA column; a uri missing from paths gives a null value in
            // that row.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            c.addRow(new Object[] {paths.get(uri.toString())});
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Stores arg and answers with a uri built from arg.hashCode(), so the same path always
            // gets the same uri; a null arg throws.
            scanned = arg;
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + arg.hashCode()));
            return b;
        }

        // nothing else is asked of the media store here
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
