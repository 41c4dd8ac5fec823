/*
 * Parses server responses into HuoDong beans, appending every parsed item to the shared
 * huodongList field. The two list parsers read the same required keys and differ only in the type
 * tag: 0 from parseJsonList and 1 from parseJsonListMy. parseJsonItem reads a single model object,
 * tags it 0 and also appends it to the list. Failures are printed, not thrown, and no method here
 * returns null.
 */
package com.sydavex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuoDongList {
	public  ArrayList<HuoDong> huodongList = new ArrayList<HuoDong>();
	
	
	public HuoDongList(){
		

	}
	
	public ArrayList<HuoDong> parseJsonList(String str) {
		try {
			JSONObject datas = new JSONObject(str);
			String result = datas.getString("result");
			if (result.equals("success")) {
				JSONArray array = datas.getJSONArray("rows");
				// Every key read below is required, so a missing one throws and skips this row and
				// all later rows.
				int len = array.length();
				for (int i = 0; i < len; i++) {
					HuoDong huodong = new HuoDong();
					JSONObject huodongJson = array.getJSONObject(i);
					huodong.setId(huodongJson.getString("id"));
					huodong.setTitle(huodongJson.getString("title"));
					huodong.setSummary(huodongJson.getString("summary"));
					huodong.setPicture_uri(huodongJson.getString("picture_uri"));
					huodong.setStart_time(huodongJson.getString("start_time"));
					huodong.setEnd_time(huodongJson.getString("end_time"));
					huodong.setPeople_number(huodongJson.getString("people_number"));
					huodong.setStatus(huodongJson.getString("status"));		
					// Tag 0 marks items from the general list, while parseJsonListMy sets 1 on
					// otherwise identical items.
					huodong.setHuodongType(0);
					
					huodongList.add(huodong);
				}
			} else if (result.equals("fail")) {
				String msg = datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return huodongList;
	}
	
	
	/**
	 * Appends into the same huodongList as parseJsonList, so calling both on one instance mixes
	 * items tagged 0 and 1 in one list.
	 */
	public ArrayList<HuoDong> parseJsonListMy(String str) {
		try {
			JSONObject datas = new JSONObject(str);
			String result = datas.getString("result");
			if (result.equals("success")) {
				JSONArray array = datas.getJSONArray("rows");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					HuoDong huodong = new HuoDong();
					JSONObject huodongJson = array.getJSONObject(i);
					huodong.setId(huodongJson.getString("id"));
					huodong.setTitle(huodongJson.getString("title"));
					huodong.setSummary(huodongJson.getString("summary"));
					huodong.setPicture_uri(huodongJson.getString("picture_uri"));
					huodong.setStart_time(huodongJson.getString("start_time"));
					huodong.setEnd_time(huodongJson.getString("end_time"));
					huodong.setPeople_number(huodongJson.getString("people_number"));
					huodong.setStatus(huodongJson.getString("status"));		
					huodong.setHuodongType(1);
					
					huodongList.add(huodong);
				}
			} else if (result.equals("fail")) {
				String msg = datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return huodongList;
	}
	
	
	/**
	 * Returns the filled bean on success. On "fail", on any other result value, or on a
	 * JSONException, it returns the bean holding only the fields set before that point.
	 */
	public HuoDong parseJsonItem(String str) {	
		HuoDong huodong = new HuoDong();
		try {
			JSONObject datas = new JSONObject(str);
			String result = datas.getString("result");
			if (result.equals("success")) {					
					JSONObject huodongJson = datas.getJSONObject("model");
					huodong.setId(huodongJson.getString("id"));
					huodong.setTitle(huodongJson.getString("title"));
					huodong.setSummary(huodongJson.getString("summary"));
					huodong.setPicture_uri(huodongJson.getString("picture_uri"));
					huodong.setStart_time(huodongJson.getString("start_time"));
					huodong.setEnd_time(huodongJson.getString("end_time"));
					huodong.setPeople_number(huodongJson.getString("people_number"));
					huodong.setStatus(huodongJson.getString("status"));		
					huodong.setHuodongType(0);
					
					// The item is also added to the shared list, which grows by one with each
					// successful call.
					huodongList.add(huodong);
				
			} else if (result.equals("fail")) {
				String msg = datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return huodong;
	}
	
	
}
