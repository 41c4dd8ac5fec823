package com.sydavex.bean;

/**
 * 可预约的帮女郎或调解员
 */
public class HelpWomanInfo {
	private int id;
	private String bespeak_name;
	private String bespeak_introduce;
	private String bespeak_pic;
	private boolean checked;// 列表中是否选中，仅客户端使用

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBespeak_name() {
		return bespeak_name;
	}

	public void setBespeak_name(String bespeak_name) {
		this.bespeak_name = bespeak_name;
	}

	public String getBespeak_introduce() {
		return bespeak_introduce;
	}

	public void setBespeak_introduce(String bespeak_introduce) {
		this.bespeak_introduce = bespeak_introduce;
	}

	public String getBespeak_pic() {
		return bespeak_pic;
	}

	public void setBespeak_pic(String bespeak_pic) {
		this.bespeak_pic = bespeak_pic;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
