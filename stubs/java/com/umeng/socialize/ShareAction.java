// Stand-in for the umeng social SDK's share builder: it opens no share board and no network; the share ends as cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private String title, text, targetUrl;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        targetUrl = url;
        return this;
    }

    /**
     * The image is dropped in this stub, unlike the umeng SDK, which attaches it to the share.
     */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    /** The board would offer the display list; no platform can be chosen here, so the listener hears a cancel. */
    public void open() {
        Log.i("ShareAction", "share " + title + " / " + text + " / " + targetUrl);
        if (callback == null || displayList.length == 0) return;
        final UMShareListener l = callback;
        final SHARE_MEDIA first = displayList[0];
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                l.onCancel(first);
            }
        });
    }
}
