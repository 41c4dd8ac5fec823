// Stand-in for the umeng social SDK's (old API) social service; it opens no network.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
    private final SocializeEntity entity;

    UMSocialService(SocializeEntity entity) {
        this.entity = entity;
    }

    /** Revokes the platform's stored sign-in: none is stored here, so it reports success (200) at once. */
    public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
        if (listener == null) return;
        listener.onStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(200, entity);
            }
        });
    }
}
