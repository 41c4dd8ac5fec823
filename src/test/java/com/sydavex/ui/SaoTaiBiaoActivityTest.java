/*
 * Robolectric tests of the scanner screen. The "type" extra selects the mode: 3 shows one title
 * and 5 the logo title. open builds the screen and gets the preview camera through
 * CameraFeed.start on its decor view. Tests then feed frames with CameraFeed and read the next
 * started activity. A frame is only acted on once three real seconds have passed, since the screen
 * opened or since a shake. shake fakes a shake through the shadow sensor manager, and setUp logs
 * in a fresh user and registers the accelerometer before each test.
 */
package com.sydavex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.sydavex.TestUtil;
import com.sydavex.app.AppContext;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The older scanner on the card screen: ScannFragment in SaoTaiBiaoActivity. */
@RunWith(RobolectricTestRunner.class)
public class SaoTaiBiaoActivityTest {
    /**
     * The application as AppContext, whose user field the tests read and clear.
     */
    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
    /**
     * Set in setUp; shake sends its events through this shadow.
     */
    private ShadowSensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Set by open and kept so a test can drive the lifecycle.
     */
    private ActivityController<SaoTaiBiaoActivity> controller;
    private SaoTaiBiaoActivity screen;
    private String userId;

    @Before
    public void setUp() throws Exception {
        // The stub is started in every setUp, before a fresh user is logged in and their id is
        // kept for the expected urls.
        TestUtil.start();
        LoginHelper.loginNewUser();
        userId = app.user.getId();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // The accelerometer is added before any screen opens, so the screen can find it when it
        // registers its listener.
        sensors.addSensor(accelerometer);
    }

    private Camera open(int type) {
        // The type extra selects the scanner mode; setup runs the screen through create, start and
        // resume.
        controller = Robolectric.buildActivity(SaoTaiBiaoActivity.class,
                new Intent(app, SaoTaiBiaoActivity.class).putExtra("type", type)).setup();
        screen = controller.get();
        // The camera returned is the one behind the preview, so frames fed to it reach the
        // screen's decoder.
        return CameraFeed.start(screen.getWindow().getDecorView());
    }

    private Intent started() {
        // Each call consumes the next started activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static String url(Intent web) {
        // Shop links and the game both open Web, with the target in the "url" entry of the map.
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        return ((HashMap<String, String>) web.getSerializableExtra("map")).get("url");
    }

    private void shake() {
        // Timestamps are in nanoseconds.
        long t = System.nanoTime();
        // Two readings 100 ms apart with x jumping from 0 to 40 while z stays at gravity; the test
        // expects the screen to take this as a shake.
        for (float x : new float[] {0f, 40f}) {
            sensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0f, 9.8f}).setTimestamp(t).build());
            t += 100_000_000L;
        }
    }

    @Test
    public void scansAfterThreeStillSecondsAndAgainAfterAShake() throws Exception {
        Camera cam = open(3);
        assertEquals("扫一扫", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // qr renders the text into a preview frame for this camera.
        byte[] notice = CameraFeed.qr(cam, "3号楼快递已到 http://example.org/parcel");
        CameraFeed.feed(cam, notice);
        // A frame sent right after opening is ignored, because three seconds have not passed.
        assertNull("scanned before 3 s without moving", started());

        // The wait uses real time, so the screen's timer must rely on the wall clock.
        Thread.sleep(3000);
        CameraFeed.feed(cam, notice);
        Intent result = started();
        assertEquals(ScanResult.class.getName(), result.getComponent().getClassName());
        // ScanResult gets the decoded text unchanged.
        assertEquals("3号楼快递已到 http://example.org/parcel", result.getStringExtra("scan_result"));
        CameraFeed.feed(cam, notice);
        // After a result, scanning stays paused until a shake.
        assertNull("a second code before a shake", started());

        shake();
        byte[] shop = CameraFeed.qr(cam, "http://www.sydavex.example/shop/88");
        CameraFeed.feed(cam, shop);
        // A shake starts the three seconds over, so an immediate frame is still ignored.
        assertNull("a shake restarts the 3 s", started());
        Thread.sleep(3000);
        CameraFeed.feed(cam, shop);
        // A shop code opens the web login with the user's id.
        assertEquals("http://app.example:8181/ec-web/login?userid=" + userId, url(started()));
    }

    @Test
    public void loggedOutAShopCodeAsksForLogin() throws Exception {
        // With no user, opening the screen starts Login at once.
        app.user = null;
        Camera cam = open(3);
        assertEquals(Login.class.getName(), started().getComponent().getClassName());
        Thread.sleep(3000);
        CameraFeed.feed(cam, CameraFeed.qr(cam, "http://www.sydavex.example/shop/88"));
        // A shop code scanned while logged out also starts Login.
        assertEquals(Login.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void backFromTheBackgroundTheNewCameraFocusesAgain() {
        Camera old = open(3);
        // A full trip to the background and back, after which the screen opens a new camera.
        controller.pause().stop().restart().start().resume();
        Camera cam = CameraFeed.start(screen.getWindow().getDecorView());
        assertNotSame("the preview shows the reopened camera", old, cam);
        // The new camera has asked for autofocus.
        assertTrue(shadowOf(cam).hasRequestedAutoFocus());
        // A successful focus callback followed by one second of main-looper time must lead to
        // another focus request.
        shadowOf(cam).invokeAutoFocusCallback(true, cam);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("focuses again", shadowOf(cam).hasRequestedAutoFocus());
    }

    @Test
    @Config(shadows = CameraFeed.ShadowYuvImage.class) // YuvImage is instrumented anyway: same sandbox (checked)
    public void logoPhotoOpensTheGameWhenRecognisedAndAfterTheFifthFailure() throws Exception {
        Camera cam = open(5);
        assertEquals("扫台标", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        Thread.sleep(3000);
        // The game url carries the logged-in user's id.
        String game = "http://app.example/mobile/hudong/toYouxiJsp?user_id=" + userId;
        // Logo recognition answers asynchronously, so the started activity is polled with the same
        // 15000 limit.
        CameraFeed.feed(cam, CameraFeed.colour(cam, 0xD9383A));
        Intent[] next = new Intent[1];
        TestUtil.waitUntil("recognised logo", 15000, () -> (next[0] = started()) != null);
        assertEquals(game, url(next[0]));

        // Each unrecognised frame must add a toast. The game stays closed after failures one to
        // four and opens on the fifth.
        for (int i = 1; i <= 5; i++) {
            int toasts = ShadowToast.shownToastCount();
            CameraFeed.feed(cam, CameraFeed.colour(cam, 0x202020));
            TestUtil.waitUntil("answer " + i, 15000, () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("没有识别出台标，请对准台标", ShadowToast.getTextOfLatestToast());
            Intent opened = started();
            if (i < 5) assertNull("game after failure " + i, opened);
            else assertEquals(game, url(opened));
        }
    }
}
