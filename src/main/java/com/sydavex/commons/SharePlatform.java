/*
 * Opens the share panel of the Umeng share library for one activity. configPlatforms resets the
 * platform list to SINA and WEIXIN, addCustomPlatforms adds QQ once, and setShareContent then
 * shows only that list, with the given title, text, link and image.
 */
package com.sydavex.commons;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 友盟分享: 配置平台，组装分享内容并打开分享面板
 */
public class SharePlatform {
	private Activity activity;
	private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

	public SharePlatform(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 配置带授权回调的平台(新浪微博、微信)
	 */
	public void configPlatforms() {
		// Clearing here drops QQ, so call this before addCustomPlatforms.
		platforms.clear();
		platforms.add(SHARE_MEDIA.SINA);
		platforms.add(SHARE_MEDIA.WEIXIN);
	}

	/**
	 * 加入其他分享平台(QQ)
	 */
	public void addCustomPlatforms() {
		if (!platforms.contains(SHARE_MEDIA.QQ)) {
			platforms.add(SHARE_MEDIA.QQ);
		}
	}

	/**
	 * 设置分享内容并打开分享面板
	 * 
	 * @param image
	 *            图片地址(相对路径、网址或本地文件)，为空时用应用图标
	 */
	public void setShareContent(String title, String content, String image, String url) {
		// With no platforms configured the array is empty, not null, so the panel gets an empty
		// list rather than all platforms.
		defaultShare(title, content, url, ShareUtils.parseToUMImage(activity, image),
				platforms.toArray(new SHARE_MEDIA[platforms.size()]), null);
	}

	/**
	 * 打开分享面板
	 * 
	 * @param displayList
	 *            为null时显示全部平台
	 */
	public void defaultShare(String title, String content, String url, UMImage image,
			SHARE_MEDIA[] displayList, UMShareListener listener) {
		new ShareAction(activity)
				.setDisplayList(displayList != null ? displayList : SHARE_MEDIA.values())
				.withTitle(title).withText(content).withTargetUrl(url).withMedia(image)
				.setCallback(listener).open();
	}
}
