/*
 * Plain holder for one help-request category. Only id and name have getters; the creation and
 * update fields are write-only here, so setting them has no effect visible through this class.
 */
package com.sydavex.bean;

/**
 * 求助分类
 */
public class QiuZhuType {
	private String id;
	private String name;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
