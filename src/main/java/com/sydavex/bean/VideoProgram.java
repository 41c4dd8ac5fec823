/*
 * One video program for the program list. Only id, summary and name can be read back; the other
 * fields, such as picUrl, playTime, isHot and slogan, have setters only. The names use camelCase,
 * unlike the snake_case beans nearby, so code that fills this class must use exactly these names.
 */
package com.sydavex.bean;

/**
 * 视频节目（小拉TV 左侧节目列表）
 */
public class VideoProgram extends Base {

	private static final long serialVersionUID = 1L;
	private String id;
	private String summary;
	private String picUrl;
	private String television;
	/**
	 * Replay and play times are free text; nothing here parses or compares them.
	 */
	private String replayTime;
	private String createdUser;
	private String playTime;
	private String thumbnailUri;
	private String name;
	/**
	 * A string flag; this class gives it no meaning and no check.
	 */
	private String isHot;
	private String updateUser;
	private String createdTime;
	private String updatedTime;
	private String slogan;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setTelevision(String television) {
		this.television = television;
	}

	public void setReplayTime(String replayTime) {
		this.replayTime = replayTime;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public void setThumbnailUri(String thumbnailUri) {
		this.thumbnailUri = thumbnailUri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}
}
