/*
 * Entry screen. After the base setup it calls createView, then rebuilds appContext.user from the
 * cached JSON when the cached login flag is set and no user is in memory. It then opens the screen
 * chosen by the saved start mode and finishes itself.
 */
package com.sydavex.ui;

import android.content.Intent;
import android.os.Bundle;

import com.sydavex.bean.User;
import com.sydavex.commons.AssignValueForAttributeUtil;
import com.sydavex.commons.PrefUtils;
import com.sydavex.ui.base.BaseFloatActivity;
import com.sydavex.ui.guide.Splash;

/**
 * 启动界面：创建悬浮图标，恢复已登录的用户，再按保存的启动模式进入
 */
public class Start extends BaseFloatActivity {

	public static final String MODE_CLASSIC = "classic";
	public static final String MODE_COOL = "cool";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createView();
		// Skipped when a user is already in memory, so an existing object is not replaced.
		if (PrefUtils.getCacheLoginState() && appContext.user == null) {
			User user = new User();
			AssignValueForAttributeUtil.JsonToModel(PrefUtils.getUserInfo(), user);
			appContext.user = user;
		}
		startActivity(new Intent(this, nextScreen(PrefUtils.getProgramEnter())));
		finish();
	}

	/** 第一次启动（没有保存模式）进入引导页 */
	static Class<?> nextScreen(String mode) {
		// Example: "cool" goes to CardModelActivity, "classic" to MainActivity, and null or any
		// other value to Splash.
		if (MODE_COOL.equals(mode)) {
			return CardModelActivity.class;
		}
		if (MODE_CLASSIC.equals(mode)) {
			return MainActivity.class;
		}
		return Splash.class;
	}
}
