package com.sydavex.bean;

/**
 * 法律咨询：提问、律师回复、追加，以及历史列表中的一条
 */
public class LawyerInfo {
	private long id;
	private long mber_id;
	private String title;
	private String description;
	private String pic_url;
	private String nick_name;
	private int click_count;
	private String created_time;
	private String update_time;
	private int flag;// 0待答复 1已答复 4已关闭
	private String refuse_reason;
	private int type;// 0用户 1律师
	private String lawyer_pic;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getMber_id() {
		return mber_id;
	}

	public void setMber_id(long mber_id) {
		this.mber_id = mber_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public int getClick_count() {
		return click_count;
	}

	public void setClick_count(int click_count) {
		this.click_count = click_count;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getRefuse_reason() {
		return refuse_reason;
	}

	public void setRefuse_reason(String refuse_reason) {
		this.refuse_reason = refuse_reason;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLawyer_pic() {
		return lawyer_pic;
	}

	public void setLawyer_pic(String lawyer_pic) {
		this.lawyer_pic = lawyer_pic;
	}
}
