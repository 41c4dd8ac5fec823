/*
 * Reports the size of the app's internal cache directory, and of the external one when storage is
 * mounted, and clears them. Both walk the directory tree recursively; sizes are summed in bytes
 * and then formatted with a unit.
 */
package com.sydavex.commons;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小统计与清除（内部缓存目录和外部缓存目录）
 */
public class DataCleanManage {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/** 删除目录下的所有内容，目录本身保留 */
	private static void deleteDir(File dir) {
		// A null directory, or one that can't be listed, is ignored; a child directory is emptied
		// before delete is called on it, because a non-empty directory won't delete.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteDir(child);
			}
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		File[] children = file == null ? null : file.listFiles();
		if (children == null) {
			return file != null && file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += child.isDirectory() ? getFolderSize(child) : child.length();
		}
		return size;
	}

	private static String getFormatSize(double size) {
		String[] units = { "KB", "MB", "GB", "TB" };
		if (size < 1024) {
			return (long) size + "B";
		}
		// Example: 1536 bytes divides once to 1.5 and gives 1.50KB; values under 1024 give plain
		// bytes with B, and the loop stops at TB.
		int unit = -1;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}
}
