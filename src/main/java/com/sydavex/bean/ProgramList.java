/*
 * Parses the live schedule reply: each element of rows becomes a Program appended to programList
 * in server order, and any JSON or other exception is wrapped by AppException.json.
 */
package com.sydavex.bean;

import com.sydavex.app.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播节目单（zhibo/zhiboList）
 */
public class ProgramList {
	public static ProgramList parse(String jsonStr) throws AppException {
		ProgramList list = new ProgramList();
		try {
			JSONArray rows = new JSONObject(jsonStr).getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject json = rows.getJSONObject(i);
				Program program = new Program();
				if (!json.isNull("id")) {
					program.setId(json.getString("id"));
				}
				if (!json.isNull("name")) {
					program.setName(json.getString("name"));
				}
				// play_time keeps the server's text unchanged; no time parsing or sorting happens
				// here.
				if (!json.isNull("play_time")) {
					program.setPlay_time(json.getString("play_time"));
				}
				list.programList.add(program);
			}
		} catch (Exception e) {
			throw AppException.json(e);
		}
		return list;
	}

	public List<Program> programList = new ArrayList<Program>();
}
