/*
 * Static helpers that format and compare time strings, read the app's version name, brighten or
 * darken an ImageView through a colour matrix, and convert dp to pixels.
 */
package com.sydavex.commons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具：时间、版本、屏幕尺寸、图标亮度
 */
public class Util {

	/** 按pattern格式化当前时间，如"yyyyMMdd" */
	public static String getSystemTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 应用的版本名，取不到时返回"" */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 按pattern比较两个时间：a早于b返回-1，晚于b返回1，相同返回0 */
	public static int DateCompare(String a, String b, String pattern) throws ParseException {
		// Both strings are parsed with the same pattern; a string that does not parse throws
		// ParseException to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		long ta = sdf.parse(a).getTime();
		long tb = sdf.parse(b).getTime();
		return ta < tb ? -1 : (ta > tb ? 1 : 0);
	}

	/** 调整图标亮度，brightness为0时恢复原样，负数变暗 */
	public static void changeLight(ImageView imageView, int brightness) {
		// Adds brightness to red, green and blue and leaves alpha unchanged; for example, 40 lifts
		// a channel value of 100 to 140, and results are clamped to 0 to 255.
		ColorMatrix matrix = new ColorMatrix(new float[] {
				1, 0, 0, 0, brightness,
				0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness,
				0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel instead of truncating: 11dp at density 1.5 gives
		// 16.5 + 0.5 = 17.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
