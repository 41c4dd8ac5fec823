/*
 * Parses server responses into BaoLiao beans, reading either a rows array or a single model
 * object. The list parser appends to the shared baoliaoList and returns it, so repeated calls
 * accumulate items. Both parsers read the same fields: phone_number and status are optional, and
 * every other listed key is required. Parse errors are printed rather than thrown, so callers get
 * whatever was built before the failure.
 */
package com.sydavex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoLiaoList {
	public  ArrayList<BaoLiao> baoliaoList = new ArrayList<BaoLiao>();
	
	
	public BaoLiaoList(){
		

	}
	
	public ArrayList<BaoLiao> parseJsonList(String str) {
		try {
			JSONObject datas = new JSONObject(str);
			String result = datas.getString("result");
			if (result.equals("success")) {
				JSONArray array = datas.getJSONArray("rows");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					BaoLiao baoliao = new BaoLiao();
					JSONObject huodongJson = array.getJSONObject(i);
					baoliao.setId(huodongJson.getString("id"));
					// Optional keys are set only when present; without status the bean keeps
					// whatever status it was constructed with.
					if(huodongJson.has("phone_number"))
					baoliao.setPhone_number(huodongJson.getString("phone_number"));
					if(huodongJson.has("status"))
					baoliao.setStatus(huodongJson.getInt("status"));
					// From here every key is required, and the first missing one throws. That
					// skips this row and all later rows, while earlier rows stay in baoliaoList.
					baoliao.setPicture_number(huodongJson.getString("picture_number"));
					baoliao.setIs_hot(huodongJson.getInt("is_hot"));
					baoliao.setVideo_number(huodongJson.getString("video_number"));
					baoliao.setZan_number(huodongJson.getString("zan_number"));
					baoliao.setComment_number(huodongJson.getString("comment_number"));
					baoliao.setUser_portrait_uri(huodongJson.getString("user_portrait_uri"));
					baoliao.setContent(huodongJson.getString("content"));
					baoliao.setUser_id(huodongJson.getString("user_id"));
					baoliao.setNick_name(huodongJson.getString("nick_name"));
					baoliao.setCreated_time(huodongJson.getString("created_time"));
					baoliao.setPicture_uri(huodongJson.getString("picture_uri"));
					baoliaoList.add(baoliao);
				}
			} else if (result.equals("fail")) {
				String msg = datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return baoliaoList;
	}
	
	/**
	 * Returns a filled bean on success and null on a "fail" result. If result is some other value,
	 * or a JSONException occurs, it returns the bean holding only the fields set before that
	 * point.
	 */
	public BaoLiao parseJsonItem(String str) {	
		BaoLiao baoliao = new BaoLiao();
		try {
			JSONObject datas = new JSONObject(str);
			String result = datas.getString("result");
			if (result.equals("success")) {					
					JSONObject huodongJson = datas.getJSONObject("model");
					baoliao.setId(huodongJson.getString("id"));
					if(huodongJson.has("phone_number"))
					baoliao.setPhone_number(huodongJson.getString("phone_number"));
					if(huodongJson.has("status"))
					baoliao.setStatus(huodongJson.getInt("status"));
					baoliao.setPicture_number(huodongJson.getString("picture_number"));
					baoliao.setIs_hot(huodongJson.getInt("is_hot"));
					baoliao.setVideo_number(huodongJson.getString("video_number"));
					baoliao.setZan_number(huodongJson.getString("zan_number"));
					baoliao.setComment_number(huodongJson.getString("comment_number"));
					baoliao.setUser_portrait_uri(huodongJson.getString("user_portrait_uri"));
					baoliao.setContent(huodongJson.getString("content"));
					baoliao.setUser_id(huodongJson.getString("user_id"));
					baoliao.setNick_name(huodongJson.getString("nick_name"));
					baoliao.setCreated_time(huodongJson.getString("created_time"));
					baoliao.setPicture_uri(huodongJson.getString("picture_uri"));
					
			} else if (result.equals("fail")) {
				String msg = datas.getString("msg");
				// Only the "fail" branch nulls the result, so callers can tell an explicit server
				// failure from a parse problem.
				baoliao = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return baoliao;
	}
	
	
	
	
}
