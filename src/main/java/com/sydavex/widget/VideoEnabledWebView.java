/*
 * A WebView that treats an open full-screen video as one step of back history: canGoBack reports
 * true while a video is full screen and goBack closes the video instead of leaving the page. It
 * only knows about full screen when its chrome client is a VideoEnabledWebChromeClient, which
 * setWebChromeClient captures.
 */
package com.sydavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 支持HTML5视频全屏播放的WebView，配合VideoEnabledWebChromeClient使用
 */
public class VideoEnabledWebView extends WebView {
	private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		if (client instanceof VideoEnabledWebChromeClient) {
			// Remembered so goBack can ask this client to close full screen.
			videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
		}
		super.setWebChromeClient(client);
	}

	/** 全屏播放视频时先退出全屏，否则后退网页历史 */
	@Override
	public boolean canGoBack() {
		return isVideoFullscreen() || super.canGoBack();
	}

	@Override
	public void goBack() {
		if (isVideoFullscreen()) {
			// isVideoFullscreen has already shown the client is set, so this call has a target.
			videoEnabledWebChromeClient.onHideCustomView();
		} else {
			super.goBack();
		}
	}

	public boolean isVideoFullscreen() {
		// False when no VideoEnabledWebChromeClient has been set.
		return videoEnabledWebChromeClient != null
				&& videoEnabledWebChromeClient.isVideoFullscreen();
	}
}
