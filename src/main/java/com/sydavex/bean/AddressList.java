/*
 * Parses server responses listing provinces, cities and areas into lists of string maps, one map
 * per row, and can flatten such a list into an array of names. Each parse method appends to its
 * own public list field and returns that same list, so rows pile up across calls on one instance
 * unless the caller clears the list. Only a result of "success" adds rows. A "fail" result adds
 * nothing. A JSONException stops parsing and is only printed, while rows added before it stay in
 * the list.
 */
package com.sydavex.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressList {
	public  ArrayList<Map<String,String>> provinceList = new ArrayList<Map<String,String>>();
	public  ArrayList<Map<String,String>> cityList = new ArrayList<Map<String,String>>();
	public  ArrayList<Map<String,String>> areaList = new ArrayList<Map<String,String>>();
	
	
	public AddressList(){
		

	}
	
	/**
	 * Expects an object with a result string and, on success, a rows array. Each entry must have
	 * id, order_num, name, created_user, updated_user, created_time and updated_time. Every value
	 * is stored in its toString form, so numbers become decimal text and a JSON null becomes the
	 * text null.
	 */
	public ArrayList<Map<String,String>> parseJsonToProvince(String str) {
		try {
			JSONObject datas = new JSONObject(str);
			// A missing result key throws here, and the method returns the province list
			// unchanged.
			String result = datas.getString("result");
			if (result.equals("success")) {
				JSONArray array = datas.getJSONArray("rows");
				int len = array.length();
				// A row missing any of the listed keys makes get throw, so that row and all later
				// rows are skipped.
				for (int i = 0; i < len; i++) {
					Map<String,String> map = new HashMap<String,String>();
					JSONObject huodongJson = array.getJSONObject(i);					
					map.put("id", huodongJson.get("id").toString());
					map.put("order_num", huodongJson.get("order_num").toString());	
					map.put("name", huodongJson.get("name").toString());					
					map.put("created_user", huodongJson.get("created_user").toString());
					map.put("updated_user", huodongJson.get("updated_user").toString());	
					map.put("created_time", huodongJson.get("created_time").toString());					
					map.put("updated_time", huodongJson.get("updated_time").toString());
					provinceList.add(map);
				}
			} else if (result.equals("fail")) {
				String msg = datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return provinceList;
	}
	
	/**
	 * Same response shape as the province parser, with an extra required province_id on each row.
	 * Rows are added to cityList, and that list is what gets returned.
	 */
	public ArrayList<Map<String,String>> parseJsonToCity(String str) {
		try {
			JSONObject datas = new JSONObject(str);
			String result = datas.getString("result");
			if (result.equals("success")) {
				JSONArray array = datas.getJSONArray("rows");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					Map<String,String> map = new HashMap<String,String>();
					JSONObject huodongJson = array.getJSONObject(i);					
					map.put("id", huodongJson.get("id").toString());
					map.put("order_num", huodongJson.get("order_num").toString());	
					map.put("name", huodongJson.get("name").toString());
					// The parent link is read like the other values, so a numeric province_id is
					// also stored as its decimal text.
					map.put("province_id", huodongJson.get("province_id").toString());	
					map.put("created_user", huodongJson.get("created_user").toString());
					map.put("updated_user", huodongJson.get("updated_user").toString());	
					map.put("created_time", huodongJson.get("created_time").toString());					
					map.put("updated_time", huodongJson.get("updated_time").toString());
					cityList.add(map);
				}
			} else if (result.equals("fail")) {
				String msg = datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cityList;
	}
	
	
	/**
	 * Same response shape, with an extra required city_id on each row. Rows are added to
	 * areaList and that list is returned.
	 */
	public ArrayList<Map<String,String>> parseJsonToArea(String str) {
		try {
			JSONObject datas = new JSONObject(str);
			String result = datas.getString("result");
			if (result.equals("success")) {
				JSONArray array = datas.getJSONArray("rows");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					Map<String,String> map = new HashMap<String,String>();
					JSONObject huodongJson = array.getJSONObject(i);					
					map.put("id", huodongJson.get("id").toString());
					map.put("order_num", huodongJson.get("order_num").toString());	
					map.put("name", huodongJson.get("name").toString());
					// Each area row must also carry city_id, linking it to a row parsed into
					// cityList.
					map.put("city_id", huodongJson.get("city_id").toString());	
					map.put("created_user", huodongJson.get("created_user").toString());
					map.put("updated_user", huodongJson.get("updated_user").toString());	
					map.put("created_time", huodongJson.get("created_time").toString());					
					map.put("updated_time", huodongJson.get("updated_time").toString());
					areaList.add(map);
				}
			} else if (result.equals("fail")) {
				String msg = datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return areaList;
	}
	
	/**
	 * Copies each map's name value into an array of the same length and order, so array index i
	 * matches row i of the list. An empty list gives an empty array, and a map with no name entry
	 * gives a null element.
	 */
	public String[] instansToArray(ArrayList<Map<String,String>> addressList){
		
		int len = addressList.size();
		String address[] = new String[len];
		Map<String,String> addressMap = new HashMap<String,String>();
		
		for(int i = 0; i<len; i++) {
			addressMap = addressList.get(i);
			
			address[i] =addressMap.get("name");
		}
		
		
		
		return address;
		
	}
	
	
	
}
