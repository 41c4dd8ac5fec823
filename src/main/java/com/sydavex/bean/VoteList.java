/*
 * Parses server JSON replies about votes into Vote objects or plain maps. Each parse method reads
 * the top-level "result" field. On "success" it reads the payload, which is "rows", "optionList"
 * or "model". On "fail" it copies the server's "msg", and on any JSONException it sets msg to a
 * fixed parse-error text. The lists are instance fields that are never cleared and msg is shared
 * by all three methods, so a VoteList is meant to serve a single parse call.
 */
package com.sydavex.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteList {
	
	/**
	 * Filled by parseJsonList and returned as the same reference. It is never cleared, so calling
	 * parseJsonList twice on one instance returns the first call's votes followed by the second's.
	 */
	public ArrayList<Vote> votes = new ArrayList<Vote>();
	
	/**
	 * One map per option, filled by parseRadioList. Like votes, it only grows for the life of the
	 * instance.
	 */
	private ArrayList<Map<String,String>> voteList = new ArrayList<Map<String,String>>();
	
	/** 服务器返回失败或数据解析出错时的提示，成功时为null */
	public String msg;
	
	
	/**
	 * Returns votes on every path, including failure, so callers must check msg to tell an empty
	 * reply from an error. A "result" other than "success" or "fail" leaves both the list and msg
	 * untouched. If a row lacks any of the ten keys, getString throws and the loop stops. For
	 * example, with 3 rows where row 2 lacks "type", the list keeps row 1 only and msg gets the
	 * parse-error text.
	 */
	public ArrayList<Vote> parseJsonList(String jsonString){
		try {
			//把字符串转化成jsonobject对象
			JSONObject datas = new JSONObject(jsonString);
			// A missing "result" key throws here, so control jumps straight to the catch block.
			String result = datas.getString("result");
			if(result.equals("success")){
				JSONArray rows = datas.getJSONArray("rows");
				int len = rows.length();
				for(int i = 0 ; i < len ; i++){
					Vote vote = new Vote();
					JSONObject huodongJson = rows.getJSONObject(i);
					vote.setId(huodongJson.getString("id"));
					vote.setTitle(huodongJson.getString("title"));
					vote.setContent(huodongJson.getString("content"));
					vote.setThumbnail_uri(huodongJson.getString("thumbnail_uri"));
					vote.setCreated_time(huodongJson.getString("created_time"));
					vote.setCreated_user(huodongJson.getString("created_user"));
					vote.setUpdated_time(huodongJson.getString("updated_time"));
					vote.setUpdated_user(huodongJson.getString("updated_user"));
					vote.setToupiao_count(huodongJson.getString("toupiao_count"));
					vote.setType(huodongJson.getString("type"));
					//封装到ArrayList集合中
					votes.add(vote);
				}
			}else if(result.equals("fail")){
				// Only a "fail" result takes the message from the server; the success path never
				// sets msg.
				msg = datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Rows parsed before the exception stay in votes, so a non-null msg can come with a
			// non-empty list.
			msg = "数据解析异常";
		}
		return votes;		
	}
	
	/**
	 * Turns each entry of "optionList" into a HashMap keyed by the JSON field names. Failure and
	 * missing-key behaviour match parseJsonList, including partial results kept after an
	 * exception.
	 */
	public ArrayList<Map<String,String>> parseRadioList(String jsonString){
		try {
			//把字符串转化成jsonobject对象
			JSONObject datas = new JSONObject(jsonString);
			String result = datas.getString("result");
			if(result.equals("success")){
				JSONArray rows = datas.getJSONArray("optionList");
				int len = rows.length();
				for(int i = 0 ; i < len ; i++){					
					JSONObject voteJson = rows.getJSONObject(i);
					Map<String,String> map = new HashMap<String,String>();
					map.put("id", voteJson.getString("id"));
					map.put("name", voteJson.getString("name"));
					map.put("created_user", voteJson.getString("created_user"));
					map.put("updated_user", voteJson.getString("updated_user"));
					map.put("created_time", voteJson.getString("created_time"));
					map.put("question_id", voteJson.getString("question_id"));
					map.put("updated_time", voteJson.getString("updated_time"));
					// Only the presence of "option_tp_jieguo" is tested. Maps without it hold 7
					// entries and maps with it hold 10, so consumers must check for these keys
					// before reading them. If "option_tp_jieguo" is present but either count key
					// is missing, getString throws and that option is not added.
					if(voteJson.has("option_tp_jieguo")){
						map.put("option_tp_jieguo", voteJson.getString("option_tp_jieguo"));
						map.put("toupiao_count", voteJson.getString("toupiao_count"));
						map.put("option_toupiao_count", voteJson.getString("option_toupiao_count"));
					}
					//封装到ArrayList集合中
					voteList.add(map);
				}
			}else if(result.equals("fail")){
				msg = datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg = "数据解析异常";
		}
		return voteList;		
	}
	
	
	/**
	 * Always returns a new, non-null Vote. On "fail", on an unknown result or on a parse error,
	 * its fields are left unset, except those already set before a missing key threw. Callers must
	 * use msg, not null, to detect failure.
	 */
	public Vote parseJsonItem(String jsonString){
		Vote vote = new Vote();
		try {
			//把字符串转化成jsonobject对象
			JSONObject datas = new JSONObject(jsonString);
			String result = datas.getString("result");
			if(result.equals("success")){				
				// The single item comes from the "model" object, not from an array.
				JSONObject huodongJson = datas.getJSONObject("model");
				vote.setId(huodongJson.getString("id"));
				vote.setTitle(huodongJson.getString("title"));
				vote.setContent(huodongJson.getString("content"));
				vote.setThumbnail_uri(huodongJson.getString("thumbnail_uri"));
				vote.setCreated_time(huodongJson.getString("created_time"));
				vote.setCreated_user(huodongJson.getString("created_user"));
				vote.setUpdated_time(huodongJson.getString("updated_time"));
				vote.setUpdated_user(huodongJson.getString("updated_user"));
				vote.setToupiao_count(huodongJson.getString("toupiao_count"));
				vote.setType(huodongJson.getString("type"));
			}else if(result.equals("fail")){
				msg = datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg = "数据解析异常";
		}
		return vote;
	}
	
	
	
	
}
