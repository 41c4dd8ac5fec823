/*
 * Logged-in user built by parse: AssignValueForAttributeUtil copies JSON values into the fields of
 * the same name, first from the top level and then from the data object. Field names must
 * therefore match the server's keys exactly.
 */
package com.sydavex.bean;

import com.sydavex.app.AppException;
import com.sydavex.commons.AssignValueForAttributeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户，字段名与服务器JSON的键相同（由AssignValueForAttributeUtil赋值）
 */
public class User {

	private String id;
	private String mobile_phone_number;
	/** 服务器加密后的密码，自动登录时带is_encrypted=1发回 */
	private String password;
	/**
	 * Public, unlike the other fields; the reflective copy fills it either way.
	 */
	public String nick_name;
	private String user_portrait_uri;
	/** "1"男 "0"女 */
	private String sex;
	private String xiaodian;
	/** "1"新浪 "2"QQ "3"微信 */
	private String isThirdLogin;

	public String getId() {
		return id;
	}

	public String getMobile_phone_number() {
		return mobile_phone_number;
	}

	public String getPassword() {
		return password;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getUser_portrait_uri() {
		return user_portrait_uri;
	}

	public String getSex() {
		return sex;
	}

	public String getXiaodian() {
		return xiaodian;
	}

	public void setXiaodian(String xiaodian) {
		this.xiaodian = xiaodian;
	}

	public String getIsThirdLogin() {
		return isThirdLogin;
	}

	/** 从服务器应答解析用户（用户字段在顶层或data对象里） */
	public static User parse(String json) throws AppException {
		// JsonToModel only prints JSON errors, so the reply is parsed once here to turn malformed
		// input into AppException instead of an empty User.
		try {
			new JSONObject(json);
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		User user = new User();
		AssignValueForAttributeUtil.JsonToModel(json, user);
		return user;
	}
}
