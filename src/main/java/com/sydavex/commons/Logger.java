/*
 * Passes info messages to Android Log only while LEVEL exceeds INFO.
 */
package com.sydavex.commons;

import android.util.Log;

public class Logger {
	public static int LEVEL = 6;
	public static int DEBUG = 0;
	public static int INFO = 1;

	public static void i(String TAG, String info) {
		if (LEVEL > INFO) {
			Log.i(TAG, info);
		}
	}
}
