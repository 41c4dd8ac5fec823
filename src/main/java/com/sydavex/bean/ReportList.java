/*
 * Merges two kinds of rows from one JSON reply into a single BaoLiao list, "suishoupaiRows" first
 * and then "baoliaoRows", each item tagged through setListType so callers can tell them apart.
 * parseJsonList drives the work when "result" is "success" and hands each array that is present to
 * getSuiShouPai or getBaoLiao, which pass any JSONException back up; it is printed there, so a
 * failure leaves the earlier items in the list.
 */
package com.sydavex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportList {
	public ArrayList<BaoLiao> baoliaoList = new ArrayList<BaoLiao>();

	public ArrayList<BaoLiao> parseJsonList(String jsonString) {
		try {
			JSONObject datas = new JSONObject(jsonString);
			String result = datas.getString("result");
			if (result.equals("success")) {
				// Either array may be absent; the has() checks let a reply with only one kind
				// still parse, and the order of these two blocks fixes the order of the list.
				if(datas.has("suishoupaiRows")){
					JSONArray array = datas.getJSONArray("suishoupaiRows");
					getSuiShouPai(array);
				}

				if(datas.has("baoliaoRows")){
					JSONArray array = datas.getJSONArray("baoliaoRows");
					getBaoLiao(array);
				}
			} else if (result.equals("fail")) {
				datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return baoliaoList;
	}

	/**
	 * Appends to baoliaoList rather than returning a list, so it must run on the instance whose
	 * list is read afterwards.
	 */
	public void getSuiShouPai(JSONArray array) throws JSONException {
		int len = array.length();
		for (int i = 0; i < len; i++) {
			BaoLiao baoliao = new BaoLiao();
			JSONObject huodongJson = array.getJSONObject(i);
			baoliao.setId(huodongJson.getString("id"));
			baoliao.setPicture_number(huodongJson.getString("picture_number"));
			baoliao.setIs_hot(huodongJson.getInt("is_hot"));
			baoliao.setVideo_number(huodongJson.getString("video_number"));
			baoliao.setZan_number(huodongJson.getString("zan_number"));
			baoliao.setComment_number(huodongJson
					.getString("comment_number"));
			baoliao.setUser_portrait_uri(huodongJson
					.getString("user_portrait_uri"));
			baoliao.setContent(huodongJson.getString("content"));
			baoliao.setUser_id(huodongJson.getString("user_id"));
			baoliao.setNick_name(huodongJson.getString("nick_name"));
			baoliao.setCreated_time(huodongJson.getString("created_time"));
			baoliao.setPicture_uri(huodongJson.getString("picture_uri"));
			baoliao.setListType("suishoupai");
			baoliaoList.add(baoliao);
		}
	}

	public void getBaoLiao(JSONArray array) throws JSONException {
		int len = array.length();
		for (int i = 0; i < len; i++) {
			BaoLiao baoliao = new BaoLiao();
			JSONObject huodongJson = array.getJSONObject(i);
			baoliao.setId(huodongJson.getString("id"));
			// phone_number and status are optional for these rows; when absent the setters are
			// skipped and the BaoLiao keeps its defaults, while every other field read below is
			// required.
			if(huodongJson.has("phone_number"))
			baoliao.setPhone_number(huodongJson.getString("phone_number"));
			if(huodongJson.has("status"))
			baoliao.setStatus(huodongJson.getInt("status"));
			baoliao.setListType("baoliao");
			baoliao.setPicture_number(huodongJson
					.getString("picture_number"));
			baoliao.setIs_hot(huodongJson.getInt("is_hot"));
			baoliao.setVideo_number(huodongJson.getString("video_number"));
			baoliao.setZan_number(huodongJson.getString("zan_number"));
			baoliao.setComment_number(huodongJson
					.getString("comment_number"));
			baoliao.setUser_portrait_uri(huodongJson
					.getString("user_portrait_uri"));
			baoliao.setContent(huodongJson.getString("content"));
			baoliao.setUser_id(huodongJson.getString("user_id"));
			baoliao.setNick_name(huodongJson.getString("nick_name"));
			baoliao.setCreated_time(huodongJson.getString("created_time"));
			baoliao.setPicture_uri(huodongJson.getString("picture_uri"));

			baoliaoList.add(baoliao);
		}
	}
}
