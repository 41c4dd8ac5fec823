/*
 * Turns an image path or drawable resource into a UMImage for sharing, choosing between a local
 * file, a remote URL and a server-relative path; a null or empty path falls back to the app share
 * icon.
 */
package com.sydavex.commons;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.umeng.socialize.media.UMImage;
import com.sydavex.ui.R;

public class ShareUtils {

	/**
	 * 本地分享图片逻辑
	 * 
	 * @param context
	 * 
	 * @param path
	 * @return
	 */
	public static UMImage parseToUMImage(Context context, String path) {
		UMImage umImage;
		if (path != null && !path.equals("")) {
			// A path containing mnt or sdcard, such as /sdcard/a.png, is decoded from local
			// storage into a bitmap.
			if (path.contains("mnt") || path.contains("sdcard")) {
				umImage = new UMImage(context, (BitmapFactory.decodeFile(path)));
			} else if (path.contains("http://") || path.contains("https://")) {
				umImage = new UMImage(context, path);
			} else {
				// Any other non-empty path, such as /img/a.png, is appended to the server base
				// URL.
				umImage = new UMImage(context, "http://appi.server.example:9080/sydavex"
						+ path);
			}
		} else {
			umImage = parseToUMImage(context, R.drawable.app_icon_share);
		}
		return umImage;
	}

	/**
	 * 直接分享图标
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	public static UMImage parseToUMImage(Context context, int resId) {
		return new UMImage(context, BitmapFactory.decodeResource(
				context.getResources(), resId));
	}
}
