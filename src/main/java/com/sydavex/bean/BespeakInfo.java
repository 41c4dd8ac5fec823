package com.sydavex.bean;

/**
 * 用户最近一次预约；created_time为空表示没有未处理的预约
 */
public class BespeakInfo {
	private String created_time;
	private String meet_date;
	private String meet_hour;
	private String meet_description;
	private String meet_name;
	private String meet_phone;
	private String meet_address;
	private String bespeak_name;
	private String bespeak_introduce;
	private String bespeak_pic;

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getMeet_date() {
		return meet_date;
	}

	public void setMeet_date(String meet_date) {
		this.meet_date = meet_date;
	}

	public String getMeet_hour() {
		return meet_hour;
	}

	public void setMeet_hour(String meet_hour) {
		this.meet_hour = meet_hour;
	}

	public String getMeet_description() {
		return meet_description;
	}

	public void setMeet_description(String meet_description) {
		this.meet_description = meet_description;
	}

	public String getMeet_name() {
		return meet_name;
	}

	public void setMeet_name(String meet_name) {
		this.meet_name = meet_name;
	}

	public String getMeet_phone() {
		return meet_phone;
	}

	public void setMeet_phone(String meet_phone) {
		this.meet_phone = meet_phone;
	}

	public String getMeet_address() {
		return meet_address;
	}

	public void setMeet_address(String meet_address) {
		this.meet_address = meet_address;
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
}
