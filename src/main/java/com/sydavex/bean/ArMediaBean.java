package com.sydavex.bean;

/**
 * One entry of the "mediaList" answer (ar/getMediaList): the page and message shown after its video.
 */
public class ArMediaBean {

	private String ar_url;
	private String ar_msg;
	private String ar_video;

	public String getAr_url() {
		return ar_url;
	}

	public void setAr_url(String ar_url) {
		this.ar_url = ar_url;
	}

	public String getAr_msg() {
		return ar_msg;
	}

	public void setAr_msg(String ar_msg) {
		this.ar_msg = ar_msg;
	}

	public String getAr_video() {
		return ar_video;
	}

	public void setAr_video(String ar_video) {
		this.ar_video = ar_video;
	}
}
