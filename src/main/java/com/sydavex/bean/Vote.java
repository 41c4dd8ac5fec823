/*
 * Holds one survey record as plain string fields that OrmLite persists through their
 * @DatabaseField annotations, with the id marked as a generated key. It implements Serializable
 * with a fixed serialVersionUID, and offers a no-argument constructor for the ORM plus an
 * all-fields constructor and one getter and setter per field.
 */
package com.sydavex.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 调查列表
 * 
 */
public class Vote implements Serializable {
	/**
	 * The fixed value keeps serialized forms readable across builds of this class; changing it
	 * makes earlier serialized Vote objects fail to deserialize.
	 */
	private static final long serialVersionUID = -2115240420224693706L;
	/**
	 * 调查的ID
	 */
	@DatabaseField(generatedId = true)
	private String id;

	/**
	 * 调查题目
	 */
	@DatabaseField
	private String title;

	/**
	 * 图片地址
	 */
	@DatabaseField
	private String thumbnail_uri;

	/**
	 * 描述
	 */
	@DatabaseField
	private String content;

	/**
	 * 调查的种类
	 */
	@DatabaseField
	private String type;

	/**
	 * 状态
	 */
	@DatabaseField
	private String status;

	/**
	 * 创建时间
	 */
	@DatabaseField
	private String created_time;

	/**
	 * 更新人员
	 */
	@DatabaseField
	private String updated_user;

	/**
	 * 创建人员
	 */
	@DatabaseField
	private String created_user;

	/**
	 * 最后一次状态变更时间
	 */
	@DatabaseField
	private String updated_time;

	/**
	 * 投票总人数
	 */
	@DatabaseField
	private String toupiao_count;

	/**
	 * OrmLite builds objects from rows through a no-argument constructor, so removing this one
	 * breaks reading from the database.
	 */
	public Vote() {
		super();
	}

	

	/**
	 * Assigns all eleven fields; the argument order matches the field declaration order, so
	 * swapping two String arguments still compiles but stores values in the wrong fields.
	 */
	public Vote(String id, String title, String thumbnail_uri,
			String content, String type, String status, String created_time,
			String updated_user, String created_user, String updated_time,
			String toupiao_count) {
		super();
		this.id = id;
		this.title = title;
		this.thumbnail_uri = thumbnail_uri;
		this.content = content;
		this.type = type;
		this.status = status;
		this.created_time = created_time;
		this.updated_user = updated_user;
		this.created_user = created_user;
		this.updated_time = updated_time;
		this.toupiao_count = toupiao_count;
	}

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

	public String getThumbnail_uri() {
		return thumbnail_uri;
	}

	public void setThumbnail_uri(String thumbnail_uri) {
		this.thumbnail_uri = thumbnail_uri;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getUpdated_user() {
		return updated_user;
	}

	public void setUpdated_user(String updated_user) {
		this.updated_user = updated_user;
	}

	public String getCreated_user() {
		return created_user;
	}

	public void setCreated_user(String created_user) {
		this.created_user = created_user;
	}

	public String getUpdated_time() {
		return updated_time;
	}

	public void setUpdated_time(String updated_time) {
		this.updated_time = updated_time;
	}

	/**
	 * toupiao_count is kept as a String, so callers needing a number must parse it.
	 */
	public String getToupiao_count() {
		return toupiao_count;
	}

	public void setToupiao_count(String toupiao_count) {
		this.toupiao_count = toupiao_count;
	}
}
