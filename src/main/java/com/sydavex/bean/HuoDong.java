package com.sydavex.bean;

import java.io.Serializable;

/**
 * 活动
 */
public class HuoDong implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String summary;
	private String picture_uri;
	private String start_time;
	private String end_time;
	private String people_number;
	/** "0"/"1" 进行中, "2" 已结束 */
	private String status;
	/** 0: from the list of all activities, 1: from "my activities" */
	private int huodongType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPicture_uri() {
		return picture_uri;
	}

	public void setPicture_uri(String picture_uri) {
		this.picture_uri = picture_uri;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getPeople_number() {
		return people_number;
	}

	public void setPeople_number(String people_number) {
		this.people_number = people_number;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getHuodongType() {
		return huodongType;
	}

	public void setHuodongType(int huodongType) {
		this.huodongType = huodongType;
	}
}
