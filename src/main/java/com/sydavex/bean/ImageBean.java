package com.sydavex.bean;

/**
 * An AR target image: url to download from; name and image (local path) go into target.json.
 */
public class ImageBean {

	private String url;
	private String name;
	private String image;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
