/*
 * Maps JSON replies onto Topic objects: parseJsonList turns each element of "rows" into a Topic
 * appended to topicList, and parseJsonItem reads the single object under "model". Both check that
 * "result" is "success" first and print and swallow any JSONException, so neither throws to the
 * caller.
 */
package com.sydavex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicList {
	/**
	 * Not cleared between calls; parseJsonList appends to and returns this list itself.
	 */
	public ArrayList<Topic> topicList = new ArrayList<Topic>();

	public ArrayList<Topic> parseJsonList(String jsonString) {
		try {
			JSONObject datas = new JSONObject(jsonString);
			String result = datas.getString("result");
			if (result.equals("success")) {
				JSONArray array = datas.getJSONArray("rows");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					Topic topic = new Topic();
					JSONObject huodongJson = array.getJSONObject(i);
					topic.setTitle(huodongJson.getString("title"));
					topic.setComment_count(huodongJson.getString("comment_count"));
					topic.setContent(huodongJson.getString("content"));
					topic.setPicture_uri(huodongJson.getString("picture_uri"));
					topic.setId(huodongJson.getString("id"));
					topic.setCreated_time(huodongJson.getString("created_time"));
					topic.setCreated_user(huodongJson.getString("created_user"));
					topic.setUpdated_time(huodongJson.getString("updated_time"));
					topic.setUpdated_user(huodongJson.getString("updated_user"));

					topicList.add(topic);
				}
			} else if (result.equals("fail")) {
				datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return topicList;
	}
	
	public Topic parseJsonItem(String jsonString) {
		// Created up front so a Topic is returned even on a failed or non-success reply; fields
		// set before a JSONException remain, later ones stay at their defaults.
		Topic topic = new Topic();
		try {
			JSONObject datas = new JSONObject(jsonString);
			String result = datas.getString("result");
			if (result.equals("success")) {
					// Unlike the list form, the fields sit in one object under "model", not in an
					// array.
					JSONObject obj = datas.getJSONObject("model");
					topic.setTitle(obj.getString("title"));
					topic.setComment_count(obj.getString("comment_count"));
					topic.setContent(obj.getString("content"));
					topic.setPicture_uri(obj.getString("picture_uri"));
					topic.setId(obj.getString("id"));
					topic.setCreated_time(obj.getString("created_time"));
					topic.setCreated_user(obj.getString("created_user"));
					topic.setUpdated_time(obj.getString("updated_time"));
					topic.setUpdated_user(obj.getString("updated_user"));
			} else if (result.equals("fail")) {
				datas.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return topic;
	}
}
