/*
 * Parses a JSON reply into MyQiuZhu items, appending one per element of its "rows" array when
 * "result" is "success". Every listed field is required: a missing one throws a JSONException,
 * which is printed and ends the loop, so only the rows parsed before it stay in the list.
 */
package com.sydavex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQiuzhuList {
	/**
	 * Items build up across calls, since parseJsonList appends without clearing and returns this
	 * same list object each time.
	 */
	public ArrayList<MyQiuZhu> myQiuZhuList = new ArrayList<MyQiuZhu>();

	public ArrayList<MyQiuZhu> parseJsonList(String jsonString) {
		try {
			JSONObject datas = new JSONObject(jsonString);
			String result = datas.getString("result");
			if (result.equals("success")) {
				JSONArray array = datas.getJSONArray("rows");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					MyQiuZhu qiuzhu = new MyQiuZhu();
					JSONObject huodongJson = array.getJSONObject(i);
					qiuzhu.setContent(huodongJson.getString("content"));
					qiuzhu.setPhone_number(huodongJson
							.getString("phone_number"));
					qiuzhu.setStatus(huodongJson.getString("status"));
					qiuzhu.setQiuzhu_type_id(huodongJson
							.getString("qiuzhu_type_id"));
					qiuzhu.setQz_pic_count(huodongJson.getString("qz_pic_count"));
					qiuzhu.setQz_video_count(huodongJson
							.getString("qz_video_count"));
					qiuzhu.setId(huodongJson.getString("id"));
					qiuzhu.setCreated_time(huodongJson.getString("created_time"));
					qiuzhu.setUser_id(huodongJson.getString("user_id"));
					
					myQiuZhuList.add(qiuzhu);
				}
			} else if (result.equals("fail")) {
				datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myQiuZhuList;
	}
}
