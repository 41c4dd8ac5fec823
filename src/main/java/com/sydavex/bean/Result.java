/*
 * Wraps a generic reply: parse reads result and msg and keeps the raw body for a second parse.
 */
package com.sydavex.bean;

import com.sydavex.app.AppException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器的通用应答：result为"success"即成功，msg为提示，data保留整个应答体供调用方再解析
 */
public class Result {

	public boolean isSucces;
	public String messge;
	public String data;

	public static Result parse(String body) throws AppException {
		Result res = new Result();
		try {
			JSONObject obj = new JSONObject(body);
			// True only for the exact string success; a missing key gives an empty string and so
			// false.
			res.isSucces = "success".equals(obj.optString("result"));
			res.messge = obj.optString("msg");
			res.data = body;
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		return res;
	}
}
