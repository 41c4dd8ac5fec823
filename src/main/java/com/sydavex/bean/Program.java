/*
 * One entry of the live schedule as ProgramList.parse fills it: id, name and play_time strings,
 * each left null when its key is absent or null.
 */
package com.sydavex.bean;

/**
 * 直播节目单中的一个节目
 */
public class Program extends Base {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String play_time;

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

	public String getPlay_time() {
		return play_time;
	}

	public void setPlay_time(String play_time) {
		this.play_time = play_time;
	}
}
