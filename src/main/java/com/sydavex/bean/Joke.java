package com.sydavex.bean;

/**
 * 笑点记录: one change of the user's points
 */
public class Joke {
	private String id;
	private String uesrId;
	private String type;
	private String typeName;
	private String xiaodian;
	/** balance after this change */
	private String total;
	private String createdTime;

	public void setId(String id) {
		this.id = id;
	}

	public void setUesrId(String uesrId) {
		this.uesrId = uesrId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getXiaodian() {
		return xiaodian;
	}

	public void setXiaodian(String xiaodian) {
		this.xiaodian = xiaodian;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
}
