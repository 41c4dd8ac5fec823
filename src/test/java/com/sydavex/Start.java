/*
 * Runs the app as a launch would under Robolectric: it builds the launcher activity, lets the main
 * looper run for about two seconds, then keeps building whatever activity the shown one started
 * until none is left. The last activity reached is the screen reported; its visible texts are
 * printed depth first and its decor view is drawn into a bitmap saved as a PNG beside the test
 * classes. The stub server is started first so requests made during setup get answers.
 */
package com.sydavex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start command (mvn test -Dtest=Start): runs the launcher activity as the phone would, prints the screen's texts and saves a PNG of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        TestUtil.start();
        // setup runs the activity through create, start and resume and makes its window visible,
        // so the views are laid out and can be drawn.
        Activity shown = Robolectric.buildActivity(com.sydavex.ui.Start.class).setup().get();
        settle();
        // the system starts each activity an activity asks for
        Intent next;
        // An intent without a component names no class to build, so it ends the chain.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            // The intent is passed on so the new activity sees its extras as it would on a device.
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            settle();
        }
        System.out.println("screen: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        // The decor view's laid-out size is the screen size; Bitmap.createBitmap rejects a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // robolectric.properties sits in the test classes directory, so its parent file is that
        // directory; screens is made in that directory's parent.
        File testClasses = new File(ClassLoader.getSystemClassLoader().getResource("robolectric.properties").toURI()).getParentFile();
        File dir = new File(testClasses.getParentFile(), "screens");
        dir.mkdirs();
        // Named after the activity, so a later run ending on the same screen overwrites the
        // picture.
        File png = new File(dir, shown.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png);
    }

    /** Lets about two seconds pass on the main looper, so that server answers and timers arrive as on a phone. */
    private static void settle() throws InterruptedException {
        // Twenty steps of 100 ms looper time, each with a real 100 ms sleep so background threads
        // can post their results between steps.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Prints the texts of the views on screen (not those scrolled out, as a pager's other pages). */
    private static void printTexts(View v) {
        // isShown fails when this view or an ancestor is hidden, and getGlobalVisibleRect fails
        // when none of it is on screen; either one prunes the whole subtree.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
