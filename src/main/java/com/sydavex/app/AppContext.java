package com.sydavex.app;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sydavex.bean.User;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.widget.FloatView;

import java.io.File;

/**
 * 全局应用程序类：登录用户、悬浮图标和短信验证码倒计时
 */
public class AppContext extends Application {

	/** 验证码倒计时的总秒数，也表示"没有进行中的倒计时" */
	public static final long COUNTDOWN_SECONDS = 60;

	private static AppContext instance;

	/** 当前登录用户，未登录为null */
	public User user;

	// 悬浮图标及其弹出菜单
	public FloatView floatView;
	public boolean isActive = false;
	public boolean ispoped = false;
	public PopupWindow popWind;
	public WindowManager windowManager;
	public WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();

	/** 服务器下发的短信验证码 */
	public String validateSMS_Code;
	// 注册/找回密码页的倒计时：最后一次剩余毫秒数和离开页面的时刻
	public long register_remainingTime;
	public long register_leaveTime;
	public long find_remainingTime;
	public long find_leaveTime;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoaderUtils.init(this);
		new File(AppConfig.CACHE_UPLOAD_IMAGES_DIR).mkdirs();
		new File(AppConfig.VOICE_DIR).mkdirs();
		new File(AppConfig.RES_DIR).mkdirs();
	}

	public static Context get() {
		return instance;
	}

	/** 悬浮窗口的布局参数，FloatView拖动时也更新它 */
	public WindowManager.LayoutParams getWindowParams() {
		return windowManagerParams;
	}

	/** 注册页倒计时还剩的秒数，60表示没有倒计时 */
	public long getRegisterRemainingTime() {
		return remainingSeconds(register_remainingTime, register_leaveTime,
				System.currentTimeMillis());
	}

	/** 找回密码页倒计时还剩的秒数，60表示没有倒计时 */
	public long getFindRemainingTime() {
		return remainingSeconds(find_remainingTime, find_leaveTime,
				System.currentTimeMillis());
	}

	/**
	 * 离开页面时还剩remainingMs毫秒，减去离开后经过的时间，向上取整成秒。
	 */
	static long remainingSeconds(long remainingMs, long leaveTime, long now) {
		if (leaveTime == 0) {
			return COUNTDOWN_SECONDS;
		}
		long left = remainingMs - (now - leaveTime);
		if (left <= 0) {
			return COUNTDOWN_SECONDS;
		}
		return Math.min(COUNTDOWN_SECONDS, (left + 999) / 1000);
	}

	/**
	 * 结束本次登录会话：清掉验证码和倒计时，收起弹出菜单。
	 * user由调用方在读完第三方登录类型之后自己清空。
	 */
	public void logout() {
		validateSMS_Code = null;
		register_remainingTime = register_leaveTime = 0;
		find_remainingTime = find_leaveTime = 0;
		if (popWind != null && popWind.isShowing()) {
			popWind.dismiss();
		}
		popWind = null;
	}
}
