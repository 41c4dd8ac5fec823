// Stand-in for the umeng social SDK's UMShareAPI (share and sign-in service); it opens no network.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** Revokes the stored sign-in of the platform; nothing is stored here, so it completes at once (action 1 = delete). */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(platform, 1, new HashMap<String, String>());
            }
        });
    }

    /** Results of the platforms' screens; this stand-in opens none, so no request waits for one. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
