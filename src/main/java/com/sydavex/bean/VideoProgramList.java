/*
 * Parses a JSON text holding a "rows" array into a VideoProgramList with one VideoProgram per row,
 * copying each of the fourteen recognised keys only when present and non-null. Some keys go to
 * setters with other names, such as picture_uri to setPicUrl and bochupindao to setTelevision. Any
 * failure is rethrown as AppException.json, so the caller gets either a complete list or an
 * exception.
 */
package com.sydavex.bean;

import com.sydavex.app.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoProgramList
{

	public final static String TAG = "VideoProgramList";
	/**
	 * Set to the number of elements in "rows" once every row is parsed, e.g. 5 for five rows.
	 */
	public int programCount;

	public List<VideoProgram> programList = new ArrayList<VideoProgram>();

	/**
	 * 解析视频节目列表
	 * 
	 * @param programArr
	 *            json格式的节目列表
	 * @return 视频节目实体类 列表
	 * @throws AppException
	 *             自定义异常
	 */
	public static VideoProgramList parse(String programArr) throws AppException
	{
		VideoProgramList pl = new VideoProgramList();
		try
		{
			JSONObject jsonObject = new JSONObject(programArr);
			JSONArray jsonPrograms = jsonObject.getJSONArray("rows");
			int len = jsonPrograms.length();
			for (int i = 0; i < len; i++)
			{
				VideoProgram program = new VideoProgram();
				JSONObject programJson = jsonPrograms.getJSONObject(i);
				// isNull covers both a missing key and an explicit JSON null, so absent fields are
				// skipped rather than raising an exception.
				if (!programJson.isNull("id"))
				{
					program.setId(programJson.getString("id"));
				}

				if (!programJson.isNull("summary"))
				{
					program.setSummary(programJson.getString("summary"));
				}

				if (!programJson.isNull("picture_uri"))
				{
					program.setPicUrl(programJson.getString("picture_uri"));
				}

				if (!programJson.isNull("bochupindao"))
				{
					program.setTelevision(programJson.getString("bochupindao"));
				}

				if (!programJson.isNull("chongbo_time"))
				{
					program.setReplayTime(programJson.getString("chongbo_time"));
				}

				if (!programJson.isNull("created_user"))
				{
					program.setCreatedUser(programJson.getString("created_user"));
				}

				if (!programJson.isNull("play_time"))
				{
					program.setPlayTime(programJson.getString("play_time"));
				}

				if (!programJson.isNull("thumbnail_uri"))
				{
					program.setThumbnailUri(programJson.getString("thumbnail_uri"));
				}

				if (!programJson.isNull("name"))
				{
					program.setName(programJson.getString("name"));
				}

				if (!programJson.isNull("is_hot"))
				{
					// is_hot is kept as a string here, read with getString.
					program.setIsHot(programJson.getString("is_hot"));
				}

				if (!programJson.isNull("updated_user"))
				{
					program.setUpdateUser(programJson.getString("updated_user"));
				}

				if (!programJson.isNull("created_time"))
				{
					program.setCreatedTime(programJson.getString("created_time"));
				}

				if (!programJson.isNull("updated_time"))
				{
					program.setUpdatedTime(programJson.getString("updated_time"));
				}

				if (!programJson.isNull("jiemuxuanchuanyu"))
				{
					program.setSlogan(programJson.getString("jiemuxuanchuanyu"));
				}

				pl.programList.add(program);
			}
			pl.programCount = len;
		} catch (Exception e)
		{
			// Catching Exception rather than only JSONException also wraps any runtime error
			// raised while parsing into an AppException.
			throw AppException.json(e);
		}
		return pl;
	}

}
