package com.sydavex.bean;

/**
 * 商圈区域
 */
public class Area {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
