/*
 * Holds one live-stream comment as LiveDiscussList.parse fills it from a row of the server reply.
 * Each field is set only when its key is present and not JSON null, so any of them may stay null;
 * the class only stores and returns these strings.
 */
package com.sydavex.bean;

/**
 * 直播评论
 */
public class LiveDiscuss extends Base {

	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String nickName;
	private String userPortraitUri;
	private String userSex;
	/**
	 * Display time taken from the row's timeStr key, kept exactly as the server formats it.
	 */
	private String timeStr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserPortraitUri() {
		return userPortraitUri;
	}

	public void setUserPortraitUri(String userPortraitUri) {
		this.userPortraitUri = userPortraitUri;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
}
