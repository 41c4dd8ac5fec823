package com.sydavex.bean;

import java.io.Serializable;

/**
 * 爆料 / 随手拍
 */
public class BaoLiao implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String phone_number;
	private int status;// 0 普通 1 采纳 2 报道
	private String picture_number;
	private int is_hot;
	private String video_number;
	private String zan_number;
	private String comment_number;
	private String user_portrait_uri;
	private String content;
	private String user_id;
	private String nick_name;
	private String created_time;
	private String picture_uri;
	private String listType;// baoliao / suishoupai

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPicture_number() {
		return picture_number;
	}

	public void setPicture_number(String picture_number) {
		this.picture_number = picture_number;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}

	public String getVideo_number() {
		return video_number;
	}

	public void setVideo_number(String video_number) {
		this.video_number = video_number;
	}

	public String getZan_number() {
		return zan_number;
	}

	public void setZan_number(String zan_number) {
		this.zan_number = zan_number;
	}

	public String getComment_number() {
		return comment_number;
	}

	public void setComment_number(String comment_number) {
		this.comment_number = comment_number;
	}

	public String getUser_portrait_uri() {
		return user_portrait_uri;
	}

	public void setUser_portrait_uri(String user_portrait_uri) {
		this.user_portrait_uri = user_portrait_uri;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getPicture_uri() {
		return picture_uri;
	}

	public void setPicture_uri(String picture_uri) {
		this.picture_uri = picture_uri;
	}

	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}
}
