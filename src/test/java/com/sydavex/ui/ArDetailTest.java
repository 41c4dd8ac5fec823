/*
 * Drives the AR detail screen against the test server that TestUtil.start brings up. startAr opens
 * ArDetail with an ArBean that carries only an id, taps the AR button, and waits for the intent
 * that opens ArActivity. openAr then builds that activity, which finishes at once because the
 * engine's licence check refuses, and leaves ArCallJava.context pointing at it. The tests check
 * the target.json written under AppConfig.RES_DIR, the HTML5Web page reached after
 * ArCallJava.playCompleted, and the refusal toasts. The system property stub.down names a request
 * path whose failure a test expects, and it is always cleared in a finally block.
 */
package com.sydavex.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garretix.ArCallJava;
import com.sydavex.TestUtil;
import com.sydavex.app.AppConfig;
import com.sydavex.bean.ArBean;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AR detail and start, and what follows a played AR video. */
@RunWith(RobolectricTestRunner.class)
public class ArDetailTest {

    /**
     * Idles the main looper so that posted work runs first, then takes the next started activity,
     * or null if there is none; each call consumes the intent it returns.
     */
    private static Intent started() {
        shadowOf(getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the item's detail, taps the AR button and returns the intent that opens ArActivity. */
    private static Intent startAr(String id) {
        TestUtil.start();
        ArBean bean = new ArBean();
        bean.setId(id);
        ArDetail detail = Robolectric.buildActivity(ArDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), ArDetail.class).putExtra("arbean", bean)).setup().get();
        detail.findViewById(R.id.civ_bottom).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local; the poll gives up after 15 seconds.
        TestUtil.waitUntil("AR screen", 15000, () -> (next[0] = started()) != null);
        assertEquals(ArActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The AR screen: the engine's licence check refuses, so it says so and closes. */
    private static ArActivity openAr(Intent intent) {
        ArActivity ar = Robolectric.buildActivity(ArActivity.class, intent).setup().get();
        assertTrue(ar.isFinishing());
        assertEquals("AR引擎授权验证失败，无法启动", ShadowToast.getTextOfLatestToast());
        // The static context is left pointing at this finished activity, and the later
        // playCompleted calls are made after it.
        assertSame(ar, ArCallJava.context);
        return ar;
    }

    /**
     * The cast is unchecked because getSerializableExtra returns a plain Serializable; the map
     * carries the url, title and type of the page.
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, String> web(Intent i) {
        assertEquals(HTML5Web.class.getName(), i.getComponent().getClassName());
        return (HashMap<String, String>) i.getSerializableExtra("map");
    }

    @Test
    public void arButtonDownloadsTheTargetsWritesTargetJsonAndOpensTheArScreen() throws Exception {
        Intent intent = startAr("1");
        String target = intent.getStringExtra("target_json");
        // The target file always sits under RES_DIR in a folder named after the item id, so for id
        // 1 this is RES_DIR/1/target.json.
        assertEquals(AppConfig.RES_DIR + "/1/target.json", target);
        JSONArray images = JSON.parseObject(new String(Files.readAllBytes(new File(target).toPath()), "UTF-8"))
                .getJSONArray("images");
        assertEquals(2, images.size());
        assertEquals("hhl_card", images.getJSONObject(0).getString("name"));
        byte[] png = Files.readAllBytes(new File(images.getJSONObject(1).getString("image")).toPath());
        // A PNG file starts with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3 show
        // that the second image really was downloaded as a picture.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        assertEquals(1, ArCallJava.arMediaBeans.size());
        openAr(intent);
    }

    @Test
    public void afterAVideoTheJumpDialogLeadsToThePageAndALinkWithoutVideoOpensAtOnce() {
        // After a video ends, item 1 first shows a dialog, and only its button leads on to the web
        // page with url, title and type 2.
        openAr(startAr("1"));
        new ArCallJava().playCompleted(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("看完视频，去了解黄鹤楼的故事吧", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        dialog.findViewById(R.id.dialog_btn).performClick();
        HashMap<String, String> page = web(started());
        assertEquals("http://appi.app-server.example:9080/sydavex/mobile/ar/detail?id=1", page.get("url"));
        assertEquals("发现", page.get("title"));
        assertEquals("2", page.get("type"));

        // Item 2 has no target images, so no target_json extra is sent, and the end of its video
        // opens the page at once with no dialog.
        Intent noImages = startAr("2");
        assertFalse(noImages.hasExtra("target_json"));
        openAr(noImages);
        new ArCallJava().playCompleted(1);
        assertEquals("http://appi.app-server.example:9080/sydavex/mobile/ar/detail?id=2", web(started()).get("url"));
    }

    /** Taps the AR button of the item's detail; the loading dialog closes with the toast that says why. */
    private static void refused(String id, String toast) {
        TestUtil.start();
        ArBean bean = new ArBean();
        bean.setId(id);
        ArDetail detail = Robolectric.buildActivity(ArDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), ArDetail.class).putExtra("arbean", bean)).setup().get();
        detail.findViewById(R.id.civ_bottom).performClick();
        // The tap is answered with a toast and never with the AR screen, so the test waits for
        // that exact toast and then checks that the loading dialog is gone.
        TestUtil.waitUntil("answer", 15000, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("loading dialog closed", ShadowDialog.getLatestDialog().isShowing());
        assertNull(started());
    }

    @Test
    public void noMediaNoNetworkOrAFailedDownloadSaySo() throws Exception {
        // Item 3 has no media, so the refusal comes before any download.
        refused("3", "没有相关资源！");
        try {
            // Failing the media list request gives the network error toast.
            System.setProperty("stub.down", "/ar/getMediaList");
            refused("1", "网络异常");
            // Removes the pictures an earlier tap left on disk, so the next tap has to fetch them
            // again and meets the failing picture path.
            new File(AppConfig.RES_DIR + "/1/hhl_card.png").delete();
            new File(AppConfig.RES_DIR + "/1/hhl_ticket.png").delete();
            System.setProperty("stub.down", "/sydavex/scan/hhl_ticket.png");
            refused("1", "资源下载失败");
        } finally {
            // Cleared in finally so that a failed assertion cannot leave the stub failing requests
            // for later tests.
            System.clearProperty("stub.down");
        }
        // With the stub cleared, the same item goes through to the AR screen again.
        startAr("1");
    }
}
