/*
 * Static steps the screen tests share. They set the logged-in user, poll for background work while
 * advancing the main looper, and take started intents. They also send a touch tap and fetch a
 * page's text.
 */
package com.sydavex.ui;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sydavex.TestUtil;
import com.sydavex.app.AppContext;
import com.sydavex.bean.User;
import com.sydavex.commons.PrefUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the video, live, web-screen and shop tests. */
public final class VideoSupport {
    private VideoSupport() {}

    public static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    /** Logged in as the seeded user 1 ("小拉"), the state Login leaves; null logs out. */
    public static void login(String id) throws Exception {
        // The cached flag and the AppContext user are both set, so screens that read either one
        // agree. The nickname is fixed whatever the id.
        PrefUtils.putCacheLoginState(id != null);
        app().user = id == null ? null : User.parse("{\"id\":\"" + id + "\",\"nick_name\":\"小拉\",\"sex\":\"1\"}");
    }

    /** Waits for the screens' background work, letting the clock run (the screens sleep 1 s before each call). */
    public static void waitFor(String what, BooleanSupplier done) {
        // Each poll first runs 50 ms of the main looper's clock, so posted and delayed work on it
        // gets done, then checks done. 20000 is the limit passed to TestUtil.waitUntil.
        TestUtil.waitUntil(what, 20000, () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    public static Intent started() {
        // Returns each started intent once, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A tap on a view that handles touches (press, then release). */
    public static void tap(View v) {
        // Down and up at the same point, 50 ms apart, make a click rather than a long press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The page a web view of the app loads, as the stub server serves it. */
    public static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body and decodes it as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
