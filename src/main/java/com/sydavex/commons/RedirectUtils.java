/*
 * Login helpers built on the cached login flag in PrefUtils.
 */
package com.sydavex.commons;

import android.content.Context;
import android.content.Intent;

import com.sydavex.ui.Login;

public class RedirectUtils {

	/**
	 * 跳转到登录
	 * 
	 * @param context
	 */
	public static void getUserInfo(Context context) {
		// Starts the Login activity only when the flag is false; otherwise does nothing.
		if (!PrefUtils.getCacheLoginState()) {
			Intent i = new Intent(context, Login.class);
			context.startActivity(i);
		}
	}

	/**
	 * 判断用户登录状态
	 * 
	 * @return
	 */
	public static boolean isLogin() {
		return PrefUtils.getCacheLoginState();
	}
}
