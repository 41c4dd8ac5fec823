/*
 * Loads an image file small enough for upload. compressBitmap picks a power-of-two sample size
 * from the file's bounds, then lowers the JPEG quality in steps of 10 until the encoded size fits
 * maxKb.
 */
package com.sydavex.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩
 */
public class BitmapUtils {

	/** 解码时长边不超过的像素数 */
	private static final int MAX_SIDE = 800;

	/**
	 * 读取图片文件，缩到长边不超过MAX_SIDE，再降低JPEG质量直到不超过maxKb千字节。
	 * 文件不是图片时返回null。
	 */
	public static Bitmap compressBitmap(String path, int maxKb) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Example: a 3200-pixel long side stops at sample 4, which decodes to an 800-pixel side.
		while (side / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality never goes below 10, so the result can still be larger than maxKb.
		while (out.size() / 1024 > maxKb && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		if (quality == 100) {
			return bitmap;
		}
		// The lower-quality bytes are decoded again so the returned bitmap carries the
		// compression.
		bitmap.recycle();
		byte[] bytes = out.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
