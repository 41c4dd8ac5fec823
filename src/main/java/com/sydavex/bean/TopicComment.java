/*
 * Holds one comment on a topic, with fields named like the server's keys. id, user_id, topic_id
 * and created_time are write-only here, while content, nick_name, user_portrait_uri and timeStr
 * can be read back.
 */
package com.sydavex.bean;

/**
 * 话题评论
 */
public class TopicComment {
	private String id;
	private String user_id;
	private String topic_id;
	private String content;
	private String nick_name;
	private String user_portrait_uri;
	/** 显示用的时间, e.g. "刚刚" */
	private String timeStr;
	/**
	 * Raw creation time, kept apart from the display text in timeStr; nothing in this class
	 * derives one from the other.
	 */
	private String created_time;

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getUser_portrait_uri() {
		return user_portrait_uri;
	}

	public void setUser_portrait_uri(String user_portrait_uri) {
		this.user_portrait_uri = user_portrait_uri;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
}
