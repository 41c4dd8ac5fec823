/*
 * Serializable holder for one topic. All values, including comment_count and the times, are
 * strings named like the server's keys, and the creator and updater fields have only setters here.
 */
package com.sydavex.bean;

import java.io.Serializable;

/**
 * 话题
 */
public class Topic implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable while field changes
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	/**
	 * Picture address as sent by the server; nothing here resolves it to a full URL.
	 */
	private String picture_uri;
	/**
	 * Count kept as text; parse it before comparing or adding.
	 */
	private String comment_count;
	private String created_time;
	private String created_user;
	private String updated_time;
	private String updated_user;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicture_uri() {
		return picture_uri;
	}

	public void setPicture_uri(String picture_uri) {
		this.picture_uri = picture_uri;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public void setCreated_user(String created_user) {
		this.created_user = created_user;
	}

	public void setUpdated_time(String updated_time) {
		this.updated_time = updated_time;
	}

	public void setUpdated_user(String updated_user) {
		this.updated_user = updated_user;
	}
}
