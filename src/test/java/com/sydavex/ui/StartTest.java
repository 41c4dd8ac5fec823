/*
 * Runs the Start launcher activity and checks the next screen it opens. On first run that is the
 * guide. Otherwise it is the screen named by the saved start mode, with the cached user restored
 * into AppContext and the floating icon created.
 */
package com.sydavex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydavex.app.AppContext;
import com.sydavex.commons.PrefUtils;
import com.sydavex.ui.guide.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: floating icon, cached user, and the screen chosen by the saved start mode. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Start must finish itself; the returned intent is the one it launched.
     */
    private Intent start() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideWithTheFloatingIcon() {
        Intent next = start();
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        // No popwindow extra is set on first run.
        assertNull(next.getStringExtra("popwindow"));
        AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
        assertNotNull(ac.floatView);
        assertNull(ac.user);
    }

    @Test
    public void savedModeOpensItsScreenWithTheCachedUser() {
        PrefUtils.saveUserInfo("{\"id\":\"42\",\"nick_name\":\"老王\"}");
        PrefUtils.putCacheLoginState(true);
        // "cool" opens CardModelActivity and "classic" opens MainActivity. The second start reads
        // the updated preference within the same test.
        PrefUtils.saveProgramEnter("cool");
        assertEquals(CardModelActivity.class.getName(), start().getComponent().getClassName());
        assertEquals("42", ((AppContext) RuntimeEnvironment.getApplication()).user.getId());
        PrefUtils.saveProgramEnter("classic");
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
    }
}
