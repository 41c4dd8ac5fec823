/*
 * Vibrates the device for the given number of milliseconds through the system vibrator service.
 */
package com.sydavex.commons;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * 手机振动
 */
public class VibratorUtil {

	/** 振动milliseconds毫秒 */
	public static void Vibrate(Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
