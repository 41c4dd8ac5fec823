package com.sydavex.bean;

/**
 * 礼品卡
 */
public class GiftCard {
	private String id;
	private String skuName;
	private String uesrId;
	private String createTime;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public void setUesrId(String uesrId) {
		this.uesrId = uesrId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
