/*
 * Wraps the shared Universal Image Loader instance: init configures it with default options,
 * loaderImage displays URLs into views, and clearCache empties both caches. init must run before
 * any loaderImage call.
 */
package com.sydavex.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 网络图片加载（Universal Image Loader）
 */
public class ImageLoaderUtils {

	/**
	 * Memory and disk caching are on; RGB_565 uses two bytes per pixel, half of ARGB_8888.
	 */
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/** 应用启动时初始化 */
	public static void init(Context context) {
		// An instance that is already initialised ignores a new configuration, so it is destroyed
		// first to let this one apply.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(
				context.getApplicationContext()).defaultDisplayImageOptions(OPTIONS).build());
	}

	public static void loaderImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, OPTIONS);
	}

	/** 用调用方的显示选项（如空地址、失败时的默认图） */
	public static void loaderImage(ImageView imageView, String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/** 清除内存和磁盘上的图片缓存 */
	public static void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
	}
}
