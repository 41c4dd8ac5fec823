/*
 * Covers the first-start guide pager, the mode chooser and the two main shells. The chosen mode is
 * read back through PrefUtils.getProgramEnter and decides which home screen starts next. checkTabs
 * runs the same tab walk on MainActivity and on MainNewActivity, which differ only in the view
 * used for the Found tab.
 */
package com.sydavex.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sydavex.TestUtil;
import com.sydavex.app.AppContext;
import com.sydavex.commons.PrefUtils;
import com.sydavex.ui.guide.Splash;
import com.sydavex.widget.JazzyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The first-start guide, the mode chooser and the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class GuideTabsTest {
    AppContext app;

    @Before
    public void setUp() {
        TestUtil.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    String next() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Strips the package, so a started MainActivity reads as "MainActivity"; null when nothing
        // was started.
        return i == null ? null : i.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    static int selectedDot(ViewGroup dots) {
        // Returns the last dot whose background was created from point_selected, or -1 if no dot
        // has it.
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getBackground()).getCreatedFromResId() == R.drawable.point_selected) {
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void guideShowsThreePagesWithDotsAndTheJumpButtonSavesClassic() {
        Splash s = Robolectric.buildActivity(Splash.class).setup().get();
        JazzyViewPager pager = s.findViewById(R.id.viewpager_main);
        ViewGroup dots = s.findViewById(R.id.point);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(0, selectedDot(dots));
        pager.setCurrentItem(2);
        // The dots are updated by posted work, so the looper is idled before they are read again.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, selectedDot(dots));
        s.findViewById(R.id.jumpButton).performClick();
        // Skipping the guide saves classic mode, opens MainActivity and finishes the guide.
        assertEquals("classic", PrefUtils.getProgramEnter());
        assertEquals("MainActivity", next());
        assertTrue(s.isFinishing());
    }

    @Test
    public void modelChooseSavesAndOpensTheChosenMode() {
        ModelChoose c = Robolectric.buildActivity(ModelChoose.class).setup().get();
        // onClick is called directly with the option's view, as the chooser's own listener would
        // be.
        c.onClick(c.findViewById(R.id.model1));
        assertEquals("cool", PrefUtils.getProgramEnter());
        assertEquals("CardModelActivity", next());
        assertTrue(c.isFinishing());
        c = Robolectric.buildActivity(ModelChoose.class).setup().get();
        c.onClick(c.findViewById(R.id.model2));
        assertEquals("classic", PrefUtils.getProgramEnter());
        // The second choice overwrites the first.
        assertEquals("MainActivity", next());
    }

    /** Tabs of either shell: Scan and Shop need a login (the selection stays, Login opens); Found and More do not. */
    void checkTabs(Activity m, int foundId) throws Exception {
        RadioGroup rg = m.findViewById(R.id.tabIndicators);
        RadioButton home = m.findViewById(R.id.tabIndexButton), more = m.findViewById(R.id.tabMoreButton);
        // The selected home tab's text colour differs from that of the unselected More tab.
        assertNotEquals(more.getCurrentTextColor(), home.getCurrentTextColor());
        // Launches made while building the shell are dropped, so next() sees only what the tab
        // clicks start.
        shadowOf(app).clearNextStartedActivities();
        for (int gated : new int[] {R.id.tabScanButton, R.id.tabSeckillButton}) {
            m.findViewById(gated).performClick();
            assertEquals("Login", next());
            // A gated tab opens Login and leaves the previous tab checked.
            assertEquals(R.id.tabIndexButton, rg.getCheckedRadioButtonId());
        }
        m.findViewById(foundId).performClick();
        shadowOf(getMainLooper()).idle();
        // The Found tab shows its list without a login.
        assertTrue(m.findViewById(R.id.rv_list).isShown());
        m.findViewById(R.id.tabScanButton).performClick();
        assertEquals("Login", next());
        // In MainActivity the Found radio button stays checked. In MainNewActivity Found is an
        // ImageView, so no radio button is checked and the id is -1.
        assertEquals(foundId == R.id.tabFoundButton ? foundId : -1, rg.getCheckedRadioButtonId());
        LoginHelper.loginNewUser();
        m.findViewById(R.id.tabSeckillButton).performClick();
        shadowOf(getMainLooper()).idle();
        // Once logged in, the Shop tab starts no separate screen.
        assertEquals(null, next());
        m.findViewById(R.id.tabMoreButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(m.findViewById(R.id.sbAbout).isShown());
        // The first back press only shows the warning toast.
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainTabsGateScanAndShopOnLogin() throws Exception {
        checkTabs(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.tabFoundButton);
    }

    @Test
    public void mainNewActivityBehavesTheSame() throws Exception {
        MainNewActivity m = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        checkTabs(m, R.id.foundImageView);
        ImageView found = m.findViewById(R.id.foundImageView);
        found.performClick();
        // Tapping Found switches its icon to the active drawable.
        assertEquals(R.drawable.ico_found_n_active, shadowOf(found.getDrawable()).getCreatedFromResId());
    }
}
