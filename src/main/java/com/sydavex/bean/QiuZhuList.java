/*
 * Parses a JSON reply whose "result" is "success" into QiuZhuType entries, one per element of
 * "rows", each needing all six listed fields. A JSONException is printed and swallowed, so a bad
 * row stops parsing and the entries read before it stay in the list.
 */
package com.sydavex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiuZhuList {
	/**
	 * Shared across calls: parseJsonList appends to and returns this list rather than a new one.
	 */
	public ArrayList<QiuZhuType> qiuZhuList = new ArrayList<QiuZhuType>();

	public ArrayList<QiuZhuType> parseJsonList(String jsonString) {
		try {
			JSONObject datas = new JSONObject(jsonString);
			String result = datas.getString("result");
			if (result.equals("success")) {
				JSONArray array = datas.getJSONArray("rows");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					QiuZhuType type = new QiuZhuType();
					JSONObject huodongJson = array.getJSONObject(i);
					type.setId(huodongJson.getString("id"));
					type.setName(huodongJson.getString("name"));
					type.setCreated_time(huodongJson.getString("created_time"));
					type.setCreated_user(huodongJson.getString("created_user"));
					type.setUpdated_time(huodongJson.getString("updated_time"));
					type.setUpdated_user(huodongJson.getString("updated_user"));
					
					qiuZhuList.add(type);
				}
			} else if (result.equals("fail")) {
				datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return qiuZhuList;
	}
}
