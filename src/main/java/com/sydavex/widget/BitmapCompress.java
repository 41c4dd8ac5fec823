/*
 * Prepares images for upload. getSmallBitmap decodes a downsampled bitmap, changeBitmap2File
 * writes a bitmap as a JPEG into the shared upload cache folder, and deleteFolderFile empties that
 * folder afterwards.
 */
package com.sydavex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydavex.app.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片：缩小、存成jpg临时文件，上传后删除
 */
public class BitmapCompress {
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;
	private static final int QUALITY = 80;

	/** 按480x800缩小读取图片 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving once more would still leave at least 480 wide or 800
		// high; a 1920x1080 image ends at 4 and decodes to 480x270.
		while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		// The first decode only read the size; this one allocates the pixels and returns null if
		// the file cannot be decoded.
		return BitmapFactory.decodeFile(path, options);
	}

	/** 把图片压成jpg存入上传缓存目录 */
	public static File changeBitmap2File(Bitmap bitmap) {
		File dir = new File(AppConfig.CACHE_UPLOAD_IMAGES_DIR);
		dir.mkdirs();
		// nanoTime keeps the file names distinct between calls.
		File file = new File(dir, "compress_" + System.nanoTime() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The file is returned even if writing failed, so it may be missing or partial; a null
		// bitmap throws NullPointerException out of this method.
		return file;
	}

	/** 把图片资源存成jpg文件 */
	public static File changeDraweable2File(Context context, int resId) {
		return changeBitmap2File(BitmapFactory.decodeResource(context.getResources(), resId));
	}

	/** 清空上传缓存目录里的文件 */
	public static void deleteFolderFile() {
		File[] files = new File(AppConfig.CACHE_UPLOAD_IMAGES_DIR).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Only plain files are removed; subfolders and their contents stay.
			if (f.isFile()) {
				f.delete();
			}
		}
	}
}
