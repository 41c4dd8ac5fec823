/*
 * Plain holder for one of the user's help requests, with every value, including counts and times,
 * kept as a String. Field names match the server's keys. Some fields have only a setter, so they
 * are written but never read back through this class.
 */
package com.sydavex.bean;

/**
 * 我的求助
 */
public class MyQiuZhu {
	private String content;
	private String phone_number;
	private String status;// "0" 待审核
	private String qiuzhu_type_id;
	/**
	 * Picture and video counts are strings, so callers must parse them before doing arithmetic.
	 */
	private String qz_pic_count;
	private String qz_video_count;
	private String id;
	private String created_time;
	private String user_id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setQiuzhu_type_id(String qiuzhu_type_id) {
		this.qiuzhu_type_id = qiuzhu_type_id;
	}

	public String getQz_pic_count() {
		return qz_pic_count;
	}

	public void setQz_pic_count(String qz_pic_count) {
		this.qz_pic_count = qz_pic_count;
	}

	public String getQz_video_count() {
		return qz_video_count;
	}

	public void setQz_video_count(String qz_video_count) {
		this.qz_video_count = qz_video_count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
