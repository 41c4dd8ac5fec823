/*
 * Holds one playable item: an id, stream url, title, type code and detail text. It also keeps the
 * server's bookkeeping fields, such as play count, thumbnail and timestamps, all as strings. The
 * public constructor leaves every field null for a parser to fill through the setters. The private
 * five-field constructor is used only by the two static factories that build fixed stream lists.
 * The type code is one of TYPE_LIVE, TYPE_VIDEO or TYPE_AUDIO.
 */
package com.sydavex.bean;

import java.util.ArrayList;
import java.util.List;

public class Video extends Base {

	private static final long serialVersionUID = 1L;
	private String id;
	private String url;
	private String title;
	/**
	 * Holds one of the TYPE_ constants below; a fresh Video starts at 0, which equals TYPE_LIVE.
	 */
	private int type;
	private String detail;
	//直播
	public static final int TYPE_LIVE = 0;
	//视频
	public static final int TYPE_VIDEO = 1;
	//音频
	public static final int TYPE_AUDIO=2;
	
	private String duration;
	/**
	 * Kept as the raw string from the server, not parsed to a number, so callers must convert it
	 * before counting or sorting.
	 */
	private String playCount;
	private String updateUser;
	private String createdTime;
	private String programId;
	private String updateTime;
	private String createUser;
	private String thumbnailUri;
	

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPlayCount() {
		return playCount;
	}

	public void setPlayCount(String playCount) {
		this.playCount = playCount;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getThumbnailUri() {
		return thumbnailUri;
	}

	public void setThumbnailUri(String thumbnailUri) {
		this.thumbnailUri = thumbnailUri;
	}

	/**
	 * Leaves every field null and type at 0, so a parser sets the fields it finds and the rest
	 * stay unset.
	 */
	public Video() {
		
	}
	
	private Video(String id, String url, String title, int type, String detail) {
		this.id = id;
		this.url = url;
		this.title = title;
		this.type = type;
		this.detail = detail;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Builds a single fixed live entry with id 2, independent of the list built by inital.
	 */
	public static Video initalHubeiDS() {
		return new Video("2", "http://live.cjyun.org/video/s10008-zh/index.m3u8", "湖北电视台", TYPE_LIVE, "直播列表");
	}
	/**
	 * Returns a new list on each call. TYPE_LIVE and TYPE_VIDEO get hard-coded entries, and any
	 * other type, including TYPE_AUDIO, gives an empty list.
	 */
	public static List<Video> inital(int type) {
		List<Video> videos = new ArrayList<Video>();
		
		if(type==TYPE_LIVE){
			Video video=new Video("0", "http://live9.hbtv.com.cn/channels/zbk/jingshi2/m3u8:sd", "湖北经视", TYPE_LIVE, "直播列表");
			video=new Video("1", "http://live9.hbtv.com.cn/channels/zbk/hbws/m3u8:sd", "湖北卫视", TYPE_LIVE, "直播列表");
			video=new Video("2", "http://live9.hbtv.com.cn/channels/zbk/hbtv/m3u8:sd", "湖北电视台", TYPE_LIVE, "直播列表");
			videos.add(video);
			video=new Video("3", "http://live9.hbtv.com.cn/channels/zbk/jingshi2/m3u8:sd", "湖北经视", TYPE_LIVE, "直播列表");
			videos.add(video);
			video=new Video("4", "http://live9.hbtv.com.cn/channels/zbk/hbgg/m3u8:sd", "公共新闻", TYPE_LIVE, "直播列表");
			videos.add(video);
			video=new Video("5", "http://live9.hbtv.com.cn/channels/zbk/mjgw/m3u8:sd", "mjgw", TYPE_LIVE, "直播列表");
			video=new Video("6", "http://live9.hbtv.com.cn/channels/zbk/hbys/m3u8:sd", "湖北影视", TYPE_LIVE, "直播列表");
			videos.add(video);
			video=new Video("7", "http://live9.hbtv.com.cn/channels/zbk/hbjy/m3u8:sd", "湖北教育", TYPE_LIVE, "直播列表");
			videos.add(video);
			video=new Video("8", "http://live9.hbtv.com.cn/channels/zbk/yyzl/m3u8:sd", "孕育指南", TYPE_LIVE, "直播列表");
			videos.add(video);
			video=new Video("9", "http://live9.hbtv.com.cn/channels/zbk/cspd/m3u8:sd", "cspd", TYPE_LIVE, "直播列表");
		}else if(type==TYPE_VIDEO){
			Video video=new Video("0", "http://live9.hbtv.com.cn/channels/zbk/jingshi2/m3u8:sd", "楚天交通广播", TYPE_VIDEO, "直播列表");
			videos.add(video);
			video=new Video("1", "http://live9.hbtv.com.cn/channels/zbk/jingshi2/m3u8:sd", "湖北经典音乐广播", TYPE_VIDEO, "直播列表");
			videos.add(video);
			video=new Video("2", "http://live9.hbtv.com.cn/channels/zbk/jingshi2/m3u8:sd", "湖北经济之声", TYPE_VIDEO, "直播列表");
			videos.add(video);
		}
		return videos;
	}
}
