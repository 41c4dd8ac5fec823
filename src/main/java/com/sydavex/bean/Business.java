package com.sydavex.bean;

import java.io.Serializable;

/**
 * 商圈优惠: one shop of the "shopList" answer (shopareaprefer/getShopAreaInfo).
 */
public class Business implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String pic_url;
	private String title;
	private String start_time;
	private String end_time;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
