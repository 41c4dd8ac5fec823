/*
 * Drives EditBaoLiaoActivity end to end, opened from the news-tip list and from the photo-post
 * list through the intent each list starts. Every step is built from two user actions. pick taps a
 * media button, chooses a dialog item and answers the screen that item starts. submit types the
 * content and taps the send button. Each test then pulls its list to refresh and finds the new
 * post by its unique text and its media counts.
 */
package com.sydavex.ui;

import static com.sydavex.ui.PostSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.sydavex.TestUtil;
import com.sydavex.commons.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/** Posting a news tip (type 0, from the news tips) or a photo post (type 1, from the photo posts). */
@RunWith(RobolectricTestRunner.class)
public class EditBaoLiaoActivityTest {
    @Before
    public void setUp() {
        TestUtil.start();
        Media.install();
    }

    /** Taps the button, picks the dialog's item and answers the started screen. */
    static String pick(Activity e, int button, int item, File file) throws Exception {
        e.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Returns the action of the intent answer hands back, which shows what screen the dialog
        // item started; the camera item is given no file.
        return answer(e, file).getAction();
    }

    static void submit(Activity e, String text, String expectToast) {
        ((EditText) e.findViewById(R.id.et_edit_content)).setText(text);
        e.findViewById(R.id.right).performClick();
        // A null expectToast skips the toast check, for submits whose outcome is a started screen
        // or an upload.
        if (expectToast != null) assertEquals(expectToast, toast());
    }

    @Test
    public void postNewsTipWithMedia() throws Exception {
        // Starts logged out, so the first submit meets the login gate.
        PrefUtils.putCacheLoginState(false);
        HelpLadyActivity list = Robolectric.buildActivity(HelpLadyActivity.class).setup().get();
        // The right button is used only once the list screen has built it.
        waitFor("list", () -> list.findViewById(R.id.right) != null);
        list.findViewById(R.id.right).performClick();
        // next() supplies the intent the list's button started, so the editor opens with the
        // news-tip arguments.
        Activity e = Robolectric.buildActivity(EditBaoLiaoActivity.class, next()).setup().get();
        assertEquals("已选分类：我要爆料", text(e.getWindow().getDecorView(), R.id.tv_edit_title));
        assertEquals(e.getString(R.string.baoliao_fabu), text(e.getWindow().getDecorView(), R.id.title));

        // the checks in the code's order
        submit(e, "路口积水", null);
        // While logged out, even valid text opens Login before any content check.
        assertEquals(Login.class.getName(), nextClass());
        LoginHelper.loginNewUser();
        // Once logged in, the checks run in this order: empty text, then a sensitive word, then no
        // photo; each submit fails only the next check.
        submit(e, "", "请输入内容...");
        submit(e, "有人聚众赌博", "含有敏感词汇...");
        submit(e, "路口积水", "请上传照片...");

        // Adds a gallery image. The camera item, answered with no file, still adds a second image,
        // as the image count of 2 on the list confirms.
        pick(e, R.id.btn_baoliao_add_image, 0, png(new File(e.getCacheDir(), "gallery.png")));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick(e, R.id.btn_baoliao_add_image, 1, null));
        File video = new File(e.getCacheDir(), "clip.mp4");
        // Writes 2048 zero bytes, so the picked video file exists and is not empty.
        try (FileOutputStream o = new FileOutputStream(video)) {
            o.write(new byte[2048]);
        }
        pick(e, R.id.btn_baoliao_add_video, 0, video);
        // A second video is refused with a toast and adds no row.
        e.findViewById(R.id.btn_baoliao_add_video).performClick();
        assertEquals("您只能上传一个视频文件!", toast());
        // The first tap starts recording and relabels the button; the second tap stops it and
        // releases the recorder read from the field in between.
        e.findViewById(R.id.btn_baoliao_add_voice).performClick();
        assertEquals("点击停止录音", text(e.getWindow().getDecorView(), R.id.btn_baoliao_add_voice));
        MediaRecorder mic = ReflectionHelpers.getField(e, "mediarecorder");
        e.findViewById(R.id.btn_baoliao_add_voice).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
        GridView grid = e.findViewById(R.id.gv_baoliao);
        // Two images, one video and the recording: the recording is row 3, labelled with its
        // length in seconds.
        assertEquals(4, grid.getAdapter().getCount());
        assertTrue(text(row(grid, 3), R.id.iv_layout_text).endsWith("秒"));
        e.findViewById(R.id.btn_baoliao_add_voice).performClick();
        assertEquals("您只能上传一个音频文件!", toast());
        // Tapping the recording's row removes it, so only the images and the video are uploaded.
        grid.performItemClick(row(grid, 3), 3, 3);
        assertEquals(3, grid.getAdapter().getCount());

