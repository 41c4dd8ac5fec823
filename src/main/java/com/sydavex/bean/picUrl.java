/*
 * Holds one carousel image address from the pic_url key, as a String.
 */
package com.sydavex.bean;

/**
 * 轮播图地址
 */
public class picUrl {
	private String pic_url;

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
}
