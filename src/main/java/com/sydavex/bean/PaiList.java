/*
 * Converts JSON replies into BaoLiao objects: parseJsonList reads a "rows" array into a shared
 * list, and parseJsonItem reads a single "model" object. Both act only when "result" is "success",
 * and both catch JSONException by printing it, so callers get partial or empty results rather than
 * an exception.
 */
package com.sydavex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaiList {
	/**
	 * parseJsonList appends here without clearing, so repeated calls on one instance add to the
	 * earlier rows and return this same list.
	 */
	public ArrayList<BaoLiao> baoliaoList = new ArrayList<BaoLiao>();

	public ArrayList<BaoLiao> parseJsonList(String jsonString) {
		try {
			JSONObject datas = new JSONObject(jsonString);
			String result = datas.getString("result");
			if (result.equals("success")) {
				JSONArray array = datas.getJSONArray("rows");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					BaoLiao baoliao = new BaoLiao();
					JSONObject huodongJson = array.getJSONObject(i);
					baoliao.setId(huodongJson.getString("id"));
					baoliao.setPicture_number(huodongJson.getString("picture_number"));
					// is_hot is read with getInt, so a value that is neither a number nor a
					// numeric string throws and stops the loop at this row.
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
				datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return baoliaoList;
	}
	
	public BaoLiao parseJsonItem(String jsonString) {
		// Created before parsing so a BaoLiao is returned even when "result" is not "success" or
		// parsing fails midway, holding only the fields set before the failure.
		BaoLiao baoliao = new BaoLiao();
		try {
			JSONObject datas = new JSONObject(jsonString);
			String result = datas.getString("result");
			if (result.equals("success")) {
				JSONObject obj = datas.getJSONObject("model");
				baoliao.setId(obj.getString("id"));
				baoliao.setPicture_number(obj.getString("picture_number"));
				baoliao.setIs_hot(obj.getInt("is_hot"));
				baoliao.setVideo_number(obj.getString("video_number"));
				baoliao.setZan_number(obj.getString("zan_number"));
				baoliao.setComment_number(obj.getString("comment_number"));
				baoliao.setUser_portrait_uri(obj.getString("user_portrait_uri"));
				baoliao.setContent(obj.getString("content"));
				baoliao.setUser_id(obj.getString("user_id"));
				baoliao.setNick_name(obj.getString("nick_name"));
				baoliao.setCreated_time(obj.getString("created_time"));
				baoliao.setPicture_uri(obj.getString("picture_uri"));
			} else if (result.equals("fail")) {
				datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return baoliao;
	}
}