        // nanoTime makes the text unique, so the refreshed list is matched against this post and
        // not an earlier one.
        String text = "路口积水" + System.nanoTime();
        submit(e, text, null);
        // The editor finishes when the upload succeeds.
        waitFor("upload", e::isFinishing);
        assertEquals("发布成功", toast());

        // the new tip leads the list, with its picture and video counts
        pull(list.findViewById(R.id.lv_baoliao), false);
        // After the pull-to-refresh, row 0 must show this post's text.
        waitFor("list again", () -> PostsTest.shows(list, R.id.lv_baoliao, 0, R.id.tv_baoliao_content, text));
        GridView tips = PostsTest.grid(list, R.id.lv_baoliao);
        // The counts match the two images and one video kept above.
        assertEquals("2", text(row(tips, 0), R.id.tv_image_num));
        assertEquals("1", text(row(tips, 0), R.id.tv_video_num));
    }

    @Test
    public void postPhotoPost() throws Exception {
        // Logged in from the start, so no submit here meets the login gate.
        LoginHelper.loginNewUser();
        PaiActivity list = Robolectric.buildActivity(PaiActivity.class).setup().get();
        list.findViewById(R.id.right).performClick();
        ActivityController<EditBaoLiaoActivity> c = Robolectric.buildActivity(EditBaoLiaoActivity.class, next()).setup();
        Activity e = c.get();
        assertEquals("随手拍", text(e.getWindow().getDecorView(), R.id.tv_edit_title));
        pick(e, R.id.btn_baoliao_add_image, 0, png(new File(e.getCacheDir(), "pai.png")));
        // a video whose provider gives no file path is not added
        e.findViewById(R.id.btn_baoliao_add_video).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The picked video's content URI has no file path behind it, so the grid keeps only the
        // image.
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/none")));
        assertEquals(1, ((GridView) e.findViewById(R.id.gv_baoliao)).getAdapter().getCount());

        String text = "晚霞" + System.nanoTime();
        // While stub.down is set, the upload is expected to fail: the failure toast shows, the
        // progress dialog closes and the editor stays open. The property is cleared in finally, so
        // the submit that follows can succeed.
        System.setProperty("stub.down", "/suishoupai/suishoupai");
        try {
            submit(e, text, null);
            waitFor("failed upload", () -> "发布失败".equals(toast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(e.isFinishing());
        } finally {
            System.clearProperty("stub.down");
        }
        // recording while the post goes: leaving the screen frees the recorder
        e.findViewById(R.id.btn_baoliao_add_voice).performClick();
        MediaRecorder mic = ReflectionHelpers.getField(e, "mediarecorder");
        // Submits while the recording is still running; the upload still finishes the editor.
        submit(e, text, null);
        waitFor("upload", e::isFinishing);
        // Destroying the screen is what releases the recorder that was still recording.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
        pull(list.findViewById(R.id.lv_pai), false);
        waitFor("photo list", () -> PostsTest.shows(list, R.id.lv_pai, 0, R.id.tv_baoliao_content, text));
        // The list shows one image for this post.
        assertEquals("1", text(row(PostsTest.grid(list, R.id.lv_pai), 0), R.id.tv_image_num));
    }
}
