/*
 * Turns a comment-list reply into LiveDiscuss objects: parse reads the rows array and copies each
 * row's keys into a new LiveDiscuss, appending to discussList in row order. Any failure while
 * parsing is rethrown as AppException.json.
 */
package com.sydavex.bean;

import com.sydavex.app.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播评论列表（zhibo/findCommentList，zhibo/saveComment 也返回整个列表）
 */
public class LiveDiscussList {
	public static LiveDiscussList parse(String jsonStr) throws AppException {
		LiveDiscussList list = new LiveDiscussList();
		try {
			// A reply without a rows array throws here and ends as AppException; an empty array
			// gives an empty list.
			JSONArray rows = new JSONObject(jsonStr).getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject json = rows.getJSONObject(i);
				LiveDiscuss discuss = new LiveDiscuss();
				if (!json.isNull("id")) {
					discuss.setId(json.getString("id"));
				}
				if (!json.isNull("content")) {
					discuss.setContent(json.getString("content"));
				}
				// Server keys are snake_case, such as nick_name, while the bean uses camelCase, so
				// each key is mapped by hand here.
				if (!json.isNull("nick_name")) {
					discuss.setNickName(json.getString("nick_name"));
				}
				if (!json.isNull("user_portrait_uri")) {
					discuss.setUserPortraitUri(json.getString("user_portrait_uri"));
				}
				if (!json.isNull("user_sex")) {
					discuss.setUserSex(json.getString("user_sex"));
				}
				if (!json.isNull("timeStr")) {
					discuss.setTimeStr(json.getString("timeStr"));
				}
				list.discussList.add(discuss);
			}
		} catch (Exception e) {
			throw AppException.json(e);
		}
		return list;
	}

	public List<LiveDiscuss> discussList = new ArrayList<LiveDiscuss>();
}
