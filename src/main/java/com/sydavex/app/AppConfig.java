package com.sydavex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.sydavex.bean.User;
import com.sydavex.commons.AssignValueForAttributeUtil;

/**
 * 应用配置：本地目录和保存的登录用户
 */
public class AppConfig {

	private static final String APP_CONFIG = "config";
	private static final String KEY_USER = "user";

	private static final String ROOT_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/sydavex";
	/** 待上传图片的缓存目录 */
	public static String CACHE_UPLOAD_IMAGES_DIR = ROOT_DIR + "/upload_images";
	/** 录音目录 */
	public static String VOICE_DIR = ROOT_DIR + "/voice";
	/** AR资源目录 */
	public static String RES_DIR = ROOT_DIR + "/res";

	private static AppConfig appConfig;

	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
		}
		return appConfig;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
	}

	/** 保存登录用户 */
	public static void doSaveUser(Context context, User user) {
		prefs(context).edit().putString(KEY_USER, JSON.toJSONString(user)).commit();
	}

	/** 删除保存的登录用户 */
	public static void doDeleteUser(Context context) {
		prefs(context).edit().remove(KEY_USER).commit();
	}

	/** 读取保存的登录用户，没有时返回null */
	public static User getUser(Context context) {
		String json = prefs(context).getString(KEY_USER, "");
		if (json.length() == 0) {
			return null;
		}
		User user = new User();
		AssignValueForAttributeUtil.JsonToModel(json, user);
		return user;
	}
}
