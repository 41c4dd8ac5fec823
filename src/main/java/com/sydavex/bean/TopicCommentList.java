/*
 * Builds TopicComment objects from the "rows" array of a JSON reply whose "result" is "success",
 * requiring all eight listed fields on each row. Other results add nothing, and a JSONException
 * from a missing field or a wrong shape is printed and swallowed, leaving the comments parsed
 * before it.
 */
package com.sydavex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicCommentList {
	/**
	 * parseJsonList appends here and returns this same list, so a second call on one instance adds
	 * to the first call's items.
	 */
	public ArrayList<TopicComment> commentList = new ArrayList<TopicComment>();

	public ArrayList<TopicComment> parseJsonList(String jsonString) {
		try {
			JSONObject datas = new JSONObject(jsonString);
			String result = datas.getString("result");
			if (result.equals("success")) {
				JSONArray array = datas.getJSONArray("rows");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					TopicComment comment = new TopicComment();
					JSONObject huodongJson = array.getJSONObject(i);
					comment.setId(huodongJson.getString("id"));
					comment.setUser_portrait_uri(huodongJson.getString("user_portrait_uri"));
					comment.setContent(huodongJson.getString("content"));
					comment.setUser_id(huodongJson.getString("user_id"));
					comment.setTopic_id(huodongJson.getString("topic_id"));
					comment.setTimeStr(huodongJson.getString("timeStr"));
					comment.setNick_name(huodongJson.getString("nick_name"));
					comment.setCreated_time(huodongJson.getString("created_time"));

					commentList.add(comment);
				}
			} else if (result.equals("fail")) {
				datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commentList;
	}
}
