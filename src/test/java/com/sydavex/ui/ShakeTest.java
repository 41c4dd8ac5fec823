/*
 * Drives ShakeActivity by sending fake accelerometer samples through Robolectric's sensor manager,
 * then checks where each shake leads. Logged out, a shake gives a login prompt. Logged in, the
 * server's answer starts DailyActivity for points or DailyNoActivity for a prize. Every
 * MediaPlayer the app creates is captured, so the beeps per shake can be counted. A shake is only
 * seen after the activity has registered its listener, so shakeFor waits for that, shakes, then
 * polls for the started intent. The timestamp clock is shared by all shakes of a test, so sample
 * times keep rising.
 */
package com.sydavex.ui;

import static com.sydavex.ui.EventSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

import com.sydavex.TestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Shake, and the points and prize screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
    /**
     * Filled by the create listener set in phone(), one shadow per player the app builds. Its size
     * is the number of beeps, and index 0 is the first one.
     */
    private final List<ShadowMediaPlayer> beeps = new ArrayList<>();
    private ShadowSensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Sample time in nanoseconds. Each sample adds 100 ms, so the second shake of a test starts
     * 200 ms after the first.
     */
    private long clock = 1_000_000_000L;

    @BeforeClass
    public static void server() {
        TestUtil.start();
    }

    @Before
    public void phone() {
        // Every media source reports a 150 ms duration and no preparation delay, so a beep can be
        // prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(shadow));
        // The app's own sensor manager. Adding the accelerometer gives the activity a sensor to
        // register on.
        sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
    }

    /** Two accelerometer samples 100 ms apart, 40 m/s² apart. */
    private void shake() {
        // x jumps from 0 to 40 between the two samples while y and z stay at rest, at timestamps
        // clock and clock + 100 000 000.
        for (float x : new float[] {0f, 40f}) {
            // Only listeners registered at this moment receive the event; a shake sent before
            // registration is lost.
            sensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0f, 9.8f}).setTimestamp(clock).build());
            clock += 100_000_000L;
        }
    }

    /**
     * Waits for registration, shakes, then polls until the app starts the next screen, and returns
     * that intent.
     */
    private Intent shakeFor(ShakeActivity s) {
        waitFor("listening", () -> !sensors.getListeners().isEmpty());
        shake();
        Intent[] next = new Intent[1];
        // started() hands out each started intent once, so the lambda keeps the one it sees. The
        // array lets it write to a local from inside the lambda.
        waitFor("shake answer", () -> (next[0] = started()) != null);
        return next[0];
    }

    @Test
    public void loggedOutShakeBeepsAndAsksForLogin() {
        ShakeActivity s = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        assertEquals("摇一摇", text(s, R.id.title));
        // These checks run right after the shake with no waiting, so the logged-out answer must
        // come on the main thread without a server call.
        shake();
        assertEquals("请登录后再摇一摇有惊喜", toast());
        assertEquals(Login.class.getName(), startedClass());
        // The beep is the first player created, already started and loaded from the beep raw
        // resource.
        assertEquals(ShadowMediaPlayer.State.STARTED, beeps.get(0).getState());
        assertEquals(R.raw.beep, beeps.get(0).getSourceResId());
    }

    @Test
    public void shakesBringPointsOrPrizesFromTheServer() throws Exception {
        login("3301");
        ShakeActivity s = Robolectric.buildActivity(ShakeActivity.class).setup().get();

        // 1st: points -> DailyActivity: gift animation, tap, gold button closes
        Intent points = shakeFor(s);
        assertEquals(DailyActivity.class.getName(), points.getComponent().getClassName());
        DailyActivity daily = Robolectric.buildActivity(DailyActivity.class, points).setup().get();
        assertEquals("5笑点", text(daily, R.id.tv_daily_xiaodian));
        // The gift image's drawable is an AnimationDrawable that is already running when the
        // screen opens.
        assertTrue(((AnimationDrawable) ((ImageView) daily.findViewById(R.id.iv_gift)).getDrawable()).isRunning());
        daily.findViewById(R.id.iv_gift).performClick();
        assertEquals(View.GONE, daily.findViewById(R.id.ll_daily_gift).getVisibility());
        assertEquals(View.VISIBLE, daily.findViewById(R.id.ll_daily_gold).getVisibility());
        daily.findViewById(R.id.btn_daily_gold).performClick();
        assertTrue(daily.isFinishing());

        // 2nd: an integrate prize -> DailyNoActivity, its page opens in HTML5Web with the user
        Intent prize = shakeFor(s);
        // The default is 0 while 1 is expected, so a missing extra fails the check; the product
        // check below flips this.
        assertEquals(1, prize.getIntExtra("type", 0));
        DailyNoActivity no = Robolectric.buildActivity(DailyNoActivity.class, prize).setup().get();
        assertEquals("综合约吧：周末电影票", text(no, R.id.tv_title1));
        no.findViewById(R.id.ll_daily_no).performClick();
        Intent web = started();
        assertEquals(HTML5Web.class.getName(), web.getComponent().getClassName());
        HashMap<String, Object> m = map(web);
        assertEquals("3301", m.get("userid"));
        // The page is fetched over the network, so its text is what the server renders for that
        // url.
        assertTrue(page((String) m.get("url")).contains("电影票"));
        assertTrue(no.isFinishing());

        // 3rd: 10 points; 4th: a product, which the server also adds to the gift cards
        assertEquals("10", shakeFor(s).getStringExtra("xiaodian"));
        Intent product = shakeFor(s);
        assertEquals(0, product.getIntExtra("type", 1));
        no = Robolectric.buildActivity(DailyNoActivity.class, product).setup().get();
        assertEquals("50元超市礼品卡", text(no, R.id.tv_title1));
        no.findViewById(R.id.ll_daily_no).performClick();
        m = map(started());
        assertEquals("50元超市礼品卡", m.get("title"));
        assertTrue(page((String) m.get("url")).contains("50元超市礼品卡"));
        // One player per shake: four shakes, four beeps.
        assertEquals(4, beeps.size());
    }

    @Test
    public void leftWhileTheAnswerComesListensOnlyOnceBack() throws Exception {
        login("3302");
        ActivityController<ShakeActivity> c = Robolectric.buildActivity(ShakeActivity.class).setup();
        waitFor("listening", () -> !sensors.getListeners().isEmpty());
        shake();
        // Pausing before the answer arrives must unregister the listener, yet the answer still
        // starts the next screen.
        c.pause();
        waitFor("shake answer", () -> started() != null);
        assertTrue(sensors.getListeners().isEmpty());
        c.resume();
        // Resuming registers the listener again.
        assertFalse(sensors.getListeners().isEmpty());
    }

    @Test
    public void serverRefusalsAreShown() throws Exception {
        // The user id is empty, so the server sends back its refusal text instead of a prize.
        login("");
        Robolectric.buildActivity(ShakeActivity.class).setup();
        waitFor("listening", () -> !sensors.getListeners().isEmpty());
        shake();
        waitFor("shake refused", () -> "请先登录".equals(toast()));
        // The gift card list, asked for with the same user, also fails and leaves the no-data view
        // showing.
        GiftCard g = Robolectric.buildActivity(GiftCard.class).setup().get();
        waitFor("gift list refused", () -> "数据解析异常".equals(toast()));
        waitFor("no data", () -> g.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void prizeImagesGivenAsFullAddressesShow() throws Exception {
        login("3301");
        String[] images = {"http://api.example:9080/app/upload/product/gift50.png", "http://api.example:9080/app/upload/integrate/1.png"};
        // The type doubles as the index into images: product is 0 and integrate is 1, as the
        // intent checks above show.
        for (int type : new int[] {DailyNoActivity.TYPE_PRODUCT, DailyNoActivity.TYPE_INTEGRATE}) {
            Intent prize = new Intent(app(), DailyNoActivity.class).putExtra("type", type).putExtra("img", images[type]);
            ImageView iv = Robolectric.buildActivity(DailyNoActivity.class, prize).setup().get().findViewById(R.id.iv_daily_no);
            // The drawable appears only once the image at the full address has loaded.
            waitFor("prize image", () -> iv.getDrawable() != null);
        }
    }
}
