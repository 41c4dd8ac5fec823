/*
 * Drives MainActivity's Scan tab under Robolectric. With a logged-in user, CameraFeed attaches a
 * camera to the tab's preview and feeds it frames holding QR codes, and the test reads which
 * screen each decoded text starts. A code of plain digits starts nothing, a shop URL opens
 * HTML5Web on the mall login for the user, and any other text opens ScanResult, whose TextView
 * links the URL in it. When logged out, or after a third-party login that the main screen does not
 * restore, the tab sends the user to Login.
 */
package com.sydavex.ui.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.sydavex.TestUtil;
import com.sydavex.app.AppContext;
import com.sydavex.commons.PrefUtils;
import com.sydavex.ui.CameraFeed;
import com.sydavex.ui.HTML5Web;
import com.sydavex.ui.Login;
import com.sydavex.ui.LoginHelper;
import com.sydavex.ui.MainActivity;
import com.sydavex.ui.R;
import com.sydavex.ui.ScanResult;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Scan tab of the main screen: ScanFragment decodes a preview frame and acts on the code. */
@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {
    /**
     * The application as AppContext; both tests read its user and its queue of started screens.
     */
    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper so the work posted after a decode runs, then takes the next started
     * intent, or null when nothing was started.
     */
    private Intent started() {
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private ActivityController<MainActivity> openScanTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clears the screens started while setup ran, so started() sees only those started from
        // the tab.
        shadowOf(app).clearNextStartedActivities();
        main.get().findViewById(R.id.tabScanButton).performClick();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shopCodesOpenTheMallDigitsAreSkippedOtherTextIsShown() throws Exception {
        TestUtil.start();
        // A user must be logged in so that the mall URL carries a user id.
        LoginHelper.loginNewUser();
        ActivityController<MainActivity> main = openScanTab();
        // Each feed call below hands this camera one frame, built by qr for the given text.
        Camera cam = CameraFeed.start(main.get().findViewById(R.id.cameraPreview));

        CameraFeed.feed(cam, CameraFeed.qr(cam, "6901234567892"));
        // A code made only of digits starts no screen.
        assertNull("pure digits are skipped", started());

        CameraFeed.feed(cam, CameraFeed.qr(cam, "http://www.sydavex.example/shop/88"));
        Intent mall = started();
        assertEquals(HTML5Web.class.getName(), mall.getComponent().getClassName());
        HashMap<String, String> map = (HashMap<String, String>) mall.getSerializableExtra("map");
        assertEquals("商城", map.get("title"));
        // The mall login URL carries the logged-in user's id.
        assertEquals("http://shop.example/ec-web/login?userid=" + app.user.getId(), map.get("url"));

        main.pause().resume();
        String text = "报名电话027-88886666，详情见 http://example.org/join";
        CameraFeed.feed(cam, CameraFeed.qr(cam, text));
        Intent shown = started();
        assertEquals(ScanResult.class.getName(), shown.getComponent().getClassName());
        // ScanResult is built from the very intent the scan started, so it shows the decoded text.
        ScanResult result = Robolectric.buildActivity(ScanResult.class, shown).setup().get();
        TextView tv = result.findViewById(R.id.resultTv);
        assertEquals(text, tv.getText().toString());
        URLSpan[] links = ((Spanned) tv.getText()).getSpans(0, text.length(), URLSpan.class);
        // Only the last span is checked, whatever other spans the text got; it must be the URL at
        // the end of the text.
        assertEquals("http://example.org/join", links[links.length - 1].getURL());
    }

    @Test
    public void loggedOutTheScanTabOpensLogin() {
        // The user is logged out both in the stored state and in memory.
        PrefUtils.putCacheLoginState(false);
        app.user = null;
        openScanTab();
        assertEquals(Login.class.getName(), started().getComponent().getClassName());

        PrefUtils.putCacheLoginState(true); // a third-party login: the main screen restores no user
        PrefUtils.putThreeLoginState(true);
        // The activity is torn down after the tab opens; the Login intent is already queued by
        // then, so started() still finds it.
        openScanTab().pause().stop().destroy();
        assertEquals(Login.class.getName(), started().getComponent().getClassName());
    }
}
