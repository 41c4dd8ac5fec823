/*
 * Parses the server's program video reply into a list of Video beans. Each element of the rows
 * array becomes one Video typed TYPE_VIDEO, with only the keys that are present and non-null
 * copied over, and count set to the number of rows.
 */
package com.sydavex.bean;

import com.sydavex.app.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoList {
	public static final String TAG="VideoList";
	/**
	 * Any failure, such as a missing rows array or a non-object element, is caught and rethrown as
	 * AppException.json, so callers see one exception type and get no partial list.
	 */
	public static VideoList parse(String jsonStr) throws AppException{
		VideoList videoList=new VideoList();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray=jsonObject.getJSONArray("rows");
			int jsonLength=jsonArray.length();
			JSONObject jsonObjectVideo;
			for (int i=0;i<jsonLength;i++) {
				Video video=new Video();
				jsonObjectVideo=jsonArray.getJSONObject(i);
				
				video.setType(Video.TYPE_VIDEO);
				
				// isNull is true both for an absent key and for a JSON null, so such fields stay
				// null on the Video.
				if (!jsonObjectVideo.isNull("id")) {
					video.setId(jsonObjectVideo.getString("id"));
				}
				if (!jsonObjectVideo.isNull("duration")) {
					video.setDuration(jsonObjectVideo.getString("duration"));
				}
				if (!jsonObjectVideo.isNull("title")) {
					video.setTitle(jsonObjectVideo.getString("title"));
				}
				
				if (!jsonObjectVideo.isNull("play_count")) {
					video.setPlayCount(jsonObjectVideo.getString("play_count"));
				}
				if (!jsonObjectVideo.isNull("created_user")) {
					video.setCreateUser(jsonObjectVideo.getString("created_user"));
				}
				if (!jsonObjectVideo.isNull("video_uri")) {
					video.setUrl(jsonObjectVideo.getString("video_uri"));
				}
				if (!jsonObjectVideo.isNull("thumbnail_uri")) {
					video.setThumbnailUri(jsonObjectVideo.getString("thumbnail_uri"));
				}
				if (!jsonObjectVideo.isNull("updated_user")) {
					video.setUpdateUser(jsonObjectVideo.getString("updated_user"));
				}
				if (!jsonObjectVideo.isNull("created_time")) {
					video.setCreatedTime(jsonObjectVideo.getString("created_time"));
				}
				if (!jsonObjectVideo.isNull("program_id")) {
					video.setProgramId(jsonObjectVideo.getString("program_id"));
				}
				if (!jsonObjectVideo.isNull("updated_time")) {
					video.setUpdateTime(jsonObjectVideo.getString("updated_time"));
				}
				videoList.videoList.add(video);
			}
			// Equals videoList.size(), since every row adds exactly one Video; an empty rows array
			// gives 0 and an empty list.
			videoList.count=jsonLength;
		} catch (Exception e) {
			throw AppException.json(e);
		}
		return videoList;
	}
	
	public List<Video> videoList=new ArrayList<Video>();
	public int count;
	
}
