package com.sydavex.bean;

import android.graphics.Bitmap;

/**
 * 待上传的附件预览: type 为 "image" / "video" / "voice", time 为录音时长
 */
public class ImageFiles {
	private String type;
	private String time;
	private Bitmap bitmap;

	public ImageFiles(String type, String time, Bitmap bitmap) {
		this.type = type;
		this.time = time;
		this.bitmap = bitmap;
	}

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
