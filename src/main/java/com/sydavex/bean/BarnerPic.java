package com.sydavex.bean;

/**
 * A shop's banner or description picture ("bannerList" / "descriptionList").
 */
public class BarnerPic {

	private String pic_url;

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
}
